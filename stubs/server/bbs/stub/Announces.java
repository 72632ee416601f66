package bbs.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.time.LocalDate;
import java.time.Period;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

import bbs.stub.ApiServer.ApiError;
import bbs.stub.ApiServer.Req;

/**
 * The announce paths of the API server stand-in (see ApiServer): forms, feed, add, edit, delete,
 * confirm, reply and complaints.
 */
class Announces {

    private static final Pattern EMAIL = Pattern.compile("^[^@\\s]+@[^@\\s]+\\.[^@\\s]+$");

    private final ApiServer mServer;
    private final State mState;

    Announces(ApiServer server) {
        mServer = server;
        mState = server.state;
    }

    // ------------------------------------------------------------------
    // JSON
    // ------------------------------------------------------------------

    JsonObject json(State.Announce a) {
        long now = State.now();
        JsonObject form = mState.forms.getAsJsonObject("add");
        JsonObject o = new JsonObject();
        o.addProperty("id", a.id);
        o.addProperty("text", a.text);
        o.addProperty("age", a.age);
        o.addProperty("gender", "1".equals(a.iAm) ? "m" : "f");
        JsonObject location = new JsonObject();
        String country = mState.geoParents.get(a.location);
        location.addProperty("country_id", country != null ? country : a.location);
        location.addProperty("name", mState.geoNames.getOrDefault(a.location, ""));
        o.add("location", location);
        o.addProperty("category_id", a.target);
        o.addProperty("categoryName", Forms.variantName(form, "target", a.target));
        o.addProperty("status", a.status);
        o.addProperty("created", a.created);
        o.addProperty("is_vip_now", a.vipUntil > now);
        o.addProperty("vip_period", a.vipPeriod);
        o.addProperty("vip_period_till_ads_is_vip", Math.max(0, a.vipUntil - now));
        o.addProperty("reply_is_paid", a.replyIsPaid);
        o.addProperty("period_during_answer_is_paid", a.paidAnswerPeriod);
        o.addProperty("time_left_for_payment_answer",
                a.replyIsPaid ? Math.max(0, a.created + a.paidAnswerPeriod - now) : 0);
        o.addProperty("iAm", toInt(a.iAm));
        o.addProperty("lookFor", toInt(a.lookFor));
        o.addProperty("target", toInt(a.target));
        o.addProperty("iAmName", Forms.variantName(form, "iAm", a.iAm));
        o.addProperty("lookForName", Forms.variantName(form, "lookFor", a.lookFor));
        o.addProperty("targetName", Forms.variantName(form, "target", a.target));
        return o;
    }

    private static int toInt(String s) {
        try {
            return Integer.parseInt(s);
        } catch (RuntimeException e) {
            return 0;
        }
    }

    private JsonObject form(String name) {
        return mState.forms.getAsJsonObject(name).deepCopy();
    }

    // ------------------------------------------------------------------
    // Search form and feed
    // ------------------------------------------------------------------

    JsonObject searchForm() {
        JsonObject o = new JsonObject();
        o.add("formBuilder", form("search"));
        return o;
    }

