/*
 * Stand-in for the Google Play billing service (In-app Billing v3) that the app's
 * com.quabemex.bbs.billing.util.BBSPlayHelper talks to. Google Play is not on this device.
 *
 * It knows the products in /stubs/products.json (stubs/data/products.json, which the API server
 * stub reads too), owns no purchases, and ends every purchase flow unpaid: the payment did not go
 * through (response 6, an error). Only test code sets sPaysPurchases; from then on a
 * purchase flow is paid and its purchase, with an order id, a token, the developer payload and a
 * signature, is owned until it is consumed.
 */
package com.android.vending.billing;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public final class PlayBillingService {

    public static final int RESULT_OK = 0;
    public static final int RESULT_ITEM_UNAVAILABLE = 4;
    public static final int RESULT_ERROR = 6;
    public static final int RESULT_ITEM_ALREADY_OWNED = 7;
    public static final int RESULT_ITEM_NOT_OWNED = 8;

    private static final PlayBillingService sInstance = new PlayBillingService();

    private static volatile boolean sPaysPurchases = false;

    /** One entry of products.json. */
    private static class Product {
        String sku;
        String type;
        String title;
        String description;
        String price;
        long priceMicros;
        String currency;
    }

    /** An owned purchase as the market hands it out: its type, its JSON and the JSON's signature. */
    public static final class OwnedPurchase {
        public final String type;
        public final String json;
        public final String signature;
        final String sku;
        final String token;

        OwnedPurchase(String type, String json, String signature, String sku, String token) {
            this.type = type;
            this.json = json;
            this.signature = signature;
            this.sku = sku;
            this.token = token;
        }
    }

    /** The end of a purchase flow: the response code and, when it is 0, the new purchase. */
    public static final class BuyResult {
        public final int response;
        public final OwnedPurchase purchase;

        BuyResult(int response, OwnedPurchase purchase) {
            this.response = response;
            this.purchase = purchase;
        }
    }

    private final Product[] mProducts;
    /** Owned purchases by token, in purchase order. */
    private final Map<String, OwnedPurchase> mOwned = new LinkedHashMap<String, OwnedPurchase>();
    private int mOrderCount = 0;

    private PlayBillingService() {
        InputStreamReader reader = new InputStreamReader(
                PlayBillingService.class.getResourceAsStream("/stubs/products.json"),
                StandardCharsets.UTF_8);
        mProducts = new Gson().fromJson(reader, Product[].class);
    }

    public static PlayBillingService getInstance() {
        return sInstance;
    }

    /**
     * Details of the known products of the type whose SKU is in skus, each as the JSON the market
     * sends: productId, type, price, price_amount_micros, price_currency_code, title, description.
     */
    public synchronized List<String> getSkuDetails(String type, List<String> skus) {
        List<String> result = new ArrayList<String>();
        for (Product p : mProducts) {
            if (!p.type.equals(type) || !skus.contains(p.sku)) {
                continue;
            }
            JsonObject o = new JsonObject();
            o.addProperty("productId", p.sku);
            o.addProperty("type", p.type);
            o.addProperty("price", p.price);
            o.addProperty("price_amount_micros", p.priceMicros);
            o.addProperty("price_currency_code", p.currency);
            o.addProperty("title", p.title);
            o.addProperty("description", p.description);
            result.add(o.toString());
        }
        return result;
    }

    /** Owned purchases of the type. */
    public synchronized List<OwnedPurchase> getPurchases(String type) {
        List<OwnedPurchase> result = new ArrayList<OwnedPurchase>();
        for (OwnedPurchase owned : mOwned.values()) {
            if (owned.type.equals(type)) {
                result.add(owned);
            }
        }
        return result;
    }

    /**
     * Runs the purchase flow for a known product of the type. Unpaid it ends with RESULT_ERROR;
     * paid, with RESULT_OK and the new owned purchase.
     */
    public synchronized BuyResult buy(String packageName, String sku, String type, String developerPayload) {
        if (findProduct(sku, type) == null) {
            return new BuyResult(RESULT_ITEM_UNAVAILABLE, null);
        }
        if (!sPaysPurchases) {
            return new BuyResult(RESULT_ERROR, null);
        }
        for (OwnedPurchase owned : mOwned.values()) {
            if (owned.sku.equals(sku)) {
                return new BuyResult(RESULT_ITEM_ALREADY_OWNED, null);
            }
        }
        String token = UUID.randomUUID().toString();
        JsonObject o = new JsonObject();
        o.addProperty("orderId", String.format("GPA.0000-0000-0000-%05d", ++mOrderCount));
        o.addProperty("packageName", packageName);
        o.addProperty("productId", sku);
        o.addProperty("purchaseTime", System.currentTimeMillis());
        o.addProperty("purchaseState", 0);
        o.addProperty("developerPayload", developerPayload);
        o.addProperty("purchaseToken", token);
        o.addProperty("autoRenewing", "subs".equals(type));
        String json = o.toString();
        OwnedPurchase purchase = new OwnedPurchase(type, json, sign(json), sku, token);
        mOwned.put(token, purchase);
        return new BuyResult(RESULT_OK, purchase);
    }

    /** Removes the owned purchase with the token: RESULT_OK, or RESULT_ITEM_NOT_OWNED. */
    public synchronized int consume(String purchaseToken) {
        return mOwned.remove(purchaseToken) != null ? RESULT_OK : RESULT_ITEM_NOT_OWNED;
    }

    private Product findProduct(String sku, String type) {
        for (Product p : mProducts) {
            if (p.sku.equals(sku) && p.type.equals(type)) {
                return p;
            }
        }
        return null;
    }

    /** Base64 of the JSON's SHA-256 digest; it stands for the market's RSA signature. */
    private static String sign(String json) {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            return Base64.getEncoder().encodeToString(digest.digest(json.getBytes(StandardCharsets.UTF_8)));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
