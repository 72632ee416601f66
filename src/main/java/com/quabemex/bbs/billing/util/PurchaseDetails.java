package com.quabemex.bbs.billing.util;

/**
 * Represents an in-app billing purchase.
 */
public class PurchaseDetails {

	// The purchase
	private Purchase purchase;
	private SkuDetails skuDetails;


	public PurchaseDetails(Purchase purchase, SkuDetails skuDetails){
		this.purchase = purchase;
		this.skuDetails = skuDetails;
	}
	/**
	 * returns the purchase
	 */
	public Purchase getPurchase(){
		return purchase;
	}

	/**
	 * returns the details
	 */
	public SkuDetails getSkuDetails(){
		return skuDetails;
	}

	/**
	 * returns the SKU.
	 */
	public String getSku() {
		return purchase.getSku();
	}

	/**
	 * returns the product type.
	 */
	public String getType() {
		return purchase.getType();
	}

	/**
	 * Returns true is the purchase is a inapp purchase
	 */
	public boolean itIsInApp() {
		return skuDetails.itIsInApp();
	}

	/**
	 * Returns true is the purchase is a inapp subscription
	 */
	public boolean itIsSubscription() {
		return skuDetails.itIsSubscription();
	}

	/**
	 * Returns the String representation of the price.
	 */
	public String getPrice() {
		return skuDetails.getPrice();
	}

	/**
	 * Returns the String representation of the price in micros.
	 */
	public String getPriceMicros(){
		return skuDetails.getPriceMicros();
	}

	/**
	 * Returns the price amount as a float.
	 */
	public float getPriceAmount() {
		return skuDetails.getPriceAmount();
	}

	/**
	 * Returns the id of the currency.
	 */
	public String getCurrencyId() {
		return skuDetails.getCurrencyId();
	}

	/**
	 * Returns a title for the in-app billing product or subscription.
	 */
	public String getTitle() {
		return skuDetails.getTitle();
	}

	/**
	 * Returns a description of the in-app billing product or subscription.
	 */
	public String getDescription() {
		return skuDetails.getDescription();
	}

	/**
	 * the order id for this purchase.
	 */
	public String getOrderId() {
		return purchase.getOrderId();
	}


	/**
	 * The package name for the purchase.
	 */
	public String getPackageName() {
		return purchase.getPackageName();
	}

	/**
	 * Returns the purchase time.
	 */
	public long getPurchaseTime() {
		return purchase.getPurchaseTime();
	}

	/**
	 * Returns the purchase state.
	 */
	public int getPurchaseState() {
		return purchase.getPurchaseState();
	}

	/**
	 * Returns the developer payload.
	 */
	public String getDeveloperPayload() {
		return purchase.getDeveloperPayload();
	}

	/**
	 * Returns the purchase token.
	 */
	public String getToken() {
		return purchase.getToken();
	}

	/**
	 * Returns the auto renewing state for a Subscription Item.
	 */
	public boolean isAutoRenewing() {
		return purchase.isAutoRenewing();
	}

	@Override
	public String toString() {
		return "Owned purchase: " + purchase + ", for " + skuDetails;
	}

}
