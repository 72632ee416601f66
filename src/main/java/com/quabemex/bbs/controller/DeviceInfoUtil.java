/*
 * Collects and logs device details (screen density and size, OS version, model and brand) and
 * keeps the secure Android ID for later lookups through one shared instance. init runs the three
 * logging steps and then reads the ID, so getDeviceId returns null and isDeviceIdAvailable returns
 * false until init has been called. Density buckets and OS names are mapped from platform
 * constants, falling back to "undefined" for any value the switches do not list.
 */
package com.quabemex.bbs.controller;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.quabemex.bbs.integrate.logging.QuabemexLogger;

public class DeviceInfoUtil {
    private static final String TAG = "DeviceInfoUtil";

    /**
     * Eagerly created shared instance returned by getInstance; its only state is the ID stored by
     * init.
     */
    private final static DeviceInfoUtil sInstance = new DeviceInfoUtil();

    public static DeviceInfoUtil getInstance() {
        return DeviceInfoUtil.sInstance;
    }

    /**
     * Stays null until init runs; Settings.Secure may also return null or an empty string here.
     */
    private String mDeviceId;

    public void init(Context context) {
        printScreenInfo(context);
        printOSInfo();
        printModelInfo();
        // Must run before the log line below, which reports availability from this field.
        mDeviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        QuabemexLogger.getInstance().log(TAG, "Device id available: " + isDeviceIdAvailable() + ", value: " + getDeviceId());
    }

    public boolean isDeviceIdAvailable() {
        // TextUtils.isEmpty treats null as empty, so this is true only for a non-null, non-empty
        // ID.
        return TextUtils.isEmpty(mDeviceId) == false;
    }

    public String getDeviceId() {
        return mDeviceId;
    }

    public void printScreenInfo(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // Scale factor relative to 160 dpi; for example, a 320 dpi xhdpi screen gives 2.0.
        float density = metrics.density;
        String densityMode = "undefined";
        // densityDpi must equal a bucket constant exactly; a value between buckets keeps
        // "undefined", though the float density is still logged below.
        switch (metrics.densityDpi) {
            case DisplayMetrics.DENSITY_LOW:
                densityMode = "ldpi (" + metrics.densityDpi +")";
                break;

            case DisplayMetrics.DENSITY_MEDIUM:
                densityMode = "mdpi (" + metrics.densityDpi +")";
                break;

            case DisplayMetrics.DENSITY_HIGH:
                densityMode = "hdpi (" + metrics.densityDpi +")";
                break;

            case DisplayMetrics.DENSITY_XHIGH:
                densityMode = "xhdpi (" + metrics.densityDpi +")";
                break;

            case DisplayMetrics.DENSITY_400:
                densityMode = "400dpi (" + metrics.densityDpi +")";
                break;

            case DisplayMetrics.DENSITY_XXHIGH:
                densityMode = "xxhdpi (" + metrics.densityDpi +")";
                break;

            case DisplayMetrics.DENSITY_XXXHIGH:
                densityMode = "xxxhdpi (" + metrics.densityDpi +")";
                break;
        }
        int width = metrics.widthPixels;
        int height = metrics.heightPixels;
        // The value in parentheses is scaledDensity, which also reflects the user's font-size
        // setting.
        QuabemexLogger.getInstance().log(TAG, "* Screen. Density mode: " + densityMode + ", value: " + density + " (" + metrics.scaledDensity + ")");
        // Density is a float, so the dp sizes use float division: 1080x1920 px at density 3.0 logs
        // 360.0x640.0 dp.
        QuabemexLogger.getInstance().log(TAG, "* Screen. Resolution: " + width + "x" + height + " px, " +  width/density + "x" + height/density + " dp");
    }

    public void printOSInfo() {
        QuabemexLogger.getInstance().log(TAG, "* OS. Version: " + getOsVersion());
    }

    public void printModelInfo() {
        QuabemexLogger.getInstance().log(TAG, "* Model. Device: '" + Build.MODEL + "'");
        QuabemexLogger.getInstance().log(TAG, "* Model. Brand: '" + android.os.Build.BRAND + "', '" + android.os.Build.PRODUCT + "'");
    }

    /**
     * Builds "SDK, 'name' (CODENAME, INCREMENTAL)"; on API 19 the name part is 'KitKat', and
     * CODENAME is "REL" on release builds.
     */
    public String getOsVersion() {
        int sdkint = Build.VERSION.SDK_INT;
        String codeName = getOsVersionDisplayableName(sdkint);
        String incremental = Build.VERSION.INCREMENTAL;
        String buildVersion = Build.VERSION.CODENAME;
        return sdkint + ", '" + codeName + "' (" + buildVersion + ", " + incremental + ")";
    }

    /**
     * Only API levels 8 (Froyo) through 19 (KitKat) have names here; any other level, including
     * newer ones, returns "undefined".
     */
    public String getOsVersionDisplayableName(int sdkint) {
        String codeName = "undefined";

        switch(sdkint) {
            case Build.VERSION_CODES.FROYO:
                codeName = "Froyo";
                break;
            case Build.VERSION_CODES.GINGERBREAD:
                codeName = "GingerBread";
                break;
            case Build.VERSION_CODES.GINGERBREAD_MR1:
                codeName = "GingerBread mr1";
                break;
            case Build.VERSION_CODES.HONEYCOMB:
                codeName = "Honeycomb";
                break;
            case Build.VERSION_CODES.HONEYCOMB_MR1:
                codeName = "Honeycomb mr1";
                break;
            case Build.VERSION_CODES.HONEYCOMB_MR2:
                codeName = "Honeycomb mr2";
                break;
            case Build.VERSION_CODES.ICE_CREAM_SANDWICH:
                codeName = "Ice Cream Sandwich";
                break;
            case Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1:
                codeName = "Ice Cream Sandwich mr1";
                break;
            case Build.VERSION_CODES.JELLY_BEAN:
                codeName = "Jelly Bean";
                break;
            case Build.VERSION_CODES.JELLY_BEAN_MR1:
                codeName = "Jelly Bean mr1";
                break;
            case Build.VERSION_CODES.JELLY_BEAN_MR2:
                codeName = "Jelly Bean mr2";
                break;
            case Build.VERSION_CODES.KITKAT:
                codeName = "KitKat";
                break;
        }

        return codeName;
    }
}
