/*
 * Turns screen and user actions into named analytics events with string parameters and hands them
 * to one AnalyticsClientComposite, which forwards them to its registered backends. A shared
 * instance comes from getInstance, and setAnalyticsClient must run before any on* method that
 * logs, since they call mAnalyticsClient; onShowcaseParseException instead reports straight to
 * Answers. Search calls share state: onSearchRequest and the first page of onSerpLoadRequest cache
 * the category and pushes quantity read from the search form, and later pages reuse them. Serp
 * loading uses timed events whose start and end are paired by a name derived from the page index.
 */
package com.quabemex.bbs.controller.analytics;

import android.content.Intent;
import android.text.TextUtils;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.quabemex.bbs.billing.util.SkuDetails;
import com.quabemex.bbs.controller.actions.ActionsManager;
import com.quabemex.bbs.controller.actions.data.PushViewedData;
import com.quabemex.bbs.controller.api.formbuilder.FormBuilder;
import com.quabemex.bbs.controller.api.formbuilder.fields.Field;
import com.quabemex.bbs.controller.api.formbuilder.fields.SelectorField;
import com.quabemex.bbs.controller.api.formbuilder.fields.Variant;
import com.quabemex.bbs.integrate.logging.QuabemexLogger;
import com.quabemex.bbs.model.api.announces.Announce;

import java.util.HashMap;
import java.util.Map;

public class AnalyticsEventsListener {

    /**
     * Selects the payment method string sent with pay-click events; see getPaymentMethodIdent.
     */
    public enum PaymentType {GOOGLE, SMS}

    /**
     * Created eagerly when the class loads, so getInstance never returns null.
     */
    private static final AnalyticsEventsListener sInstance = new AnalyticsEventsListener();

    private static final String TAG = "EventsListener";

    /**
     * Null until setAnalyticsClient is called; the logging methods below call through it without a
     * null check.
     */
    private AnalyticsClientComposite mAnalyticsClient;

    /**
     * Keys from the last search form read; both stay null until onSearchRequest or
     * onSerpLoadRequest with page 0 runs, and HashMap accepts those nulls as parameter values.
     */
    private String mCachedCategoryKey;
    private String mCachedPushesQuantity;

    public static AnalyticsEventsListener getInstance() {
        return sInstance;
    }

    /**
     * EVENT_PARAM_FAIL_MESSAGE and EVENT_PARAM_ERROR_MESSAGE use the same key string, as do
     * EVENT_PARAM_REPLY_TYPE and EVENT_PARAM_PAY_METHOD.
     */
    private static final String EVENT_PARAM_CATEGORY_VALUE = "Category_Value";
    private static final String EVENT_PARAM_ANNOUCNES_QUANTITY = "Announces_Quantuty";
    private static final String EVENT_PARAM_PUSHES_QUANTITY = "Pushes_Quantity";
    /**
     * A value, not a key: the fallback text addErrorMessageParam stores when no message is given.
     */
    private static final String EVENT_PARAM_FAIL_MESSAGE_CONNECTION = "Some connection issue";
    private static final String EVENT_PARAM_FAIL_MESSAGE = "Message";
    private static final String EVENT_PARAM_ANNOUNCE_STATUS = "Status";
    private static final String EVENT_PARAM_REPLY_TYPE = "Type";
    private static final String EVENT_PARAM_ERROR_SUBJECT = "Subject";
    private static final String EVENT_PARAM_ERROR_MESSAGE = "Message";

    private static final String EVENT_PAY_METHOD_GOOGLE = "google_play";
    private static final String EVENT_PAY_METHOD_SMS = "sms";

    /**
     * Fallbacks getVariantKey returns when the form has no usable selection.
     */
    private static final String VARIANT_CATEGORY_DEF_VALUE = "0";
    private static final String VARIANT_PUSHES_QUANTITY_DEF_VALUE = "undefined";

    private static final String EVENT_PARAM_PAY_METHOD = "Type";

    /**
     * Constant names are lowercase, so toString yields exactly vip, paid or free as the reply-type
     * value.
     */
    private enum ReplyType {vip, paid, free}

