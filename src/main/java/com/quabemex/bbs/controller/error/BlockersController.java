/*
 * Maps API error cases to fix strategies through one shared instance. isSupported checks a fixed
 * list of five cases. fix builds the matching strategy, starts it on the given activity at once
 * and returns it, or returns null for a case with no strategy; the strategy later reports its
 * outcome to the listener.
 */
package com.quabemex.bbs.controller.error;

import com.quabemex.bbs.activity.BBSActivity;
import com.quabemex.bbs.controller.api.ApiManager;
import com.quabemex.bbs.integrate.logging.QuabemexLogger;
import com.quabemex.bbs.model.api.ApiErrorData;

import java.util.ArrayList;
import java.util.List;

// handle all error blockers like captcha, block by ip etc
public class BlockersController {
    public static final String TAG = BlockersController.class.getSimpleName();
    private static final QuabemexLogger sLogger = QuabemexLogger.getInstance();
    private static final BlockersController sInstance = new BlockersController();
    /**
     * Filled once in the static block with the same five cases that the switch in fix handles.
     */
    private static List<ApiManager.ErrorCase> sSupportedErrors = new ArrayList<>();

    public interface Listener{
        void onFixed();
        void onCancelled();
    }

    public interface FixStrategy extends ActivityListener{
        void fix(BBSActivity activity);
    }

    static {
        sSupportedErrors.add(ApiManager.ErrorCase.IpBlocked);
        sSupportedErrors.add(ApiManager.ErrorCase.CaptchaRequired);
        sSupportedErrors.add(ApiManager.ErrorCase.DeviceBlocked);
        sSupportedErrors.add(ApiManager.ErrorCase.PermissionDenied);
        sSupportedErrors.add(ApiManager.ErrorCase.NotExist);
    }

    public static BlockersController getInstance() {
        return sInstance;
    }

    public boolean isSupported(ApiManager.ErrorCase error){
        // A linear search over the five entries; a null error gives false.
        return sSupportedErrors.indexOf(error) >= 0;
    }

    public FixStrategy fix(Listener listener, BBSActivity activity, ApiErrorData errorData){
        FixStrategy strategy = null;
        // getCase() must be non-null, or the enum switch throws NullPointerException.
        switch (errorData.getCase()){
            case IpBlocked:
                strategy = new IpBlockController(listener, errorData);
                break;
            case CaptchaRequired:
                strategy = new CaptchaController(listener, errorData);
                break;
            case DeviceBlocked:
                strategy = new DeviceBlockedController(listener, errorData);
                break;
            case PermissionDenied:
            case NotExist:
                // Both cases share one dialog-only strategy that differs only in the strings it
                // shows.
                strategy = new BaseErrorBlockerController(listener, errorData);
                break;
        }

        // For cases outside the switch the strategy stays null, so nothing is started and null is
        // returned.
        if (strategy != null) {
            strategy.fix(activity);
        }
        return strategy;
    }
}
