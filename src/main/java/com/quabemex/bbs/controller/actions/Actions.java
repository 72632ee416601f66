/*
 * Holds action name strings, grouped by feature into nested classes of constants. When one of them
 * is passed to ActionsManager.doAction it becomes the action of the request Intent that
 * ActionsExecutor hands to CommandsFactory. BroadcastManager.registerReceiver builds an
 * IntentFilter from an action string, so a receiver registered with one of these constants matches
 * broadcasts whose action equals it. Every value in the file is distinct, so a filter built from
 * one constant never matches another constant's action.
 */
package com.quabemex.bbs.controller.actions;

public class Actions {
    public static class Auth {
        public final static String CHECK_INSTALLATION_ID = "com.quabemex.bbs.post.installation.id";
    }

    /**
     * These three values start with the com.quabemex prefix without the bbs segment used by the
     * other groups; an IntentFilter compares the whole string, so receivers must use the constants
     * exactly.
     */
    public static class GCM {
        public static final String REGISTER = "com.quabemex.register.gcm.client";
        public static final String UNREGISTER = "com.quabemex.unregister.gcm.client";
        public static final String TEST = "com.quabemex.gcm.test.message";
    }

    public static class PushDebug {
        public static final String SWITCH = "com.quabemex.bbs.debug_push.switch";
        public static final String STATUS = "com.quabemex.bbs.debug_push.status";
    }

    public static class QuabemexStat {
        public static final String PUSH_VIEWED = "com.quabemex.bbs.stat.push_viewed";
        public static final String CLICK = "com.quabemex.bbs.stat.click";
    }

    public static class User {
        public static final String GET_SESSION = "com.quabemex.bbs.get.session";
        public static final String GET_CREATED_ANNOUNCES = "com.quabemex.bbs.get.created.announces";
    }

    public static class Announce {
        public static final String GET_ADD_FORM = "com.quabemex.bbs.get.add.announce.form";
        public static final String POST_ADD_FORM = "com.quabemex.bbs.post.add.announce.form";
        public static final String DELETE = "com.quabemex.bbs.post.announce.delete";
        public static final String GET_ANNOUNCE = "com.quabemex.bbs.get.announce.by.id";
        public static final String GET_REPLY_FORM = "com.quabemex.bbs.get.announce.reply.form";
        public static final String POST_REPLY_FORM = "com.quabemex.bbs.post.announce.reply.form";
        public static final String CONFIRM = "com.quabemex.bbs.post.confirm.announce";
        public static final String GET_EDIT_FORM = "com.quabemex.bbs.get.edit.announce.form";
        public static final String POST_EDIT_FORM = "com.quabemex.bbs.post.edit.announce.form";
    }

    public static class Search {
        public static final String GET_SEARCH_ANNOUNCE_FORM = "com.quabemex.bbs.get.search.announce.form";
        public static final String POST_SEARCH_ANNOUNCE_FORM = "com.quabemex.bbs.post.search.announce.form";
    }

    public static class GeoList {
        public static final String GET_GEO_LIST = "com.quabemex.bbs.get.geo.list";
    }

    public static class Complaint {
        public static final String GET_COMPLAINTS_LIST = "com.quabemex.bbs.get.complaints.list";
        public static final String POST_COMPLAINTS = "com.quabemex.bbs.post.complaint";
    }


    /**
     * Here the strings do not repeat the constant names, for example GET_REPLY_SHOWCASE has no get
     * segment, so matching must use the constants rather than strings rebuilt from their names.
     */
    public static class Showcase {

        public static final String PURCHASE_PRODUCT = "com.quabemex.bbs.product.purchase";
        public static final String GET_REPLY_SHOWCASE = "com.quabemex.bbs.payments.reply.showcase";
        public static final String GET_VIP_SHOWCASE = "com.quabemex.bbs.payments.vip.showcase";

        public static final String GET_ANSWER_PAYMENT_PERIOD = "com.quabemex.bbs.product.subscriptions.get.answer.period";

        public static final String SYNCHRONIZE_PLAY_PRODUCTS = "com.quabemex.bbs.product.consume.all";

        /**
         * This value extends the PURCHASE_PRODUCT string with one more segment; IntentFilter
         * matches actions exactly, so a filter for one of them does not receive the other.
         */
        public static final String POST_PRODUCT_PURCHASE_NEW = "com.quabemex.bbs.product.purchase.new";
        public static final String GET_REPLY_SUBSCRIPTIONS = "com.quabemex.bbs.product.reply.subscriptions.get";
        public static final String LOAD_DEVELOPER_PAYLOAD = "com.quabemex.bbs.product.developer.payload";
    }

}