    public void setAnalyticsClient(AnalyticsClientComposite analyticsClient) {
        mAnalyticsClient = analyticsClient;
    }

    /**
     * Overwrites both cached values before logging, so a following onSerpLoadRequest for page 1 or
     * later reports this search's category and quantity.
     */
    public void onSearchRequest(FormBuilder searchFormBuilder) {
        Map<String, String> eventParams = new HashMap<>();

        mCachedCategoryKey = getCategoryFromSearchForm(searchFormBuilder);
        mCachedPushesQuantity = getPushesQuantityFromSearchForm(searchFormBuilder);
        eventParams.put(EVENT_PARAM_CATEGORY_VALUE, mCachedCategoryKey);
        eventParams.put(EVENT_PARAM_PUSHES_QUANTITY, mCachedPushesQuantity);
        QuabemexLogger.getInstance().log(TAG, "onSearchRequest, categoryKey and pushesQuantity: " + mCachedCategoryKey + ", " + mCachedPushesQuantity);

        mAnalyticsClient.logEvent("Search_From_Screen_Simple", eventParams);
    }

    public void onSerpLoadRequest(int pageIndex, FormBuilder searchFormBuilder) {
        QuabemexLogger.getInstance().log(TAG, "onSerpLoadRequest, pageIndex: " + pageIndex);

        String eventName = getSerpEventName(pageIndex);

        // Only the first page re-reads the form; later pages reuse the cached values
        if (pageIndex == 0) {
            mCachedCategoryKey = getCategoryFromSearchForm(searchFormBuilder);
            mCachedPushesQuantity = getPushesQuantityFromSearchForm(searchFormBuilder);
        }

        Map<String, String> eventParams = new HashMap<>();
        eventParams.put(EVENT_PARAM_CATEGORY_VALUE, mCachedCategoryKey);
        eventParams.put(EVENT_PARAM_PUSHES_QUANTITY, mCachedPushesQuantity);
        QuabemexLogger.getInstance().log(TAG, "onSearchRequest, pageIndex, categoryKey and pushesQuantity: " + pageIndex + ", " + mCachedCategoryKey + ", " + mCachedPushesQuantity);

        // onSerpLoadComplete ends this by recomputing the name, so a start for page 0 is closed
        // only by a completion for page 0, while any non-zero page closes the shared later-page
        // event.
        mAnalyticsClient.startTimedEvent(eventName, eventParams);
    }

    private String getCategoryFromSearchForm(FormBuilder searchFormBuilder) {
        return getVariantKey(searchFormBuilder, "categoryId", VARIANT_CATEGORY_DEF_VALUE);
    }

    private String getCategoryFromAddForm(FormBuilder addFormBuilder) {
        return getVariantKey(addFormBuilder, "category", VARIANT_CATEGORY_DEF_VALUE);
    }

    /**
     * Returns the selected variant's key only when the named field exists, is a SelectorField and
     * has a selection; a missing field, another field type or no selection all give defaultValue,
     * e.g. an unselected quantity field yields undefined.
     */
    private String getVariantKey(FormBuilder formBuilder, String fieldName, String defaultValue) {
        Field field = formBuilder.getField(fieldName);
        if (field != null && field instanceof SelectorField) {
            Variant selectedVariant = ((SelectorField) field).getSelectedVariant();
            if (selectedVariant != null) {
                return selectedVariant.getKey();
            } else {
                return defaultValue;
            }
        } else {
            return defaultValue;
        }
    }

    private String getPushesQuantityFromSearchForm(FormBuilder searchFormBuilder) {
        return getVariantKey(searchFormBuilder, "quantity", VARIANT_PUSHES_QUANTITY_DEF_VALUE);
    }

    /**
     * Ends the timed event that onSerpLoadRequest started for the same kind of page, matched only
     * by name; the cached search values are left unchanged.
     */
    public void onSerpLoadComplete(int pageIndex, FormBuilder searchFormBuilder) {
        QuabemexLogger.getInstance().log(TAG, "onSerpLoadComplete, pageIndex: " + pageIndex);

        String eventName = getSerpEventName(pageIndex);

        mAnalyticsClient.endTimedEvent(eventName);
    }

