package com.quabemex.bbs.billing.util;

import com.google.gson.annotations.SerializedName;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Represents an in-app product's/subscription listing details.
 */
public class SkuDetails {

  @SerializedName("type")
  private String mType;

  @SerializedName("productId")
  private String mSku;
  @SerializedName("price")
  private String mPrice;
  @SerializedName("price_amount_micros")
  private String mPriceMicros;
  @SerializedName("price_currency_code")
  private String mCurrencyId;

  @SerializedName("title")
  private String mTitle;
  @SerializedName("description")
  private String mDescription;

  @SerializedName("jsonSource")
  private String mSourceJson;

  public SkuDetails(String itemType, String jsonSkuDetails) throws JSONException {
    mType = itemType;
    mSourceJson = jsonSkuDetails;
    JSONObject o = new JSONObject(mSourceJson);

    mSku = o.optString("productId");
    mType = o.optString("type");
    mPrice = o.optString("price");
    mPriceMicros = o.optString("price_amount_micros");
    mCurrencyId = o.optString("price_currency_code");
    mTitle = o.optString("title");
    mDescription = o.optString("description");
  }

  public String getSku() { return mSku; }
  public String getType() { return mType; }

  public boolean  itIsInApp() {return mType.equals("inapp");}
  public boolean  itIsSubscription() {return mType.equals("subs");}

  public String getPrice() { return mPrice; }

  /**
   * Returns the String representation of the price in micros.
   */
  public String getPriceMicros(){ return mPriceMicros; }

  /**
   * Returns the price amount (micros divided by one million) as a float.
   */
  public float getPriceAmount() { return Float.valueOf(mPriceMicros) / 1000000f;}
  public String getCurrencyId() { return mCurrencyId; }

  /**
   * Returns a title for the in-app billing product or subscription.
   */
  public String getTitle() { return mTitle; }

  /**
   * Returns a description of the in-app billing product or subscription.
   */
  public String getDescription() { return mDescription; }

  @Override
  public String toString() {
    return "SkuDetails(" +
               "type= '" + mType + '\'' +
              "): " + mSourceJson;
  }
}
