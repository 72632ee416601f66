/*
 * One shared instance opens WebViewActivity for feedback, passing the fixed feedback URI and a
 * localized title as intent extras.
 */
package com.quabemex.bbs.presenters;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.quabemex.bbs.R;
import com.quabemex.bbs.activity.WebViewActivity;

public class NavigationUtils {

    private static final NavigationUtils sInstance = new NavigationUtils();

    public static NavigationUtils getInstance() {
        return sInstance;
    }

    /* URIs */

    private static final Uri FEEDBACK_URI = Uri.parse("http://m.service-host.example/feedback");

    /* Navigation */

    public void openFeedback(Activity activity) {
        Intent intent = new Intent(activity, WebViewActivity.class);
        intent.putExtra("bbs.activity.extra.uri", FEEDBACK_URI);
        intent.putExtra("bbs.activity.extra.title", activity.getString(R.string.ab_title_feedback));
        activity.startActivity(intent);
    }
}