    public void onCreateAnnounceScreenOpen() {
        QuabemexLogger.getInstance().log(TAG, "onCreateAnnounceScreenOpen");

        mAnalyticsClient.logEvent("Add_Announce_Screen_Opened");
    }

    /**
     * Reads the add form's category field, not the search form's categoryId, and falls back to 0
     * when nothing is selected.
     */
    public void onCreateAnnounceRequest(FormBuilder addFormBuilder) {
        String category = getCategoryFromAddForm(addFormBuilder);
        QuabemexLogger.getInstance().log(TAG, "onCreateAnnounceRequest, category: " + category);

        Map<String, String> eventParams = new HashMap<>();
        eventParams.put(EVENT_PARAM_CATEGORY_VALUE, category);

        mAnalyticsClient.logEvent("Add_Announce_Request", eventParams);
    }

    /**
     * The category is read from the form again at success time rather than reused from
     * onCreateAnnounceRequest.
     */
    public void onCreateAnnounceSuccess(FormBuilder addFormBuilder) {
        QuabemexLogger.getInstance().log(TAG, "onCreateAnnounceSuccess");

        Map<String, String> eventParams = new HashMap<>();
        eventParams.put(EVENT_PARAM_CATEGORY_VALUE, getCategoryFromAddForm(addFormBuilder));

        mAnalyticsClient.logEvent("Add_Announce_Success", eventParams);
    }

    public void onCreateAnnounceError(String message) {
        QuabemexLogger.getInstance().log(TAG, "onCreateAnnounceError, message: " + message);

        Map<String, String> eventParams = new HashMap<>();
        addErrorMessageParam(eventParams, message);

        mAnalyticsClient.logEvent("Add_Announce_Fail", eventParams);
    }

    /**
     * Paid takes precedence over VIP: an announce that is both is reported as paid, and only one
     * that is neither is free.
     */
    private ReplyType getReplyTypeForAnnounce(Announce announce) {
        ReplyType replyType;
        if (announce.isReplayIsPaid()) {
            replyType = ReplyType.paid;
        } else if (announce.isVip()) {
            replyType = ReplyType.vip;
        } else {
            replyType = ReplyType.free;
        }
        return replyType;
    }

    public void onReplyAnnounceScreenOpen(Announce announce) {
        QuabemexLogger.getInstance().log(TAG, "onReplyAnnounceScreenOpen");

        Map<String, String> eventParams = new HashMap<>();
        ReplyType replyType = getReplyTypeForAnnounce(announce);
        eventParams.put(EVENT_PARAM_REPLY_TYPE, replyType.toString());

        mAnalyticsClient.logEvent("Reply_Announce_Open_Screen", eventParams);
    }

    public void onReplyAnnounceRequest(Announce announce) {
        QuabemexLogger.getInstance().log(TAG, "onReplyAnnounceRequest");

        Map<String, String> eventParams = new HashMap<>();
        ReplyType replyType = getReplyTypeForAnnounce(announce);
        eventParams.put(EVENT_PARAM_REPLY_TYPE, replyType.toString());

        mAnalyticsClient.logEvent("Reply_Announce_Request", eventParams);
    }

    public void onReplyAnnounceSuccess(Announce announce) {
        QuabemexLogger.getInstance().log(TAG, "onReplyAnnounceSuccess");

        Map<String, String> eventParams = new HashMap<>();
        ReplyType replyType = getReplyTypeForAnnounce(announce);
        eventParams.put(EVENT_PARAM_REPLY_TYPE, replyType.toString());

        mAnalyticsClient.logEvent("Reply_Announce_Success", eventParams);
    }

    /**
     * The error message and the reply type go into one map under separate keys.
     */
    public void onReplyAnnounceError(Announce announce, String message) {
        QuabemexLogger.getInstance().log(TAG, "onReplyAnnounceError, message: " + message);

        Map<String, String> eventParams = new HashMap<>();
        addErrorMessageParam(eventParams, message);
        ReplyType replyType = getReplyTypeForAnnounce(announce);
        eventParams.put(EVENT_PARAM_REPLY_TYPE, replyType.toString());

        mAnalyticsClient.logEvent("Reply_Announces_Fail", eventParams);
    }

