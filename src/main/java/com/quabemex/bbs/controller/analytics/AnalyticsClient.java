/*
 * Contract for an analytics backend: one-time setup with the Application, plain and parameterized
 * events, timed events paired by name, and purchase reporting.
 */
package com.quabemex.bbs.controller.analytics;

import android.app.Application;
import android.content.Intent;

import java.util.Map;

public interface AnalyticsClient {

    void initClient(Application application);

    void logEvent(String eventName);

    void logEvent(String eventName, Map<String, String> params);

    void startTimedEvent(String eventName, Map<String, String> params);

    void endTimedEvent(String eventName);

    void logPurchaseFinish(Intent purchaseData);

    void logPurchaseEvent(String eventName, Float price, String currencyId);

}
