/*
 * Parses edit links whose path starts with "bbs" and has at least two segments. If the second
 * segment is "edit.phtml", the announce id comes from the id query parameter; otherwise the second
 * segment itself is used as the identifier. The optional mailstat value is passed along in both
 * cases.
 */
package com.quabemex.bbs.controller.deeplink;

import android.net.Uri;

import java.util.List;

public final class EditDeepLink extends BaseDeepLink {
    private static final String TAG = EditDeepLink.class.getSimpleName();

    private static final class UriParts {
        static public final String ROOT_PATH = "bbs";
        static public final String EDIT_PATH = "edit.phtml";
        static public final String ID = "id";
        static public final String MAILSTAT = "mailstat";
    }

    @Override
    protected EditLinkData parseUri(Uri uri) {

        List<String> uriPathSegments = uri.getPathSegments();

        if(uriPathSegments == null || uriPathSegments.size() < 2 ||
                !uriPathSegments.get(0).equals(UriParts.ROOT_PATH)) {
            return null;
        }

        // up type of url: ".../bbs/edit.phtml?id=...&mailstat="
        // OR
        // up type of url: ".../bbs/<announce hash>/...?mailstat="

        String announceId = uri.getQueryParameter(UriParts.ID);
        String mailStatToken = uri.getQueryParameter(UriParts.MAILSTAT);

        // Example: "/bbs/edit.phtml?id=42" gives "42" and "/bbs/ab12cd/view" gives "ab12cd".
        // "/bbs/edit.phtml" with no id falls into this branch and yields "edit.phtml" as the
        // identifier.
        if( !uriPathSegments.get(1).equals(UriParts.EDIT_PATH) || announceId == null) {

            String announceHash = uriPathSegments.get(1);

            if (announceHash == null){
                return null;
            }

            return new EditLinkData(announceHash, mailStatToken);
        } else {
            return new EditLinkData(announceId, mailStatToken);
        }
    }

    /**
     * The stored value may be a query id or a path segment, and nothing records which of the two
     * it was.
     */
    public class EditLinkData extends BaseDeepLink.DeepLinkData{
        private String mAnnounceId;

        public EditLinkData(String announceId, String mailStatToken) {
            super(mailStatToken);
            mAnnounceId = announceId;
        }

        public String getAnnounceId() {
            return mAnnounceId;
        }

        @Override
        public String toString() {
            return String.format("EditLinkData[%s,%s]", mAnnounceId, getMailStatToken());
        }
    }
}
