/*
 * Turns an incoming VIEW intent into parsed deep-link data and can also hand the same link on to
 * other apps. processIntent filters on the VIEW action and a non-null data URI, then delegates
 * parsing to the subclass's parseUri. It throws when parsing yields null. When the parsed data
 * carries a non-empty mail-stat token, it reports a click statistic through ActionsManager.
 * passIntent and canPassIntent both rebuild a bare browsable VIEW intent from the original URI, so
 * a caller can check how many handlers exist before showing a chooser.
 */
package com.quabemex.bbs.controller.deeplink;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.quabemex.bbs.controller.actions.ActionsManager;
import com.quabemex.bbs.controller.actions.data.QuabemexStatClickData;
import com.quabemex.bbs.integrate.logging.QuabemexLogger;

import java.util.List;

public abstract  class BaseDeepLink {
    private static final String TAG = BaseDeepLink.class.getSimpleName();

    /**
     * Subclasses return null for URIs they do not recognise, and processIntent turns that null
     * into an exception.
     */
    protected abstract DeepLinkData parseUri(Uri uri);

    protected void processMailstat(String token) {
        QuabemexLogger.getInstance().log(TAG, "Process click: " + token);
        ActionsManager.getsInstance().doAction("com.quabemex.bbs.stat.click", new QuabemexStatClickData(token));
    }

    public DeepLinkData processIntent(Intent intent) {

        if (intent.getAction() == null||
                !intent.getAction().equals(Intent.ACTION_VIEW)) {
            return null;
        }

        QuabemexLogger.getInstance().log(TAG, "Process deep link: " + intent.toString());

        Uri uri = intent.getData();
        if (uri == null) {
            return null;
        }

        DeepLinkData data = parseUri(uri);

        // Reached only after the action and URI checks have passed. Unlike the earlier null
        // returns, a URI rejected by the subclass ends in a RuntimeException.
        if (data == null) {
            throw new RuntimeException("Bad uri");
        }

        QuabemexLogger.getInstance().log(TAG, data.toString());

        // stat
        if (data.getMailStatToken() != null && !data.getMailStatToken().isEmpty()) {
            processMailstat(data.getMailStatToken());
        }

        return data;
    }

    private Intent recreateIntent(Intent intent){
        // Only the action and data URI are carried over; extras, component and the original flags
        // are dropped.
        Intent passIntent = new Intent(Intent.ACTION_VIEW, intent.getData());
        passIntent.addCategory(Intent.CATEGORY_BROWSABLE);
        passIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        return passIntent;
    }

    public void passIntent(Activity activity, Intent intent){

        if (intent.getAction() == null||
                !intent.getAction().equals(Intent.ACTION_VIEW) || activity == null) {
            return;
        }

        Intent passIntent = recreateIntent(intent);
        activity.startActivity(Intent.createChooser(passIntent, null));
    }

    public boolean canPassIntent(Context context, Intent intent){
        Intent passIntent = recreateIntent(intent);
        List<ResolveInfo> resolvedActivityList =
                context.getPackageManager().queryIntentActivities(passIntent, 0);

        // Returns true only when at least two activities resolve the rebuilt intent; a single
        // match gives false.
        return resolvedActivityList.
                size()>1;
    }

    public class DeepLinkData {
        private String mMailStatToken;

        public String getMailStatToken() {
            return mMailStatToken;
        }

        public DeepLinkData(String mailStatToken) {
            mMailStatToken = mailStatToken;
        }
    }
}
