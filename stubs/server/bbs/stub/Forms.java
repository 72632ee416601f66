package bbs.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.HashSet;
import java.util.Set;

/**
 * FormBuilder JSON helpers for the API server stand-in (see ApiServer): copies of the forms in
 * forms.json, filled with posted or stored values, with errors on bad fields.
 */
class Forms {

    private Forms() { }

    /** The fields of the first block, as the add, edit and reply posts send only that block. */
    static JsonArray fields(JsonObject form) {
        return firstBlock(form).getAsJsonArray("fields");
    }

    static JsonObject firstBlock(JsonObject form) {
        return form.getAsJsonArray("blocks").get(0).getAsJsonObject();
    }

    static JsonObject field(JsonObject form, String name) {
        for (JsonElement b : form.getAsJsonArray("blocks")) {
            for (JsonElement f : b.getAsJsonObject().getAsJsonArray("fields")) {
                if (f.getAsJsonObject().get("field").getAsString().equals(name)) return f.getAsJsonObject();
            }
        }
        return null;
    }

    static void setError(JsonObject form, String name, String error) {
        JsonObject f = field(form, name);
        if (f != null) f.addProperty("error", error);
    }

    /**
     * Puts posted (or stored) values into a form copy: text-like fields get the value, selectors
     * mark the posted keys selected, a geo key not among the variants is added as the user's own,
     * a mapped field selects within the case of the posted iAm and lookFor.
     */
    static void fill(JsonObject form, JsonObject values, State state) {
        for (JsonElement b : form.getAsJsonArray("blocks")) {
            for (JsonElement fe : b.getAsJsonObject().getAsJsonArray("fields")) {
                JsonObject f = fe.getAsJsonObject();
                String name = f.get("field").getAsString();
                JsonElement v = values.get(name);
                if (v == null || v.isJsonNull()) continue;
                String type = f.get("inputType").getAsString().toLowerCase();
                switch (type) {
                    case "singleselect":
                    case "multiselect":
                    case "singleselectwithparent":
                    case "geoselect":
                    case "mappedsingleselect": {
                        Set<String> keys = keys(v);
                        JsonArray variants = f.getAsJsonArray("variants");
                        boolean found = select(variants, keys);
                        if (type.equals("geoselect") && !found && keys.size() == 1) {
                            String key = keys.iterator().next();
                            if (state.geoNames.containsKey(key)) {
                                JsonObject own = new JsonObject();
                                own.addProperty("key", key);
                                own.addProperty("name", state.geoNames.get(key));
                                own.addProperty("selected", true);
                                own.addProperty("isFromUser", true);
                                variants.add(own);
                            }
                        }
                        if (type.equals("mappedsingleselect") && f.has("maps")) {
                            String one = str(values.get(f.get("targetFieldOne").getAsString()));
                            String two = str(values.get(f.get("targetFieldTwo").getAsString()));
                            for (JsonElement c : f.getAsJsonArray("maps")) {
                                JsonObject cas = c.getAsJsonObject();
                                boolean active = str(cas.get(f.get("targetFieldOne").getAsString())).equals(one)
                                        && str(cas.get(f.get("targetFieldTwo").getAsString())).equals(two);
                                select(cas.getAsJsonArray("targets"), active ? keys : new HashSet<>());
                            }
                        }
                        f.addProperty("value", keys.size() == 1 ? keys.iterator().next() : "");
                        break;
                    }
                    default:
                        f.addProperty("value", str(v));
                }
            }
        }
    }

    /** A posted value as a string: "" for null, the text of a primitive, else its JSON. */
    static String str(JsonElement v) {
        if (v == null || v.isJsonNull()) return "";
        if (v.isJsonPrimitive()) return v.getAsString();
        return v.toString();
    }

    private static Set<String> keys(JsonElement v) {
        Set<String> keys = new HashSet<>();
        if (v.isJsonArray()) {
            for (JsonElement e : v.getAsJsonArray()) keys.add(str(e));
        } else if (!str(v).isEmpty()) {
            keys.add(str(v));
        }
        return keys;
    }

    private static boolean select(JsonArray variants, Set<String> keys) {
        boolean found = false;
        if (variants == null) return false;
        for (JsonElement e : variants) {
            JsonObject variant = e.getAsJsonObject();
            boolean on = keys.contains(variant.get("key").getAsString());
            variant.add("selected", new JsonPrimitive(on));
            found |= on;
        }
        return found;
    }

    /** The name of a variant key in a field of a form (for a mapped field, looked up in its cases too). */
    static String variantName(JsonObject form, String fieldName, String key) {
        JsonObject f = field(form, fieldName);
        if (f == null || key == null) return "";
        String name = findName(f.getAsJsonArray("variants"), key);
        if (name == null && f.has("maps")) {
            for (JsonElement c : f.getAsJsonArray("maps")) {
                name = findName(c.getAsJsonObject().getAsJsonArray("targets"), key);
                if (name != null) break;
            }
        }
        return name == null ? "" : name;
    }

    /** The target keys the form maps to an iAm and lookFor pair; null when the pair has no case. */
    static Set<String> targetsFor(JsonObject form, String iAm, String lookFor) {
        JsonObject f = field(form, "target");
        if (f == null || !f.has("maps")) return null;
        for (JsonElement c : f.getAsJsonArray("maps")) {
            JsonObject cas = c.getAsJsonObject();
            if (str(cas.get("iAm")).equals(iAm) && str(cas.get("lookFor")).equals(lookFor)) {
                Set<String> keys = new HashSet<>();
                for (JsonElement t : cas.getAsJsonArray("targets")) keys.add(str(t.getAsJsonObject().get("key")));
                return keys;
            }
        }
        return null;
    }

    private static String findName(JsonArray variants, String key) {
        if (variants == null) return null;
        for (JsonElement e : variants) {
            if (str(e.getAsJsonObject().get("key")).equals(key)) return str(e.getAsJsonObject().get("name"));
        }
        return null;
    }
}
