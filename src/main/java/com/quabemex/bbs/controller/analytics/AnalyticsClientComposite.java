/*
 * Fans every analytics call out to a list of child clients, so callers can report to several
 * backends through one AnalyticsClient. Children are registered with add and dropped with remove.
 * Each interface method writes a line to QuabemexLogger (initClient writes one per child) and then
 * forwards the same arguments to each child in the order the children were added. The list is the
 * only state, so initClient reaches only children added before it is called.
 */
package com.quabemex.bbs.controller.analytics;

import android.app.Application;
import android.content.Intent;

import com.quabemex.bbs.integrate.logging.QuabemexLogger;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class AnalyticsClientComposite implements AnalyticsClient {

    private static final String TAG = AnalyticsClientComposite.class.getSimpleName();

    /**
     * Plain ArrayList: duplicates are kept, so a client added twice receives every call twice, and
     * nothing synchronizes add, remove and the forwarding loops.
     */
    private List<AnalyticsClient> mChildAnalyticsClients;

    public AnalyticsClientComposite() {
        mChildAnalyticsClients = new ArrayList<>();
    }

    public void add(AnalyticsClient analyticsClient) {
        QuabemexLogger.getInstance().log(TAG, "Add client: " + analyticsClient.getClass().getSimpleName());
        mChildAnalyticsClients.add(analyticsClient);
    }

    /**
     * List.remove(Object) matches by equals and drops only the first occurrence; removing an
     * absent client does nothing.
     */
    public void remove(AnalyticsClient analyticsClient) {
        mChildAnalyticsClients.remove(analyticsClient);
    }

    @Override
    public void initClient(Application application) {
        for (AnalyticsClient analyticsClient : mChildAnalyticsClients) {
            QuabemexLogger.getInstance().log(TAG, "Init client: " + analyticsClient.getClass().getSimpleName());
            analyticsClient.initClient(application);
        }
    }

    @Override
    public void logEvent(String event) {
        QuabemexLogger.getInstance().log(TAG, "Log: " + event);
        for (AnalyticsClient analyticsClient : mChildAnalyticsClients) {
            analyticsClient.logEvent(event);
        }
    }

    @Override
    public void logEvent(String event, Map<String, String> eventParams) {
        // eventParams.toString() runs before any child is called, so a null map throws
        // NullPointerException here and no child sees the event; startTimedEvent behaves the same
        // way.
        QuabemexLogger.getInstance().log(TAG, "Log with params: " + event + ", " + eventParams.toString());
        for (AnalyticsClient analyticsClient : mChildAnalyticsClients) {
            analyticsClient.logEvent(event, eventParams);
        }
    }

    @Override
    public void startTimedEvent(String event, Map<String, String> eventParams) {
        QuabemexLogger.getInstance().log(TAG, "Start timed event: " + event + ", " + eventParams.toString());
        for (AnalyticsClient analyticsClient : mChildAnalyticsClients) {
            analyticsClient.startTimedEvent(event, eventParams);
        }
    }

    @Override
    public void endTimedEvent(String event) {
        QuabemexLogger.getInstance().log(TAG, "End timed event: " + event);
        for (AnalyticsClient analyticsClient : mChildAnalyticsClients) {
            analyticsClient.endTimedEvent(event);
        }
    }

    @Override
    public void logPurchaseFinish(Intent purchaseData) {
        QuabemexLogger.getInstance().log(TAG, "Finish purchase: " + purchaseData);
        for (AnalyticsClient analyticsClient : mChildAnalyticsClients) {
            analyticsClient.logPurchaseFinish(purchaseData);
        }
    }

    @Override
    public void logPurchaseEvent(String event, Float price, String currencyId) {
        QuabemexLogger.getInstance().log(TAG, "Log purchase event: " + event + " " + price + " " + currencyId);
        for (AnalyticsClient analyticsClient : mChildAnalyticsClients) {
            analyticsClient.logPurchaseEvent(event, price, currencyId);
        }
    }

}
