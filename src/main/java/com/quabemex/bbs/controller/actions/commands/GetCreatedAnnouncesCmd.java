/*
 * Lists the announces this device created. It reads their ids and passwords from the local
 * announces provider, fetches each one from the API in a single batched MethodsContainer call, and
 * returns the loaded ones as one AnnouncesPage sorted newest first. Announces the API reports with
 * error code 69, 66 or 68 are purged from private storage through DeleteAnnouncesInPrivateStorage.
 * The caller reads the result from mOutputData and mSuccessful after doAction, and mSuccessful
 * becomes true only on the empty-list path and the final page path.
 */
package com.quabemex.bbs.controller.actions.commands;

import android.database.Cursor;
import android.os.Handler;

import com.quabemex.bbs.BBSApplication;
import com.quabemex.bbs.contentprovider.BBSContentProvider;
import com.quabemex.bbs.controller.actions.data.ActionData;
import com.quabemex.bbs.controller.actions.data.AnnounceIdData;
import com.quabemex.bbs.controller.actions.data.FeedPropertiesData;
import com.quabemex.bbs.controller.analytics.AnalyticsEventsListener;
import com.quabemex.bbs.controller.api.exception.NetworkUnavailableException;
import com.quabemex.bbs.controller.api.methods.GetAnnounceMethod;
import com.quabemex.bbs.controller.api.methods.MethodsContainer;
import com.quabemex.bbs.controller.api.parser.AnnounceItemParser;
import com.quabemex.bbs.controller.api.parser.BaseApiResponseParser;
import com.quabemex.bbs.integrate.logging.QuabemexLogger;
import com.quabemex.bbs.model.api.announces.Announce;
import com.quabemex.bbs.model.api.announces.AnnouncesPage;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class GetCreatedAnnouncesCmd extends AnnouncesFeedCommand {
    private static final String TAG = "GetCreatedAnnounces";

    private FeedPropertiesData mInputData;
    /**
     * Stays false on every early return, so callers see failure unless one of the two
     * page-producing paths completes.
     */
    private boolean mSuccessful = false;

    public GetCreatedAnnouncesCmd(Handler answerHandler, int waitId, ActionData inputData) {
        super(answerHandler, waitId);

        if (!(inputData instanceof FeedPropertiesData)) {
            throw new IllegalArgumentException("ActionData must be instance of " + FeedPropertiesData.class.getSimpleName());
        }

        mInputData = (FeedPropertiesData) inputData;
    }

    @Override
    protected void doAction() {
        QuabemexLogger.getInstance().log(TAG, "Execute command...");

        // query ids of created (stored locally) announces
        String[] projection = new String[]{
                "_id",
                "password"
        };
        String selection = "createdByMe = 1";
        String sortOrder = "createdTimestamp DESC";
        // Rows come back ordered by createdTimestamp descending, which sets the order of the
        // batched methods; the returned list is sorted again later by the announce timestamp.
        Cursor claimedAnnounces = BBSApplication.getInstance().getContentResolver()
                .query(BBSContentProvider.ANNOUNCES_CONTENT_URI,
                        projection, selection, null, sortOrder);

        QuabemexLogger.getInstance().log(TAG, "Cursor count: " + claimedAnnounces.getCount());
        // Kept so that, after deletions are subtracted, the expected number of announces can be
        // compared with how many actually loaded.
        int claimedAnnouncesCount = claimedAnnounces.getCount();

        // With no locally created announces there is nothing to request, so an empty page with
        // zero counts is reported as success without calling the API.
        if (claimedAnnounces.getCount() < 1) {
            claimedAnnounces.close();
            mOutputData = new AnnouncesPage(new ArrayList<Announce>(), 0, 0);
            mSuccessful = true;
            return;
        }

        // The cursor starts before the first row; without this the getInt and getString reads in
        // the loop would not land on a row.
        claimedAnnounces.moveToFirst();

        // extract get announce methods from query
        int idIdx = claimedAnnounces.getColumnIndex("_id");
        int passwordIdx = claimedAnnounces.getColumnIndex("password");

        Integer[] claimedIds = new Integer[claimedAnnounces.getCount()];
        String[] claimedPasswords = new String[claimedIds.length];
        List<GetAnnounceMethod> getAnnouncemethods = new ArrayList<GetAnnounceMethod>();

        // Each row yields one GetAnnounceMethod built from the row's id as text and its stored
        // password, and the id and password arrays are filled in cursor order alongside it.
        for (int i = 0; i < claimedAnnounces.getCount(); i++) {
            claimedIds[i] = claimedAnnounces.getInt(idIdx);
            claimedPasswords[i] = claimedAnnounces.getString(passwordIdx);
            GetAnnounceMethod methodGetAnn = new GetAnnounceMethod(String.valueOf(claimedIds[i]),
                    claimedPasswords[i]);
            getAnnouncemethods.add(methodGetAnn);

            QuabemexLogger.getInstance().log(TAG, "Announce: #" + claimedIds[i]);

            claimedAnnounces.moveToNext();
        }

        claimedAnnounces.close();

        // combine all get Announce methods into one container
        MethodsContainer container = new MethodsContainer();
        for (GetAnnounceMethod getMethod: getAnnouncemethods) {
            container.addMethod(getMethod);
        }

        try {
            // If the batched call fails, the false return from executeMethod ends the command with
            // mSuccessful still false.
            if (!executeMethod(container)) {
                return;
            }
        } catch (NetworkUnavailableException e) {
            mSuccessful = false;
            mOutputData = createDataConnectionIssue();
        }

        // divide successful execution and failed
        ArrayList<Announce> announcesToReturn = new ArrayList<Announce>();
        List<AnnounceIdData> announceIdsToDelete = new ArrayList<AnnounceIdData>();


        // Results are read back from the container by position. Entries that are not a
        // GetAnnounceMethod, or whose parser is missing or not an AnnounceItemParser, are skipped
        // and count as neither loaded nor deleted.
        for (int i = 0; i < container.getMethods().size(); i++) {

            if (!(container.getMethods().get(i) instanceof GetAnnounceMethod)) {
                continue;
            }

            GetAnnounceMethod announceMethod = (GetAnnounceMethod) container.getMethods().get(i);

            // check if announce available
            BaseApiResponseParser parser = announceMethod.getResponseParser();
            if (parser == null || !(parser instanceof AnnounceItemParser)) {
                continue;
            }

            AnnounceItemParser announceItemParser = (AnnounceItemParser) parser;

            // A null announce means this single fetch failed, and its error code decides whether
            // the announce is treated as gone or as an error.
            if (announceItemParser.getAnnounce() == null) {
                QuabemexLogger.getInstance().log(TAG, "Get announce with id #" + announceMethod.getId() + " method failed");
                QuabemexLogger.getInstance().log(TAG, "Error code: " + announceMethod.getResponseParser().getErrorCode());
                int errorCode = announceMethod.getResponseParser().getErrorCode();
                // these error codes mean the announce is gone for good
                if (errorCode == 69 ||
                        errorCode == 66 ||
                        errorCode == 68) {
                    announceIdsToDelete.add(new AnnounceIdData(announceMethod.getId(),
                            announceMethod.getPassword()));
                } else if (errorCode >= 0) {
                    mOutputData = createErrorData(announceMethod);
                }
                continue;
            }

            Announce announce = announceItemParser.getAnnounce();
            // Every returned announce is flagged as viewed and as created on this device before it
            // is listed.
            announce.setViewedBefore(true);
            announce.setCreatedOnThisDevice(true);

            announcesToReturn.add(announce);
        }

        // remove all not actual announces from query


        if (announceIdsToDelete != null && announceIdsToDelete.size() > 0)  {
            // remove all data about this announces from private storage
            DeleteAnnouncesInPrivateStorage removeCmd = new DeleteAnnouncesInPrivateStorage(announceIdsToDelete);
            // Runs synchronously inside this command, so the local rows are removed before the
            // page is built.
            removeCmd.run();
        }

        // Example: 3 stored announces with 1 deleted as gone gives 2 expected, and if none of them
        // loaded the command returns with mSuccessful false. If all 3 were deleted, 0 are expected
        // and an empty page is still returned as success.
        if ((claimedAnnouncesCount - announceIdsToDelete.size()) >= 1
                && announcesToReturn.size() < 1) {
            QuabemexLogger.getInstance().log(TAG, "Announces expected: " + (claimedAnnouncesCount - announceIdsToDelete.size())
                             + "; loaded: " + announcesToReturn.size());
            QuabemexLogger.getInstance().log(TAG, "Looks like loading failed");
            // there is announces but they failed to get
            return;
        }

        Collections.sort(announcesToReturn, new Comparator<Announce>() {
            @Override
            public int compare(Announce lhs, Announce rhs) {
                // The arguments are swapped to sort in descending order: timestamps 100 and 200
                // put 200 first.
                return Long.compare(rhs.getTimestamp(), lhs.getTimestamp());
            }
        });

        // generate answer
        AnnouncesPage recentAnnounces = new AnnouncesPage(announcesToReturn,
                announcesToReturn.size(),
                announcesToReturn.size());
        updateDateTitle(recentAnnounces);
        mOutputData = recentAnnounces;
        mSuccessful = true;
        AnalyticsEventsListener.getInstance().onMyAnnouncesOpen();
        QuabemexLogger.getInstance().log(TAG, "Page: " + recentAnnounces);
    }

    @Override
    public boolean getSuccessful() {
        return mSuccessful;
    }
}
