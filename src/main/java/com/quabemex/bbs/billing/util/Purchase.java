/*
 * Parses one purchase JSON from the market into fields and keeps the raw JSON and signature as
 * received. BBSPlayHelper builds these from its purchase and owned-purchase results, and
 * PurchaseRequest.PurchaseAdapter copies the values into a request to the server.
 */
package com.quabemex.bbs.billing.util;

import com.google.gson.annotations.SerializedName;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One purchase owned on the market, read from the purchase JSON the market signed.
 */
public class Purchase {

    /**
     * The item type does not come from the JSON; it is the constructor argument, which decides
     * itIsInApp and so whether BBSPlayHelper.consume accepts the purchase.
     */
    @SerializedName("itemType")
    private String mItemType;

    @SerializedName("orderId")
    private String mOrderId;
    @SerializedName("packageName")
    private String mPackageName;
    @SerializedName("productId")
    private String mSku;
    @SerializedName("purchaseTime")
    private long mPurchaseTime;
    @SerializedName("purchaseState")
    private int mPurchaseState;
    @SerializedName("developerPayload")
    private String mDeveloperPayload;
    @SerializedName("purchaseToken")
    private String mToken;
    @SerializedName("autoRenewing")
    private boolean mIsAutoRenewing;

    @SerializedName("originalJson")
    private String mOriginalJson;
    @SerializedName("signature")
    private String mSignature;

    /**
     * itemType is "inapp" or "subs".
     */
    public Purchase(String itemType, String jsonPurchaseInfo, String signature) throws JSONException {
        mItemType = itemType;
        mOriginalJson = jsonPurchaseInfo;
        // The only step that throws: text that is not a JSON object raises JSONException, which
        // BBSPlayHelper reports as response -1002.
        JSONObject o = new JSONObject(mOriginalJson);
        // The opt readers never throw on a missing key: strings become "", purchaseTime and
        // purchaseState 0, and autoRenewing false.
        mOrderId = o.optString("orderId");
        mPackageName = o.optString("packageName");
        mSku = o.optString("productId");
        mPurchaseTime = o.optLong("purchaseTime");
        mPurchaseState = o.optInt("purchaseState");
        mDeveloperPayload = o.optString("developerPayload");
        mToken = o.optString("purchaseToken");
        mIsAutoRenewing = o.optBoolean("autoRenewing");
        mSignature = signature;
    }

    public String getSku() { return mSku; }
    public String getType() { return mItemType; }

    /**
     * The literal comparison puts a null or unknown type in neither group.
     */
    public boolean itIsInApp() { return "inapp".equals(mItemType); }
    public boolean itIsSubscription() { return "subs".equals(mItemType); }

    public String getOrderId() { return mOrderId; }
    public String getPackageName() { return mPackageName; }
    public long getPurchaseTime() { return mPurchaseTime; }
    public int getPurchaseState() { return mPurchaseState; }
    public String getDeveloperPayload() { return mDeveloperPayload; }
    public String getToken() { return mToken; }
    public boolean isAutoRenewing() { return mIsAutoRenewing; }
    public String getSignature() { return mSignature; }

    @Override
    public String toString() {
        return "PurchaseInfo(type:" + mItemType + "):" + mOriginalJson;
    }
}
