package com.quabemex.bbs.controller.actions.commands;

import android.content.ContentResolver;
import android.os.Handler;

import com.quabemex.bbs.BBSApplication;
import com.quabemex.bbs.contentprovider.BBSContentProvider;
import com.quabemex.bbs.controller.actions.data.ActionData;
import com.quabemex.bbs.controller.actions.data.AnnounceIdData;
import com.quabemex.bbs.integrate.logging.QuabemexLogger;

import java.util.ArrayList;
import java.util.List;

/**
 * This command will remove announces in private storage by specified announceId.
 */
public class DeleteAnnouncesInPrivateStorage extends BaseCommand {

    private static final String TAG = "DeleteAnnouncesInPrivateStorage";
    private List<AnnounceIdData> mAnnouncesToDelete;

    /**
     * Create delete announces in private storage command by AnnouncesIdData
     *
     * @param handler handler which will be informed about finishing
     * @param code code which should be received when current action will be finished
     * @param data data, that has information about id and password of the announces which should
     * be removed from the API. This data
     * will be used for removing information about relative announce in private storage
     */
    public DeleteAnnouncesInPrivateStorage(Handler handler, int code,
            ActionData data) {
        super(handler, code);

        // Any other input leaves the queue null, so doAction only logs that the queue is empty.
        if (data instanceof AnnounceIdData) {
            mAnnouncesToDelete = new ArrayList<>();
            mAnnouncesToDelete.add((AnnounceIdData) data);
        }
    }

    /**
     * Remove AnnounceIdData information from private storage
     *
     * @param data removing queue
     */
    public DeleteAnnouncesInPrivateStorage(List<AnnounceIdData> data) {
        // With no handler, running this sends no completion message. DeleteAnnouncesCommand runs
        // it inline this way.
        super(null, -1);
        mAnnouncesToDelete = data;
    }

    @Override
    protected void doAction() {
        QuabemexLogger.getInstance().log(TAG, "Execute...");

        if (mAnnouncesToDelete == null || mAnnouncesToDelete.size() < 1) {
            QuabemexLogger.getInstance().log(TAG, "Deleting queue is empty", true);
            return;
        }

        QuabemexLogger.getInstance().log(TAG, "Delete announces in private storage, to delete" +
                mAnnouncesToDelete.size());
        // For two ids the selection is "_id IN (?,?)". The ids are bound as arguments, not pasted
        // into the SQL.
        String removedIdText = "";
        String[] selectionArgs = new String[mAnnouncesToDelete.size()];

        // Prepare sql statement info for removing info about announces from private storage
        for (int i = 0; i < mAnnouncesToDelete.size(); i++) {
            final AnnounceIdData announce = mAnnouncesToDelete.get(i);
            QuabemexLogger.getInstance().log(TAG, "Delete announce #" + announce.getId() +
                    " inside private storage");
            selectionArgs[i] = announce.getId();
            if (removedIdText.length() > 0) {
                removedIdText = removedIdText.concat(",");
            }
            removedIdText = removedIdText.concat("?");
        }

        // Create and execute delete operation
        final String selection = "_id IN (" + removedIdText + ")";

        final ContentResolver contentResolver = BBSApplication.getInstance().getContentResolver();
        // The deleted count is only logged. Ids with no row are not treated as an error.
        final int deletedItems = contentResolver.delete(BBSContentProvider.ANNOUNCES_CONTENT_URI,
                selection, selectionArgs);

        QuabemexLogger.getInstance().log(TAG, "Announces deleted: " + deletedItems);
    }

    @Override
    public ActionData getResultData() {
        return null;
    }

    /**
     * Always reports success, whatever the number of rows deleted.
     */
    @Override
    public boolean getSuccessful() {
        return true;
    }

}