    /**
     * Published announces written by whom the searcher looks for: announce iAm = searched lookFor
     * and announce lookFor = searched iAm, the same target, the age in range, the location (a
     * country also matches its cities; "0" is anywhere) and, with allLang=false, the request's
     * language. VIP first, then newest first; paged by offset and limit.
     */
    JsonObject feed(Req r) {
        JsonObject values = new JsonObject();
        JsonElement sf = r.body.get("search_form");
        if (sf != null && sf.isJsonObject()) {
            for (Map.Entry<String, JsonElement> block : sf.getAsJsonObject().entrySet()) {
                if (!block.getValue().isJsonObject()) continue;
                for (Map.Entry<String, JsonElement> v : block.getValue().getAsJsonObject().entrySet()) {
                    values.add(v.getKey(), v.getValue());
                }
            }
        }
        String iAm = Forms.str(values.get("iAm"));
        String lookFor = Forms.str(values.get("lookFor"));
        String target = Forms.str(values.get("target"));
        String location = Forms.str(values.get("location"));
        int[] age = range(values.get("age"));
        boolean allLang = !"false".equalsIgnoreCase(r.q("allLang"));
        String lang = r.lang();
        long now = State.now();

        List<State.Announce> matched = new ArrayList<>();
        for (State.Announce a : mState.announceList()) {
            if (a.status != 2) continue;
            if (!lookFor.isEmpty() && !lookFor.equals(a.iAm)) continue;
            if (!iAm.isEmpty() && !iAm.equals(a.lookFor)) continue;
            if (!target.isEmpty() && !target.equals(a.target)) continue;
            if (age != null && (a.age < age[0] || a.age > age[1])) continue;
            if (!location.isEmpty() && !location.equals("0") && !location.equals(a.location)
                    && !location.equals(mState.geoParents.get(a.location))) continue;
            if (!allLang && lang != null && !lang.equals(a.lang)) continue;
            matched.add(a);
        }
        matched.sort((x, y) -> {
            boolean vx = x.vipUntil > now;
            boolean vy = y.vipUntil > now;
            if (vx != vy) return vx ? -1 : 1;
            if (x.created != y.created) return Long.compare(y.created, x.created);
            return Integer.compare(y.id, x.id);
        });

        int offset = Math.max(0, intParam(r, "offset", 0));
        int limit = Math.max(0, intParam(r, "limit", 10));
        JsonObject sent = new JsonObject();
        sent.add("search", values);
        sent.addProperty("offset", offset);
        mState.searches.add(sent);
        JsonArray items = new JsonArray();
        for (int i = offset; i < matched.size() && i < offset + limit; i++) items.add(json(matched.get(i)));
        JsonObject announces = new JsonObject();
        announces.addProperty("count", matched.size());
        announces.add("items", items);
        JsonObject o = new JsonObject();
        o.add("announces", announces);
        return o;
    }

    private static int intParam(Req r, String key, int def) {
        try {
            String v = r.param(key);
            return v == null ? def : Integer.parseInt(v);
        } catch (NumberFormatException e) {
            return def;
        }
    }

    /** [from,to] from an array or a string "[from,to]"; null when absent or unreadable. */
    private static int[] range(JsonElement v) {
        try {
            if (v != null && v.isJsonPrimitive()) v = JsonParser.parseString(v.getAsString());
            if (v == null || !v.isJsonArray() || v.getAsJsonArray().size() < 2) return null;
            return new int[]{v.getAsJsonArray().get(0).getAsInt(), v.getAsJsonArray().get(1).getAsInt()};
        } catch (RuntimeException e) {
            return null;
        }
    }

    // ------------------------------------------------------------------
    // Add, edit, delete, get, confirm
    // ------------------------------------------------------------------

    JsonObject addForm() {
        JsonObject form = form("add");
        for (JsonElement f : Forms.fields(form)) {
            JsonObject field = f.getAsJsonObject();
            if (field.get("inputType").getAsString().equalsIgnoreCase("calendar")
                    && Forms.str(field.get("endDate")).isEmpty()) {
                field.addProperty("endDate", LocalDate.now().minusYears(18).toString());
            }
        }
        return form;
    }

    JsonObject add(Req r, State.Session s) {
        long now = State.now();
        if (s.lastAnnounceAt > 0 && now - s.lastAnnounceAt < mState.captchaIntervalSeconds
                && !r.hasCookie("mmbTracker")) {
            throw new ApiError("CaptchaRequired", 12, "Are you a robot?",
                    "You have just posted an announce. Please pass the picture check, then send it again.");
        }
        JsonObject fb = addForm();
        JsonObject values = block(r, fb);
        Forms.fill(fb, values, mState);
        if (!validate(fb, values)) {
            JsonObject o = new JsonObject();
            o.add("formBuilder", fb);
            return o;
        }

        State.Announce a = new State.Announce();
        a.id = mState.nextAnnounceId.getAndIncrement();
        a.password = Forms.str(values.get("password"));
        a.text = Forms.str(values.get("text")).trim();
        a.email = Forms.str(values.get("email")).trim();
        a.iAm = Forms.str(values.get("iAm"));
        a.lookFor = Forms.str(values.get("lookFor"));
        a.target = Forms.str(values.get("target"));
        a.birthday = Forms.str(values.get("birthday"));
        a.age = age(a.birthday);
        a.location = Forms.str(values.get("location"));
        if (!mState.geoNames.containsKey(a.location)) {
            a.location = Forms.str(Forms.field(mState.forms.getAsJsonObject("add"), "location").get("value"));
        }
        a.lang = r.lang() != null ? r.lang() : "en";
        a.makeVip = Boolean.parseBoolean(Forms.str(values.get("make_vip")));
        a.status = banned(a.text) ? 3 : 0;
        a.token = ApiServer.secret(8);
        a.created = now;
        a.ownerSid = s.sid;
        mState.announces.put(a.id, a);
        s.lastAnnounceAt = now;
        if (mServer.verbose) {
            System.out.println("[api] announce " + a.id + " created, status " + a.status
                    + "; confirm link: https://bulletinboard.example/bbs?id=" + a.id + "&token=" + a.token + "&action=confirm");
        }

        JsonObject o = new JsonObject();
        o.add("announce", json(a));
        o.add("tips", a.status == 3
                ? ApiServer.tips("Announce rejected", "Your announce breaks the rules of the board and was rejected. You can edit it and send it again.")
                : ApiServer.tips("Announce sent", "We have sent a link to " + a.email + ". Open it to publish your announce."));
        return o;
    }

