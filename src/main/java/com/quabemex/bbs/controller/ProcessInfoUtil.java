/*
 * Decides whether the caller runs in the app's primary process by finding the current pid among
 * the running app processes and inspecting that process's name. A name containing ':' (as in
 * "app:remote") counts as secondary. If the process list or the name cannot be found, the method
 * answers true.
 */
package com.quabemex.bbs.controller;

import android.app.ActivityManager;
import android.content.Context;
import android.text.TextUtils;

import com.quabemex.bbs.integrate.logging.QuabemexLogger;

import java.util.List;

public class ProcessInfoUtil {
    private final static String TAG = "ProcessInfoUtil";
    private final static QuabemexLogger sLogger = QuabemexLogger.getInstance();

    private static ProcessInfoUtil sInstance = new ProcessInfoUtil();

    public static ProcessInfoUtil getInstance() {
        return ProcessInfoUtil.sInstance;
    }

    public boolean itIsPrimaryProcess(Context context) {
        sLogger.log(TAG, "Check process...");

        int pid = android.os.Process.myPid();
        QuabemexLogger.getInstance().log(TAG, "Current pid=" + pid);

        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List< ActivityManager.RunningAppProcessInfo > processes = manager.getRunningAppProcesses();
        String currentProcessName = "";
        // A null or empty list skips this block and reaches the final return true.
        if (processes != null && processes.size() >= 1) {
            for (ActivityManager.RunningAppProcessInfo pi : processes) {
                QuabemexLogger.getInstance().log(TAG, "Process: pid=" + pi.pid + ", name=" + pi.processName);
                if(pi.pid == pid){
                    currentProcessName = pi.processName;
                    break;
                }
            }

            sLogger.log(TAG, "Curr process name: " + currentProcessName);

            // The pid was not in the list, so the name is still "" and the process is assumed to
            // be primary.
            if (TextUtils.isEmpty(currentProcessName)) {
                return true;
            }
            return (currentProcessName.contains(":") == false);
        }

        sLogger.log(TAG, "There is no processes info");

        return true;
    }
}
