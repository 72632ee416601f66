/*
 * Loads one page of search results for a search form, using an offset and a limit. The announces
 * are wrapped in an AnnouncesPage, and the inherited helpers update date titles and synchronize
 * announce status before the page becomes the output. Analytics receive a page number computed as
 * offset divided by limit, both when loading starts and when it completes.
 */
package com.quabemex.bbs.controller.actions.commands;

import android.os.Handler;

import com.quabemex.bbs.controller.actions.data.ActionData;
import com.quabemex.bbs.controller.actions.data.SearchPropertiesData;
import com.quabemex.bbs.controller.analytics.AnalyticsEventsListener;
import com.quabemex.bbs.controller.api.methods.PostSearchFormMethod;
import com.quabemex.bbs.controller.api.parser.AnnouncesFeedParser;
import com.quabemex.bbs.integrate.logging.QuabemexLogger;
import com.quabemex.bbs.model.api.announces.Announce;
import com.quabemex.bbs.model.api.announces.AnnouncesPage;

import java.util.List;

public class PostSearchFormCmd extends AnnouncesFeedCommand {
    private final static String TAG = "PostSearchFormCmd";

    private SearchPropertiesData mFeedData;

    private boolean mSuccessful = false;

    public PostSearchFormCmd(Handler handler, int requestId, ActionData cmdData) {
        super(handler, requestId);
        // This cast is unchecked. Another data type throws ClassCastException here, and null fails
        // later in doAction with NullPointerException.
        mFeedData = (SearchPropertiesData) cmdData;
    }

    @Override
    protected void doAction() {
        QuabemexLogger.getInstance().log(TAG,
                "Load feed: " + mFeedData.getFeedOffset() + "/"
                        + mFeedData.getFeedLimit());
        PostSearchFormMethod postMethod = new PostSearchFormMethod(
                mFeedData.getSearchForm(), mFeedData.getFeedOffset(),
                mFeedData.getFeedLimit(), mFeedData.isAllLang());

        // Integer division gives a zero-based page index: offset 40 with limit 20 gives page 2,
        // and offset 30 with limit 20 gives page 1. A limit of 0 throws ArithmeticException.
        AnalyticsEventsListener.getInstance().onSerpLoadRequest(mFeedData.getFeedOffset() / mFeedData.getFeedLimit(), mFeedData.getSearchForm());
        
        if (executeMethod(postMethod)) {
            
            // instanceof is also false for a null parser, so a response without a parser returns
            // here with success false.
            if (!(postMethod.getResponseParser() instanceof AnnouncesFeedParser)) {
                QuabemexLogger.getInstance().log(TAG, "Unsupported Parser inside Response!", true);
                return;
            }
            
            AnnouncesFeedParser feedParser = (AnnouncesFeedParser) postMethod.getResponseParser();
            // Null announces leave no output and success false. An empty list still produces a
            // page.
            if (feedParser.getAnnounces() == null) {
                return;
            }

            List<Announce> announces = feedParser.getAnnounces();

            // The page gets the total feed size from the parser and the requested limit, not the
            // number of announces returned.
            AnnouncesPage page = new AnnouncesPage(announces, feedParser.getFeedSize(), mFeedData.getFeedLimit());
            
            // Both helpers run before the page is assigned, so the output is already adjusted.
            updateDateTitle(page);
            synchronizeAnnouncesStatus(page);
            mOutputData = page;
            mSuccessful = true;
            
            QuabemexLogger.getInstance().log(TAG, "Page loaded: " + mOutputData);
            AnalyticsEventsListener.getInstance().onSerpLoadComplete(mFeedData.getFeedOffset() / mFeedData.getFeedLimit(), mFeedData.getSearchForm());
        }

    }

    @Override
    public boolean getSuccessful() {
        return mSuccessful;
    }

}
