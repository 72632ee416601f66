package com.quabemex.bbs;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.quabemex.bbs.controller.DeviceInfoUtil;
import com.quabemex.bbs.controller.ProcessInfoUtil;
import com.quabemex.bbs.controller.actions.ActionsExecutor;
import com.quabemex.bbs.controller.actions.commands.AuthorizationFixCmd;
import com.quabemex.bbs.controller.actions.commands.GetSessionCmd;
import com.quabemex.bbs.controller.analytics.AnalyticsClientComposite;
import com.quabemex.bbs.controller.analytics.AnalyticsEventsListener;
import com.quabemex.bbs.controller.api.BBSCookieStore;
import com.quabemex.bbs.controller.api.methods.BaseApiMethod;
import com.quabemex.bbs.controller.settings.BBSSettings;
import com.quabemex.bbs.helpers.LangHelper;
import com.quabemex.bbs.integrate.logging.QuabemexLogger;
import com.quabemex.bbs.model.BeggarModel;
import com.quabemex.bbs.model.UserModel;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Opens the settings and the API state, then makes sure there is a session and an anonymous user
 * token, and only then reports the app as inited to its listeners.
 */
public class BBSApplication extends Application {

    private static final String TAG = BBSApplication.class.getSimpleName();

    private static BBSApplication sInstance;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final List<AppListener> mListeners = new ArrayList<>();
    private boolean mIsAppInited = false;
    private boolean mIsAppLaunched = false;

    public interface AppListener {
        void onInited();
    }

    public static BBSApplication getInstance() {
        return sInstance;
    }

    @Override
    public void onCreate() {
        sInstance = this;
        super.onCreate();
        if (!ProcessInfoUtil.getInstance().itIsPrimaryProcess(this)) {
            return;
        }
        AnalyticsClientComposite analyticsClient = new AnalyticsClientComposite();
        analyticsClient.initClient(this);
        AnalyticsEventsListener.getInstance().setAnalyticsClient(analyticsClient);
        BBSSettings.getInstance().open(this);
        BeggarModel.getInstance().onEvent(BeggarModel.USAGE_EVENT_APP_LAUNCH);
        DeviceInfoUtil.getInstance().init(this);
        BaseApiMethod.setCookieStore(new BBSCookieStore(this));

        if (UserModel.getInstance().getLocaleId() == null) {
            UserModel.getInstance().setLocaleId(LangHelper.getInstance().getSupportableLangId(Locale.getDefault()).name());
            UserModel.getInstance().save();
        }
        // The executor's handler binds to the looper of the thread that first asks for it.
        ActionsExecutor.getInstance();

        new Thread(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.isEmpty(UserModel.getInstance().getSession())) {
                    new GetSessionCmd(null, -1).run();
                }
                new AuthorizationFixCmd(null, -1).run();
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        onAppInited();
                    }
                });
            }
        }, "bbs-init").start();
    }

    private void onAppInited() {
        QuabemexLogger.getInstance().log(TAG, "App inited");
        mIsAppInited = true;
        List<AppListener> listeners = new ArrayList<>(mListeners);
        mListeners.clear();
        for (AppListener listener : listeners) {
            listener.onInited();
        }
    }

    public boolean isAppInited() {
        return mIsAppInited;
    }

    /**
     * Once the app is inited the listener is called at once, otherwise when it is.
     */
    public void addListener(AppListener listener) {
        if (mIsAppInited) {
            listener.onInited();
        } else {
            mListeners.add(listener);
        }
    }

    public boolean isAppLaunched() {
        return mIsAppLaunched;
    }

    public void appWasLaunched() {
        mIsAppLaunched = true;
    }

    /**
     * Public key of the app's Play billing account; this build has none.
     */
    public String getLicensePublickKey() {
        return "";
    }
}
