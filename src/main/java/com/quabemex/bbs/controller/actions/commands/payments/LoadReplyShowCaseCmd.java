/*
 * Loads the answer showcase, optionally narrowed to one reply id, through the shared showcase
 * flow. It adjusts the Play product list by the user's purchases: while any active purchase is a
 * subscription, only in-app products stay in the showcase. With no purchases, or none that are
 * subscriptions, the full list is kept.
 */
package com.quabemex.bbs.controller.actions.commands.payments;

import android.os.Handler;
import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.quabemex.bbs.billing.util.BBSPlayHelper;
import com.quabemex.bbs.billing.util.Inventory;
import com.quabemex.bbs.billing.util.Purchase;
import com.quabemex.bbs.billing.util.SkuDetails;
import com.quabemex.bbs.controller.actions.data.ActionData;
import com.quabemex.bbs.controller.api.methods.generic.Fabric;
import com.quabemex.bbs.controller.api.methods.generic.GenericGetMethod;
import com.quabemex.bbs.controller.api.parser.payment.ShowCaseResponse;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LoadReplyShowCaseCmd extends LoadShowcaseCmd {

    private static final String TAG = LoadReplyShowCaseCmd.class.getSimpleName();


    public LoadReplyShowCaseCmd(Handler hndl, int cmdId, ActionData actData) {
        super(hndl, cmdId, actData);
    }

    @Override
    protected GenericGetMethod<ShowCaseResponse> buildApiRequest() {
        GenericGetMethod<ShowCaseResponse> method = Fabric.getInstance().buildGetMethod("product/announce_reply_showcase",
                new TypeToken<ShowCaseResponse>() {});
        // replyId is sent only for a non-null, non-empty id. Otherwise the request goes out
        // without it. The base doAction has already returned when mInputData is null.
        if (!TextUtils.isEmpty(mInputData.getId())) {
            method.addGetParam("replyId", mInputData.getId());
        }
        return method;
    }

    /**
     * Called by the base class after SKU details load. The inventory's purchases decide the
     * filtering, and the helper is not used here.
     */
    @Override
    protected Map<String, SkuDetails> filterPlayShowcase(BBSPlayHelper helper,
                                                         Inventory inventory,
                                                         Map<String, SkuDetails> detailsMap) {

        sLogger.log(TAG, "Filter showcase with " + detailsMap.size() + " products. Check active subscriptions");

        List<Purchase> purchases = inventory.getAllPurchases();
        sLogger.log(TAG, "Purchases active now: " + purchases.size());
        // An empty purchase list returns the input map unchanged, so every product stays.
        if (purchases.size() < 1) { // there is no any active purchase
            return detailsMap;
        }

        // The loop stops at the first subscription. Its SKU is only logged, so which subscription
        // matched does not affect the result.
        boolean hasActiveSubscription = false;
        for (Purchase purchase: purchases) {
            if (purchase.itIsSubscription()) {
                hasActiveSubscription = true;
                sLogger.log(TAG, "There is a '" + purchase.getSku() + "' subscription");
                break;
            }
        }
        if (!hasActiveSubscription) {
            sLogger.log(TAG, "There is no active subscriptions");
            return detailsMap;
        }

        // Builds a new map rather than removing entries, so the caller's map is not modified.
        Map<String, SkuDetails> filtered = new HashMap<>();
        for (Map.Entry<String, SkuDetails> pair : detailsMap.entrySet()) {
            if (pair.getValue().itIsInApp()) {
                filtered.put(pair.getKey(), pair.getValue());
            }
        }

        // Counts the removed entries. For example, 5 products with 2 in-app gives a filtered size
        // of 2 and exclude 3. Every non-in-app entry is counted here, whatever its kind.
        int exclude = detailsMap.size() - filtered.size();
        sLogger.log(TAG, "Keep " + filtered.size() + " inapps inside showcase. Exclude " + exclude + " subcriptions");

        return filtered;
    }
}
