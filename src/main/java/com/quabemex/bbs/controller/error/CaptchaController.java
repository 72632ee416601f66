/*
 * Resolves a captcha requirement by opening the captcha screen for a result and registering itself
 * as the activity listener on the activity's presenter. The activity is held weakly only from fix
 * until the launch. The result comes back through onActivityResult with the captcha request code.
 * RESULT_OK then reports success to the listener and RESULT_CANCELED reports failure.
 */
package com.quabemex.bbs.controller.error;

import android.app.Activity;
import android.content.Intent;

import com.quabemex.bbs.activity.BBSActivity;
import com.quabemex.bbs.activity.CaptchaActivity;
import com.quabemex.bbs.integrate.logging.QuabemexLogger;
import com.quabemex.bbs.model.api.ApiErrorData;

import java.lang.ref.WeakReference;

public class CaptchaController extends BaseFixStrategy {
    private static final String TAG = CaptchaController.class.getSimpleName();
    private static final QuabemexLogger sLogger = QuabemexLogger.getInstance();

    private WeakReference<BBSActivity> mActivityWR;

    public CaptchaController(BlockersController.Listener listener, ApiErrorData fixData) {
        super(listener, fixData);
    }

    @Override
    public void fix(BBSActivity activity) {
        sLogger.log(TAG, "Fix error: "+mData.getCase());
        // The weak reference keeps this strategy from holding the activity alive.
        mActivityWR = new WeakReference<>(activity);
        openCaptchaActivity();
    }

    protected  void openCaptchaActivity(){
        // Does nothing if fix was never called or the activity has been collected.
        if (mActivityWR != null) {
            BBSActivity activity = mActivityWR.get();
            if (activity != null) {
                Intent captchaIntent = new Intent(activity, CaptchaActivity.class);
                // captcha request code
                activity.startActivityForResult(captchaIntent, 10001);
                activity.getBBSPresenter().setActivityListener(this);
            }
            // Cleared whether or not the activity was still alive, so a second call does nothing.
            mActivityWR = null;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Results with other request codes are ignored; 10001 must match the code used at launch.
        switch (requestCode){
            case 10001:
                onCaptchaResult(resultCode);
                break;
        }
    }

    @Override
    public void onNewIntent(Intent intent) {

    }

    private void onCaptchaResult(int resultCode){
        // A result code other than OK or cancelled, such as a custom one, reports nothing to the
        // listener.
        switch (resultCode) {
            case Activity.RESULT_OK:
                callSuccess();
                break;
            case Activity.RESULT_CANCELED:
                callFail();
                break;
        }
    }
}
