/*
 * Parses confirm links whose path is exactly the single segment "bbs" and whose query carries id,
 * token and action=confirm. The result is ConfirmLinkData holding the announce id, the token and
 * an optional mailstat token. A missing required piece makes parseUri return null, which the base
 * class turns into an exception.
 */
package com.quabemex.bbs.controller.deeplink;

import android.net.Uri;

import java.util.List;

public final class ConfirmDeepLink extends BaseDeepLink {
    private static final String TAG = ConfirmDeepLink.class.getSimpleName();

    private static final class UriParts {
        static public final String ROOT_PATH = "bbs";
        static public final String ID = "id";
        static public final String MAILSTAT = "mailstat";
        static public final String TOKEN = "token";
        static public final String ACTION = "action";
        static public final String CONFIRM = "confirm";
    }

    @Override
    protected ConfirmLinkData parseUri(Uri uri) {

        List<String> uriPathSegments = uri.getPathSegments();

        // Requiring exactly one segment rejects paths such as "/bbs/edit.phtml", which are left to
        // the edit parser.
        if(uriPathSegments == null || uriPathSegments.size()!= 1 ||
                !uriPathSegments.get(0).equals(UriParts.ROOT_PATH)) {
            return null;
        }

        // up type of url: ".../bbs?id=...&token=...&action=confirm"

        String announceId = uri.getQueryParameter(UriParts.ID);
        // mailstat is optional; when it is absent the token stays null and the base class skips
        // the click statistic.
        String mailStatToken = uri.getQueryParameter(UriParts.MAILSTAT);
        String token = uri.getQueryParameter(UriParts.TOKEN);
        String action = uri.getQueryParameter(UriParts.ACTION);

        // Example: "/bbs?id=5&token=abc&action=confirm" passes, but the same link with
        // action=edit, or with no token, returns null. The action comparison is case-sensitive.
        if (token == null || announceId == null || action == null || !action.equals(UriParts.CONFIRM)){
            return null;
        }

        if( !uriPathSegments.get(0).equals(UriParts.ROOT_PATH) || announceId == null) {
            return null;
        }

        return new ConfirmLinkData(announceId, mailStatToken, token);
    }

    /**
     * Non-static inner class, so every instance is tied to an enclosing ConfirmDeepLink. Its
     * fields are set once in the constructor and have no setters.
     */
    public class ConfirmLinkData extends BaseDeepLink.DeepLinkData{
        private String mAnnounceId;
        private String mToken;

        public ConfirmLinkData(String announceId, String mailStatToken, String token) {
            super(mailStatToken);
            mAnnounceId = announceId;
            mToken = token;
        }

        public String getAnnounceId() {
            return mAnnounceId;
        }

        public String getToken() {
            return mToken;
        }

        @Override
        public String toString() {
            return String.format("ConfirmLinkData[%s,%s,%s]", mAnnounceId, mToken, getMailStatToken());
        }
    }
}
