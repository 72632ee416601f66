package bbs.stub;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Map;

import bbs.stub.ApiServer.ApiError;
import bbs.stub.ApiServer.Req;

/**
 * The product paths of the API server stand-in (see ApiServer): showcases, developer payloads,
 * purchases and restores (VIP time for an announce, paid reply time for an installation), and the
 * paid reply time left.
 */
class Payments {

    private final State mState;

    Payments(ApiServer server) {
        mState = server.state;
    }

    /** "vip" or "reply": its Play skus with their prices (products.json) and its SMS items. */
    JsonObject showcase(String kind) {
        JsonObject data = mState.showcases.getAsJsonObject(kind);
        JsonObject play = new JsonObject();
        for (String sku : data.getAsJsonObject("play").keySet()) {
            JsonObject item = new JsonObject();
            item.addProperty("product_id", sku);
            JsonObject product = mState.products.get(sku);
            item.addProperty("price", product == null ? 0 : product.get("priceMicros").getAsLong() / 1e6);
            play.add(sku, item);
        }
        JsonObject showcase = new JsonObject();
        showcase.add("play", play);
        showcase.add("messages", data.getAsJsonObject("messages").deepCopy());
        JsonObject o = new JsonObject();
        o.add("showcase", showcase);
        return o;
    }

    JsonObject developerPayload(Req r) {
        String sku = r.b("productId");
        if (kind(sku) == null) throw ApiServer.unknown("Purchase", "This product is not on sale.");
        State.Payload p = new State.Payload();
        p.id = "dp-" + mState.nextSerial.getAndIncrement() + "-" + ApiServer.secret(6);
        p.productId = sku;
        p.goodId = r.b("goodId");
        p.installationId = r.b("installationId");
        mState.payloads.put(p.id, p);
        JsonObject o = new JsonObject();
        o.addProperty("developerPayloadId", p.id);
        return o;
    }

    /**
     * A purchase counts only with a payload id the server issued for the same known sku. A new
     * purchase token extends the VIP time of the payload's announce or the paid reply time of the
     * installation; a token seen before is accepted again without granting more. A restore of a
     * reply subscription makes the installation paid for at least one more period from now.
     */
    JsonObject purchase(Req r, boolean restore) {
        String sku = r.b("productId");
        JsonElement e = r.body.get("externalTransactionParams");
        JsonObject params = e != null && e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
        State.Payload p = mState.payloads.get(Forms.str(params.get("developerPayloadId")));
        String kind = kind(sku);
        if (p == null || kind == null || !sku.equals(p.productId)) {
            throw ignored("This purchase was not made through this app.");
        }
        String purchaseToken = Forms.str(params.get("purchaseToken"));
        boolean fresh = purchaseToken.isEmpty() || !mState.purchaseTokens.contains(purchaseToken);
        long seconds = mState.showcases.getAsJsonObject(kind).getAsJsonObject("play")
                .getAsJsonObject(sku).get("seconds").getAsLong();
        long now = State.now();

        if (kind.equals("vip")) {
            State.Announce a = null;
            try {
                a = mState.announces.get(Integer.parseInt(p.goodId));
            } catch (RuntimeException ignoredId) {
                // not an announce id
            }
            if (a == null) throw ignored("The announce of this purchase does not exist any more.");
            if (fresh) {
                a.vipUntil = Math.max(now, a.vipUntil) + seconds;
                a.vipPeriod = (int) seconds;
            }
        } else {
            String installationId = r.b("installationId") != null ? r.b("installationId") : p.installationId;
            if (installationId == null) throw ignored("The purchase names no installation.");
            State.Installation inst = mState.installation(installationId);
            if (restore) {
                inst.paidReplyUntil = Math.max(inst.paidReplyUntil, now + seconds);
            } else if (fresh) {
                inst.paidReplyUntil = Math.max(now, inst.paidReplyUntil) + seconds;
            }
            try {
                State.Reply reply = mState.replies.get(Integer.parseInt(p.goodId));
                if (reply != null) reply.paid = true;
            } catch (RuntimeException ignoredId) {
                // the payload names no reply
            }
        }
        if (!purchaseToken.isEmpty()) mState.purchaseTokens.add(purchaseToken);
        p.used = true;
        return ApiServer.message("Purchase accepted");
    }

    JsonObject leftTime(Req r) {
        String id = r.param("installationId");
        State.Installation inst = id == null ? null : mState.installations.get(id);
        JsonObject o = new JsonObject();
        o.addProperty("leftTime", inst == null ? 0 : Math.max(0, inst.paidReplyUntil - State.now()));
        return o;
    }

    /** "vip" or "reply" for a sku of a showcase that products.json also knows (when it exists). */
    private String kind(String sku) {
        if (sku == null || (!mState.products.isEmpty() && !mState.products.containsKey(sku))) return null;
        for (Map.Entry<String, JsonElement> k : mState.showcases.entrySet()) {
            if (k.getValue().getAsJsonObject().getAsJsonObject("play").has(sku)) return k.getKey();
        }
        return null;
    }

    private static ApiError ignored(String message) {
        return new ApiError("PurchaseIgnoredByApi", 70, "Purchase not accepted", message);
    }
}
