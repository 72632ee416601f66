/*
 * Shows a block dialog for an IP-blocked error and reports failure to the listener whichever
 * button is used; cancelling first opens a fixed feedback page. The activity is held weakly from
 * fix onward for that launch. Subclasses can replace the dialog through createProblemDialog and
 * the button handling through onDialogOk and onDialogCancel.
 */
package com.quabemex.bbs.controller.error;

import android.content.Intent;
import android.net.Uri;

import com.quabemex.bbs.activity.BBSActivity;
import com.quabemex.bbs.integrate.logging.QuabemexLogger;
import com.quabemex.bbs.model.api.ApiErrorData;
import com.quabemex.bbs.view.dialogs.BBSFragmentDialog;
import com.quabemex.bbs.view.dialogs.BlockDialog;
import com.quabemex.bbs.view.formbuilder.dialogs.ApiResponseDialog;

import java.lang.ref.WeakReference;

public class IpBlockController extends BaseFixStrategy {
    private static final String TAG = IpBlockController.class.getSimpleName();
    private static final QuabemexLogger sLogger = QuabemexLogger.getInstance();
    private static final Uri FEEDBACK_URI = Uri.parse("http://m.service.example/feedback");

    /**
     * Set in fix and cleared after the feedback page opens; it is protected so subclasses can
     * launch their own activities from it.
     */
    protected WeakReference<BBSActivity> mActivityWR;


    public IpBlockController(BlockersController.Listener listener, ApiErrorData fixData) {
        super(listener, fixData);
    }

    @Override
    public void fix(BBSActivity activity) {
        sLogger.log(TAG, "Fix error: "+mData.getCase());

        mActivityWR = new WeakReference<>(activity);

        // This overridable hook must not return null, because setListener is called on its result.
        final ApiResponseDialog dialog = createProblemDialog();

        dialog.setListener(new BBSFragmentDialog.DialogListener() {
            @Override
            public void onOk(BBSFragmentDialog dialogFragment) {
                onDialogOk();
            }

            @Override
            public void onCancel(BBSFragmentDialog dialogFragment) {
                onDialogCancel();
            }
        });

        activity.showDialog(dialog);
    }

    protected void onDialogOk(){
        callFail();
    }

    protected void onDialogCancel(){
        // The page is opened before failure is reported, while the activity reference is still
        // held.
        openSupportPage();
        callFail();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {

    }

    @Override
    public void onNewIntent(Intent intent) {

    }

    protected ApiResponseDialog createProblemDialog(){
        return BlockDialog.createDialogBlockIp();
    }

    protected void openSupportPage(){
        // Once the reference is cleared, later calls, including a subclass's own use of it, find
        // null and do nothing.
        if (mActivityWR != null && mActivityWR.get() != null) {
            Intent intent = new Intent(Intent.ACTION_VIEW, FEEDBACK_URI);
            mActivityWR.get().startActivity(intent);
            mActivityWR = null;
        }
    }
}
