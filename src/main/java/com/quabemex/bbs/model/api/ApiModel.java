/*
 * Exposes fixed API settings (a page address, a host name, and platform, brand, app and API
 * version numbers) through one shared instance created eagerly. Callers read the private constants
 * through getInstance() and its getters.
 */
package com.quabemex.bbs.model.api;

public class ApiModel {

    /** static data */

    private final static String TRACKER_CONFIRM_PAGE = "http://site.example/captcha_v2.phtml?force_web=1";

    private final static String API_HOST_VALUE = "api.service.example";

    private final static int API_PLATFORM_ID = 2;

    private final static int API_BRAND_ID = 5;

    private final static int API_APP_VERSION = 75;

    private final static int API_VESRION = 5;

    public static class DatesModel {

        /**
         * A year-month-day pattern joined by hyphens, usable as a static constant without the
         * ApiModel instance.
         */
        public final static String CALENDAR_FIELD_DATE_FORMAT = "yyyy-MM-dd";
    }

    private static final ApiModel sInstance = new ApiModel();

    public static ApiModel getInstance() {
        return sInstance;
    }

    public String getTrackerConfirmPageUrl() {
        return TRACKER_CONFIRM_PAGE;
    }

    public String getApiHostValue() {
        return API_HOST_VALUE;
    }

    public int getPlatformId() {
        return API_PLATFORM_ID;
    }

    public int getBrandId() {
        return API_BRAND_ID;
    }

    public int getAppVersion() {
        return API_APP_VERSION;
    }

    public int getApiVersion() {
        return API_VESRION;
    }

}