    JsonObject editForm(Req r) {
        State.Announce a = own(r);
        JsonObject fb = form("edit");
        JsonObject values = new JsonObject();
        values.addProperty("text", a.text);
        values.addProperty("make_vip", a.makeVip);
        Forms.fill(fb, values, mState);
        JsonObject o = new JsonObject();
        o.add("announce", json(a));
        o.add("formBuilder", fb);
        return o;
    }

    JsonObject edit(Req r) {
        State.Announce a = own(r);
        JsonObject fb = form("edit");
        JsonObject values = block(r, fb);
        Forms.fill(fb, values, mState);
        if (!validate(fb, values)) {
            JsonObject o = new JsonObject();
            o.add("formBuilder", fb);
            return o;
        }
        a.text = Forms.str(values.get("text")).trim();
        if (values.has("make_vip")) a.makeVip = Boolean.parseBoolean(Forms.str(values.get("make_vip")));
        if (banned(a.text)) {
            a.status = 3;
        } else if (a.status == 3) {
            a.status = a.confirmed ? 2 : 0;
        }
        JsonObject o = ApiServer.message("Your changes are saved.");
        o.add("tips", a.status == 3
                ? ApiServer.tips("Announce rejected", "Your announce still breaks the rules of the board.")
                : ApiServer.tips("Changes saved", "Your announce has been updated."));
        o.add("announce", json(a));
        return o;
    }

    JsonObject delete(Req r) {
        State.Announce a = own(r);
        mState.announces.remove(a.id);
        return ApiServer.message("Your announce has been deleted.");
    }

    JsonObject get(Req r) {
        JsonObject o = new JsonObject();
        o.add("announce", json(own(r)));
        return o;
    }

    JsonObject confirm(Req r) {
        State.Announce a = find(r.param("id"));
        String token = r.param("token");
        if (a.token == null || !a.token.equals(token)) {
            throw ApiServer.unknown("Confirmation failed", "This confirmation link is not valid.");
        }
        a.confirmed = true;
        if (a.status == 0) a.status = 2;
        JsonObject o = ApiServer.message("Announce confirmed");
        o.add("tips", a.status == 2
                ? ApiServer.tips("Announce confirmed", "Thank you. Your announce is now published.")
                : ApiServer.tips("E-mail confirmed", "Thank you. Your e-mail address is confirmed."));
        return o;
    }

    // ------------------------------------------------------------------
    // Reply and complaints
    // ------------------------------------------------------------------

    JsonObject replyForm(Req r) {
        State.Announce a = find(r.param("id"));
        JsonObject o = new JsonObject();
        o.add("formBuilder", form("reply"));
        o.add("announce", json(a));
        o.addProperty("requiresPayment", a.replyIsPaid);
        return o;
    }