    /**
     * Dialog, showcase and help events carry no parameters; only pay clicks add the method, and
     * success calls carry the price.
     */
    public void onPurchaseReplyOpenDialog() {
        mAnalyticsClient.logEvent("Purchase_Reply_Open_Dialog");
    }

    public void onPurchaseReplyShowcaseOpened() {
        mAnalyticsClient.logEvent("Purchase_Reply_Showcase_Opened");
    }

    public void onPurchaseReplyOpenHelp() {
        mAnalyticsClient.logEvent("Purchase_Reply_Open_Help");
    }

    /**
     * Returns google_play or sms; the empty string remains only if no case matches, and a null
     * paymentType throws NullPointerException at the switch.
     */
    private String getPaymentMethodIdent(PaymentType paymentType) {
        String methodIdent = "";
        switch (paymentType) {
            case GOOGLE:
                methodIdent = EVENT_PAY_METHOD_GOOGLE;
                break;
            case SMS:
                methodIdent = EVENT_PAY_METHOD_SMS;
                break;
        }
        return methodIdent;
    }

    public void onPurchaseReplyPayClick(PaymentType paymentType) {
        Map<String, String> eventParams = new HashMap<>();
        eventParams.put(EVENT_PARAM_PAY_METHOD, getPaymentMethodIdent(paymentType));

        mAnalyticsClient.logEvent("Purchase_Reply_Pay_Click", eventParams);
    }

    /**
     * Price and currency go to logPurchaseEvent as given, with no parameter map.
     */
    public void onPurchaseReplySuccess(Float priceAmount, String priceCurrency) {
        mAnalyticsClient.logPurchaseEvent("Purchase_Reply_Success", priceAmount, priceCurrency);
    }

    public void onPurchaseVipShowcaseOpened() {
        mAnalyticsClient.logEvent("Purchase_VIP_Showcase_Opened");
    }

    public void onPurchaseVipOpenHelp() {
        mAnalyticsClient.logEvent("Purchase_VIP_Open_Help");
    }

    public void onPurchaseVipPayClick(PaymentType paymentType) {
        Map<String, String> eventParams = new HashMap<>();
        eventParams.put(EVENT_PARAM_PAY_METHOD, getPaymentMethodIdent(paymentType));

        mAnalyticsClient.logEvent("Purchase_VIP_Pay_Click", eventParams);
    }

    public void onPurchaseVipSuccess(Float priceAmount, String priceCurrency) {
        mAnalyticsClient.logPurchaseEvent("Purchase_VIP_Success", priceAmount, priceCurrency);
    }

    public void onMyAnnouncesOpen() {
        QuabemexLogger.getInstance().log(TAG, "onMyAnnouncesOpen");

        mAnalyticsClient.logEvent("My_Announces_Open");
    }

    /**
     * status is sent as its decimal string, e.g. 2 becomes "2"; the other edit events convert it
     * the same way.
     */
    public void onEditAnnounceScreenOpen(int status) {
        QuabemexLogger.getInstance().log(TAG, "onEditAnnounceScreenOpen, status: " + status);

        Map<String, String> eventParams = new HashMap<>();
        eventParams.put(EVENT_PARAM_ANNOUNCE_STATUS, String.valueOf(status));

        mAnalyticsClient.logEvent("Edit_Announce_Open_Screen", eventParams);
    }

    public void onEditAnnounceRequest(int status) {
        QuabemexLogger.getInstance().log(TAG, "onEditAnnounceRequest, status: " + status);

        Map<String, String> eventParams = new HashMap<>();
        eventParams.put(EVENT_PARAM_ANNOUNCE_STATUS, String.valueOf(status));

        mAnalyticsClient.logEvent("Edit_Announce_Request", eventParams);
    }

    public void onEditAnnounceSuccess(int status) {
        QuabemexLogger.getInstance().log(TAG, "onEditAnnounceSuccess, status: " + status);

        Map<String, String> eventParams = new HashMap<>();
        eventParams.put(EVENT_PARAM_ANNOUNCE_STATUS, String.valueOf(status));

        mAnalyticsClient.logEvent("Edit_Announce_Success", eventParams);
    }

