/*
 * Handles permission-denied and not-found API errors by showing an auto-closing response dialog
 * with a title and message for the case. Both confirming and dismissing the dialog call callFail,
 * so the listener only ever receives onCancelled from this strategy. Its activity callbacks do
 * nothing.
 */
package com.quabemex.bbs.controller.error;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.quabemex.bbs.R;
import com.quabemex.bbs.activity.BBSActivity;
import com.quabemex.bbs.controller.api.ApiManager;
import com.quabemex.bbs.integrate.logging.QuabemexLogger;
import com.quabemex.bbs.model.api.ApiErrorData;
import com.quabemex.bbs.view.dialogs.BBSFragmentDialog;
import com.quabemex.bbs.view.formbuilder.dialogs.ApiResponseDialog;

class BaseErrorBlockerController extends BaseFixStrategy {
    private static final String TAG = BaseErrorBlockerController.class.getSimpleName();
    private static final QuabemexLogger sLogger = QuabemexLogger.getInstance();

    BaseErrorBlockerController(BlockersController.Listener listener, ApiErrorData fixData) {
        super(listener, fixData);
    }

    @Override
    public void fix(BBSActivity activity) {
        // mData comes from the base constructor and must be non-null; its case is also the switch
        // key in createProblemDialog.
        sLogger.log(TAG, "Fix error: "+mData.getCase());

        final ApiResponseDialog dialog = createProblemDialog(activity, mData.getCase());

        dialog.setListener(new BBSFragmentDialog.DialogListener() {
            @Override
            public void onOk(BBSFragmentDialog dialogFragment) {
                callFail();
            }

            @Override
            public void onCancel(BBSFragmentDialog dialogFragment) {
                callFail();
            }
        });

        activity.showDialog(dialog);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {

    }

    @Override
    public void onNewIntent(Intent intent) {

    }

    /**
     * Returns null when context is null; otherwise it always builds a dialog, even for cases where
     * title and message stay unset.
     */
    private ApiResponseDialog createProblemDialog(Context context, final ApiManager.ErrorCase error){

        if (context == null){
            return null;
        }

        String title = null, message = null;

        // A null error makes the enum switch throw NullPointerException. Only two cases get
        // strings, and any other case leaves both null.
        switch(error){
            case PermissionDenied:
                title = context.getString(R.string.api_error_permission_denied_title);
                message = context.getString(R.string.api_error_permission_denied_message);
                break;
            case NotExist:
                title = context.getString(R.string.api_error_not_found_title);
                message = context.getString(R.string.api_error_not_found_message);
                break;
            default:
                break;
        }

        // Both flags are set to true unconditionally, under keys that ApiResponseDialog reads.
        Bundle args =  new Bundle();
        args.putBoolean("bbs.api.dialog.args.auto.close", true);
        args.putBoolean("bbs.api.dialog.args.error.case", true);

        // Null or empty strings are left out of the bundle, so the dialog sees those keys as
        // absent.
        if (!TextUtils.isEmpty(message)) {
            args.putString("bbs.api.dialog.args.message", message);
        }

        if (!TextUtils.isEmpty(title)) {
            args.putString("bbs.api.dialog.args.title", title);
        }

        return ApiResponseDialog.newInstance(args);
    }
}