    JsonObject reply(Req r, State.Session s) {
        State.Announce a = find(r.param("id"));
        JsonObject fb = form("reply");
        JsonObject values = block(r, fb);
        Forms.fill(fb, values, mState);
        String text = Forms.str(values.get("text")).trim();
        if (text.isEmpty() || text.length() > mState.maxTextLength) {
            Forms.setError(fb, "text", text.isEmpty() ? "Please write a message."
                    : "The message is too long (at most " + mState.maxTextLength + " characters).");
            JsonObject o = new JsonObject();
            o.add("formBuilder", fb);
            return o;
        }
        State.Reply reply = new State.Reply();
        reply.id = mState.nextReplyId.getAndIncrement();
        reply.announceId = a.id;
        reply.text = text;
        reply.installationId = r.param("installationId");
        reply.sid = s.sid;
        State.Installation inst = reply.installationId == null ? null : mState.installations.get(reply.installationId);
        reply.needPay = a.replyIsPaid && (inst == null || inst.paidReplyUntil <= State.now());
        mState.replies.put(reply.id, reply);

        JsonObject tips = reply.needPay
                ? ApiServer.tips("Payment needed", "Replies to this announce are paid. Pay to deliver your message.")
                : ApiServer.tips("Message sent", "Your message has been sent to the author.");
        JsonObject params = new JsonObject();
        params.addProperty("newReplyId", reply.id);
        params.addProperty("need_pay", reply.needPay);
        tips.add("params", params);
        JsonObject o = new JsonObject();
        o.add("tips", tips);
        return o;
    }

    JsonObject complaintCauses(String id) {
        find(id);
        JsonObject o = new JsonObject();
        o.add("causes", mState.complaintCauses.deepCopy());
        return o;
    }

    JsonObject complaint(Req r, State.Session s, String id) {
        State.Announce a = find(id);
        String cause = r.param("complaintCause");
        boolean known = false;
        for (JsonElement c : mState.complaintCauses) {
            known |= Forms.str(c.getAsJsonObject().get("causeId")).equals(cause);
        }
        if (!known) throw ApiServer.unknown("Complaint", "Please choose a reason for your complaint.");
        State.Complaint c = new State.Complaint();
        c.announceId = a.id;
        c.causeId = cause;
        c.sid = s.sid;
        mState.complaints.add(c);
        return ApiServer.message("Thank you. We will check this announce.");
    }

    // ------------------------------------------------------------------
    // Helpers
    // ------------------------------------------------------------------

    /** The posted block of a form: body["<blocks[0].field>"], or {} when absent. */
    private static JsonObject block(Req r, JsonObject form) {
        JsonElement e = r.body.get(Forms.firstBlock(form).get("field").getAsString());
        return e != null && e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
    }

    /** Puts "error" on bad text, email and target fields (those the form has); true when none. */
    private boolean validate(JsonObject form, JsonObject values) {
        boolean ok = true;
        if (Forms.field(form, "text") != null) {
            String text = Forms.str(values.get("text")).trim();
            if (text.isEmpty()) {
                Forms.setError(form, "text", "Please write the text of your announce.");
                ok = false;
            } else if (text.length() > mState.maxTextLength) {
                Forms.setError(form, "text", "The text is too long (at most " + mState.maxTextLength + " characters).");
                ok = false;
            }
        }
        if (Forms.field(form, "email") != null && !EMAIL.matcher(Forms.str(values.get("email")).trim()).matches()) {
            Forms.setError(form, "email", "Please enter a valid e-mail address.");
            ok = false;
        }
        if (Forms.field(form, "target") != null) {
            String target = Forms.str(values.get("target"));
            Set<String> allowed = Forms.targetsFor(form, Forms.str(values.get("iAm")), Forms.str(values.get("lookFor")));
            if (allowed == null) {
                Forms.setError(form, "target", "No purpose fits this choice of \"I am\" and \"Looking for\".");
                ok = false;
            } else if (!allowed.contains(target)) {
                Forms.setError(form, "target", "Please choose a purpose.");
                ok = false;
            }
        }
        return ok;
    }

    private boolean banned(String text) {
        for (String word : mState.bannedWords) {
            if (Pattern.compile("\\b" + Pattern.quote(word), Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE)
                    .matcher(text).find()) {
                return true;
            }
        }
        return false;
    }

    private static int age(String birthday) {
        try {
            return Period.between(LocalDate.parse(birthday), LocalDate.now()).getYears();
        } catch (RuntimeException e) {
            return 18;
        }
    }

    private State.Announce find(String id) {
        State.Announce a = null;
        try {
            a = id == null ? null : mState.announces.get(Integer.parseInt(id));
        } catch (NumberFormatException ignored) {
            // not an id the server gave
        }
        if (a == null) throw ApiServer.notExist();
        return a;
    }

    /** The announce of the request's id, if its password matches. */
    private State.Announce own(Req r) {
        State.Announce a = find(r.param("id"));
        if (!a.password.equals(r.param("password") == null ? "" : r.param("password"))) {
            throw ApiServer.permissionDenied();
        }
        return a;
    }
}