    public void onEditAnnounceError(String message, int status) {
        QuabemexLogger.getInstance().log(TAG, "onEditAnnounceError, status:" + status + ", message: " + message);

        Map<String, String> eventParams = new HashMap<>();
        addErrorMessageParam(eventParams, message);
        eventParams.put(EVENT_PARAM_ANNOUNCE_STATUS, String.valueOf(status));

        mAnalyticsClient.logEvent("Edit_Announces_Fail", eventParams);
    }

    /**
     * All delete events send the count as a decimal string under the same quantity key.
     */
    public void onDeleteDialogOpen(int quantity) {
        QuabemexLogger.getInstance().log(TAG, "onDeleteDialogOpen, quantity: " + quantity);

        Map<String, String> eventParams = new HashMap<>();
        eventParams.put(EVENT_PARAM_ANNOUCNES_QUANTITY, String.valueOf(quantity));

        mAnalyticsClient.logEvent("Delete_Announces_Window", eventParams);
    }

    /**
     * Single-item delete: reports a quantity of 1 through the counted overload.
     */
    public void onDeleteRequest() {
        onDeleteRequest(1);
    }

    public void onDeleteRequest(int quantity) {
        QuabemexLogger.getInstance().log(TAG, "onDeleteRequest, quantity: " + quantity);

        Map<String, String> eventParams = new HashMap<>();
        eventParams.put(EVENT_PARAM_ANNOUCNES_QUANTITY, String.valueOf(quantity));

        mAnalyticsClient.logEvent("Delete_Announces_Request", eventParams);
    }

    public void onDeleteSuccess(int quantity) {
        QuabemexLogger.getInstance().log(TAG, "onDeleteSuccess, quantity: " + quantity);

        Map<String, String> eventParams = new HashMap<>();
        eventParams.put(EVENT_PARAM_ANNOUCNES_QUANTITY, String.valueOf(quantity));

        mAnalyticsClient.logEvent("Delete_Announces_Success", eventParams);
    }

    public void onDeleteError(String message, int quantity) {
        QuabemexLogger.getInstance().log(TAG, "onDeleteError, quantity: " + quantity + ", message: " + message);

        Map<String, String> eventParams = new HashMap<>();
        eventParams.put(EVENT_PARAM_ANNOUCNES_QUANTITY, String.valueOf(quantity));
        addErrorMessageParam(eventParams, message);

        mAnalyticsClient.logEvent("Delete_Announces_Fail", eventParams);
    }

    /**
     * Null or empty messages are replaced by the connection-issue text, so the Message key is
     * always present; e.g. onDeleteError(null, 3) sends that text with quantity "3".
     */
    private void addErrorMessageParam(Map<String, String> eventParams, String message) {
        if (message != null && !message.isEmpty()) {
            eventParams.put(EVENT_PARAM_FAIL_MESSAGE, message);
        } else {
            eventParams.put(EVENT_PARAM_FAIL_MESSAGE, EVENT_PARAM_FAIL_MESSAGE_CONNECTION);
        }
    }

    public void onBeggarOpened() {
        mAnalyticsClient.logEvent("Beggar_Window_Opened");
    }

    /**
     * rating is sent as a decimal string under the lowercase key rating.
     */
    public void onBeggarRateClick(int rating) {
        Map<String, String> eventParams = new HashMap<>();
        eventParams.put("rating", String.valueOf(rating));

        mAnalyticsClient.logEvent("Beggar_Rate_Click", eventParams);
    }

    public void onBeggarLateClick() {
        mAnalyticsClient.logEvent("Beggar_Later_Click");
    }

    public void onBeggarNoClick() {
        mAnalyticsClient.logEvent("Beggar_Newer_Click");
    }

    public void onBeggarCancelClick() {
        mAnalyticsClient.logEvent("Beggar_Window_Canceled");
    }

    /**
     * Records the push view through ActionsManager with a PushViewedData built from the id and
     * rating, then logs the same redirect event as the no-argument overload.
     */
    public void onNotificationRedirect(String announceId, int rating) {
        PushViewedData pushViewedData = new PushViewedData(announceId, rating);
        ActionsManager.getsInstance().doAction("com.quabemex.bbs.stat.push_viewed", pushViewedData);

        onNotificationRedirect();
    }

