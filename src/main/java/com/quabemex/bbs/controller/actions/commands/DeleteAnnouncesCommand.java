package com.quabemex.bbs.controller.actions.commands;

import android.content.ContentResolver;
import android.database.Cursor;
import android.os.Handler;

import com.quabemex.bbs.BBSApplication;
import com.quabemex.bbs.contentprovider.BBSContentProvider;
import com.quabemex.bbs.controller.actions.data.ActionData;
import com.quabemex.bbs.controller.actions.data.AnnounceIdData;
import com.quabemex.bbs.controller.analytics.AnalyticsEventsListener;
import com.quabemex.bbs.integrate.logging.QuabemexLogger;
import com.quabemex.bbs.model.api.announces.Announce;
import com.quabemex.bbs.model.api.announces.AnnouncesPage;

import java.util.ArrayList;
import java.util.List;

/**
 * Delete announces, which could be received as one announce {@link com.quabemex.bbs.controller
 * .actions.data.AnnounceIdData} or
 * page {@link com.quabemex.bbs.model.api.announces.AnnouncesPage}.
 */
public class DeleteAnnouncesCommand extends ApiRequestCommand {

    private static final String TAG = "DeleteAnnouncesCommand";
    private ActionData mInputData;
    private List<AnnounceIdData> mDeleteThroughAPI;
    private List<AnnounceIdData> mDeleteInPrivateStorage;
    private int mRequestSize;
    private boolean mSuccess = false;

    /**
     * Create command based on the delete announce ids collection data
     *
     * @param handler handler which will receive completion message
     * @param code action code which should be used to inform listeners of specific action event
     * @param data data, that can be used from the commands
     */
    public DeleteAnnouncesCommand(Handler handler, int code,
            ActionData data) {
        super(handler, code, data);

        // Any other type leaves mInputData null. doAction then finds nothing to delete and ends
        // unsuccessful.
        if ((data instanceof AnnounceIdData) || (data instanceof AnnouncesPage)) {
            mInputData = data;
        }
    }

    /**
     * Order matters: load ids and passwords, delete through the API, then remove locally only what
     * the API confirmed. Analytics get the requested count, not the deleted count.
     */
    @Override
    protected void doAction() {
        QuabemexLogger.getInstance().log(TAG, "Execute...");
        loadData();
        mDeleteInPrivateStorage = new ArrayList<>();

        // No ids, for example a page with no stored matches, means no request, no analytics events
        // and mSuccess false.
        if (mDeleteThroughAPI == null || mDeleteThroughAPI.size() < 1) {
            QuabemexLogger.getInstance().log(TAG, "No announces inside action data", true);
            return;
        }

        // Delete through API
        mRequestSize = mDeleteThroughAPI.size();
        AnalyticsEventsListener.getInstance().onDeleteRequest(mRequestSize);
        QuabemexLogger.getInstance().log(TAG, "Announces to delete: " + mRequestSize);
        final DeleteAnnouncesThroughAPI deleteAnnouncesThroughAPI = new
                DeleteAnnouncesThroughAPI(mDeleteThroughAPI);
        deleteAnnouncesThroughAPI.run();

        // On API failure nothing is removed locally, and the API command's result data is passed
        // on as this command's output.
        if (!deleteAnnouncesThroughAPI.getSuccessful()) {
            QuabemexLogger.getInstance().log(TAG, "Delete through API failed");
            AnalyticsEventsListener.getInstance().onDeleteError(null, mRequestSize);
            mOutputData = deleteAnnouncesThroughAPI.getResultData();
            return;
        }

        AnalyticsEventsListener.getInstance().onDeleteSuccess(mRequestSize);
        mSuccess = true;
        mOutputData = deleteAnnouncesThroughAPI.getResultData();
        // Only announces the API reported as deleted are removed from private storage.
        final List<AnnounceIdData> deleted = deleteAnnouncesThroughAPI.getDeletedAnnounces();

        // Delete in private storage
        if (deleted != null && deleted.size() >= 1) {
            // Prepare queue for removing in private storage
            final DeleteAnnouncesInPrivateStorage deleteAnnouncesInPrivateStorage = new
                    DeleteAnnouncesInPrivateStorage(deleted);
            // Runs inline on this thread. It was built with a null handler, so it sends no
            // completion message of its own.
            deleteAnnouncesInPrivateStorage.run();
        }
    }

    /**
     * Load data from the input announces storage
     */
    private void loadData() {
        // A single AnnounceIdData is used as given. A page is looked up in private storage to get
        // each announce's password.
        if (mInputData instanceof AnnounceIdData) {
            mDeleteThroughAPI = new ArrayList<>();
            mDeleteThroughAPI.add((AnnounceIdData) mInputData);
        } else if (mInputData instanceof AnnouncesPage) {
            mDeleteThroughAPI = loadIdData(((AnnouncesPage) mInputData).getAnnounces());
        }
    }

    /**
     * Load information about the announces inside private storage by specific announces list. One
     * of the purposes of this method is to get password of the announce, because password
     * necessary to delete announce
     *
     * @param data input data which will be used for loading information from private storage about
     * the {@link List<Announce>}
     * @return list of AnnouncesIdData, that contain id and password
     */
    private List<AnnounceIdData> loadIdData(List<Announce> data) {
        // For three announces the selection is "_id IN (?,?,?)" with the three ids bound as
        // arguments. Announces without a stored row are left out.
        QuabemexLogger.getInstance().log(TAG, "Load announcesId data from private storage");
        final List<AnnounceIdData> announcesForDeletion = new ArrayList<>();
        String removedIdText = "";
        String[] selectionArgs = new String[data.size()];

        // Prepare sql statement info for searching announces in private storage
        for (int i = 0; i < data.size(); i++) {
            final Announce announce = data.get(i);
            QuabemexLogger.getInstance().log(TAG, "Search announce #" + announce.getId() +
                    " inside private storage");
            selectionArgs[i] = announce.getId();
            if (removedIdText.length() > 0) {
                removedIdText = removedIdText.concat(",");
            }
            removedIdText = removedIdText.concat("?");
        }

        final String selection = "_id IN (" + removedIdText + ")";
        final String[] projection = {"_id", "password"};
        final ContentResolver contentResolver = BBSApplication.getInstance().getContentResolver();
        final Cursor cursor = contentResolver.query(BBSContentProvider
                .ANNOUNCES_CONTENT_URI, projection, selection,
                selectionArgs, null);

        // No matching rows returns an empty list, and doAction then stops before any API call.
        if (cursor.getCount() < 1) {
            QuabemexLogger.getInstance().log(TAG, "Cursor is empty");
            cursor.close();
            return announcesForDeletion;
        }

        QuabemexLogger.getInstance().log(TAG, "Announces found: " + cursor.getCount());
        final int indexId = cursor.getColumnIndex("_id");
        final int indexPassword = cursor.getColumnIndex("password");

        // The count check above ensures a first row exists for the do-while.
        cursor.moveToFirst();

        // Create announces removing data by private storage info
        do {
            // _id is read as an int and turned back into a string for AnnounceIdData.
            announcesForDeletion.add(new AnnounceIdData(String.valueOf(cursor.getInt(indexId)),
                    cursor.getString(indexPassword)));
        } while (cursor.moveToNext());

        cursor.close();
        QuabemexLogger.getInstance().log(TAG, "Announces loaded from private storage: " +
                announcesForDeletion.size());

        return announcesForDeletion;
    }

    @Override
    public boolean getSuccessful() {
        return mSuccess;
    }
}
