/*
 * Reports whether a connected active network exists, through one shared instance made when the
 * class loads; callers pass any Context to reach the connectivity service.
 */
package com.quabemex.bbs.helpers;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkHelper {

    private static NetworkHelper sInstance = new NetworkHelper();

    private NetworkHelper() {
    }

    public static NetworkHelper getInstance() {
        return sInstance;
    }

    public boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing connectivity service leaves info null, so the result is false, as it is with
        // no active network.
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