    public void onNotificationRedirect() {
        mAnalyticsClient.logEvent("Notification_To_Feed_Redirect");
    }

    public void onSearchPropertiesOpen() {
        mAnalyticsClient.logEvent("Search_Properties_Open");
    }

    /**
     * Page 0 gives Serp_FirstPage_Loaded; pages 1, 2 and beyond all give Serp_Another_Page_Loaded,
     * so later pages share one timed-event name.
     */
    private String getSerpEventName(int pageIndex) {
        return pageIndex == 0 ? "Serp_FirstPage_Loaded" : "Serp_Another_Page_Loaded";
    }

    /**
     * Raw Map type; Subject holds the subject alone while Message repeats it as a prefix, e.g.
     * subject Api and message timeout give Message = "Api: timeout".
     */
    public void onDevEventErrorLogged(String subject, String message) {
        Map eventParams = new HashMap<>();
        eventParams.put(EVENT_PARAM_ERROR_SUBJECT, subject);
        eventParams.put(EVENT_PARAM_ERROR_MESSAGE, subject + ": " + message);

        mAnalyticsClient.logEvent("Dev_Event_Error_Logged", eventParams);
    }

    /**
     * Logs a Crashlytics Answers custom event directly instead of going through mAnalyticsClient,
     * so it works before setAnalyticsClient and no composite child sees it; TextUtils.isEmpty
     * replaces a null or empty method or response with unknown.
     */
    public void onShowcaseParseException(String methodName, String response) {
        CustomEvent answersEvent = new CustomEvent("Showcase load exception");
        answersEvent.putCustomAttribute("Method", TextUtils.isEmpty(methodName) ? "unknown" : methodName);
        answersEvent.putCustomAttribute("Response", TextUtils.isEmpty(response) ? "unknown" : response);
        Answers.getInstance().logCustom(answersEvent);
    }

    /**
     * Only these two SKUs produce an event, each with its own name; any other SKU, including null,
     * logs nothing because equals is called on the literal.
     */
    public void onPurchaseSubscriptionSuccess(String sku, Float priceAmount, String priceCurrency) {
        if ("instant_reply_7day_5gbp".equals(sku)) {
            mAnalyticsClient.logPurchaseEvent("purchase_reply_subs1w_success", priceAmount, priceCurrency);
        }
        if ("instant_reply_30day_10gbp".equals(sku)) {
            mAnalyticsClient.logPurchaseEvent("purchase_reply_subs1m_success", priceAmount, priceCurrency);
        }
    }

    /**
     * apiErrorCode is sent as a decimal string under errorCode.
     */
    public void onUnknownError(int apiErrorCode) {
        Map<String, String> eventParams = new HashMap<>();
        eventParams.put("errorCode", String.valueOf(apiErrorCode));

        mAnalyticsClient.logEvent("api_unknown_error", eventParams);
    }

    /**
     * logPurchaseFinish is forwarded for every purchase first; subscriptions then also get a
     * per-SKU success event with price and currency from the SkuDetails. A null purchasedItem
     * throws NullPointerException after the finish event has already gone out.
     */
    public void onPurchaseFinish(Intent purchaseData, SkuDetails purchasedItem) {
        mAnalyticsClient.logPurchaseFinish(purchaseData);

        if (purchasedItem.itIsSubscription()) {
            onPurchaseSubscriptionSuccess(purchasedItem.getSku(), purchasedItem.getPriceAmount(), purchasedItem.getCurrencyId());
        }
    }

    /**
     * The remaining methods log fixed event names with no parameters.
     */
    public void onReplyFieldFocus() {
        mAnalyticsClient.logEvent("Reply_Announce_Reply_Focus");
    }

    public void onTutorialAddAnnounce() {
        mAnalyticsClient.logEvent("Tutorial_Finish_Created");
    }

    public void onTutorialFinishSkipped() {
        mAnalyticsClient.logEvent("Tutorial_Finish_Skipped");
    }

    public void onTutorialStart() {
        mAnalyticsClient.logEvent("Tutorial_Start");
    }

}
