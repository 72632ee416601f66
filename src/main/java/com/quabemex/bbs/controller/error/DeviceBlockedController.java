/*
 * Reuses the IP-block flow with a device-block dialog. Confirming reports failure and then sends
 * the user to the home screen, while cancelling keeps the inherited support-page behaviour.
 */
package com.quabemex.bbs.controller.error;

import android.content.Intent;

import com.quabemex.bbs.model.api.ApiErrorData;
import com.quabemex.bbs.view.dialogs.BlockDialog;
import com.quabemex.bbs.view.formbuilder.dialogs.ApiResponseDialog;

public class DeviceBlockedController extends IpBlockController {
    private static final String TAG = DeviceBlockedController.class.getSimpleName();

    public DeviceBlockedController(BlockersController.Listener listener, ApiErrorData fixData) {
        super(listener, fixData);
    }

    @Override
    protected void onDialogOk() {
        // Failure is reported first. The home screen is launched only if the activity reference is
        // still set and alive.
        super.onDialogOk();

        if (mActivityWR != null && mActivityWR.get() != null) {

            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_HOME);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            mActivityWR.get().startActivity(intent);
        }

    }

    @Override
    protected ApiResponseDialog createProblemDialog(){
         return BlockDialog.createDialogBlockDevice();
    }
}
