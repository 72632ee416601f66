/*
 * Sends a complaint about one announce to the server, using the announce id and complaint id from
 * PostComplaintData. On success it flags that announce's row in the local announces provider. Any
 * other input type makes the constructor throw IllegalArgumentException.
 */
package com.quabemex.bbs.controller.actions.commands;

import android.content.ContentValues;
import android.os.Handler;

import com.quabemex.bbs.BBSApplication;
import com.quabemex.bbs.contentprovider.BBSContentProvider;
import com.quabemex.bbs.controller.actions.data.ActionData;
import com.quabemex.bbs.controller.actions.data.ActionDataImpl;
import com.quabemex.bbs.controller.actions.data.PostComplaintData;
import com.quabemex.bbs.controller.api.methods.PostComplaintMethod;
import com.quabemex.bbs.integrate.logging.QuabemexLogger;

public class PostComplaintCommand extends ApiRequestCommand {

	private final static String TAG = "PostComplaintCommand";

    private PostComplaintData mInputData;

    private boolean mSuccess;
    
    public PostComplaintCommand(Handler handler, int requestId,
            ActionData cmdData) {
        super(handler, requestId, cmdData);
        
        if (cmdData instanceof PostComplaintData) {
            mInputData = (PostComplaintData)cmdData;
        } else {
            throw new IllegalArgumentException("Action data parameter should be an instance of " + PostComplaintData.class.getSimpleName());
        }
    }

    @Override
    protected void doAction() {
        
        PostComplaintMethod postMethod = new PostComplaintMethod(mInputData.getId(), mInputData.getComplainId());
        
        if (executeMethod(postMethod)) {
            // success
            mOutputData = new ActionDataImpl();
            mSuccess = true;
            
            // The local row is updated only after the server accepts the complaint, so a failed
            // request leaves local state unchanged.
            saveComplaintAnnounce(mInputData.getId());
        }

    }
    
    /**
     * Updates by _id only. If no row has that id, nothing changes and no row is inserted.
     */
    private void saveComplaintAnnounce(String id) {

        QuabemexLogger.getInstance().log(TAG,
                "Announce's complaint check #" + id);

        ContentValues values = new ContentValues();
        values.put("complaint", true);

        // just mark id as complaint
        String where = "_id = ?";

        BBSApplication.getInstance().getContentResolver()
                .update(BBSContentProvider.ANNOUNCES_CONTENT_URI, values, where, new String[]{String.valueOf(id)});

    }

    @Override
    public boolean getSuccessful() {
        return mSuccess;
    }

}
