// Stand-in for Minecraft 1.20.1's net.minecraft.util.GsonHelper: only what MelvaDex calls.
package net.minecraft.util;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSyntaxException;

/**
 * Typed reads of a JSON object's members. A member of the wrong kind throws JsonSyntaxException; the forms
 * with a default give it when the member is missing, the others throw.
 */
public final class GsonHelper {
    private GsonHelper() {
    }

    /** getAsString(object, key): required; a number or boolean is read as its text. */
    public static String m_13906_(JsonObject obj, String key) {
        if (!obj.has(key)) throw missing(key, "a string");
        return string(obj.get(key), key);
    }

    /** getAsString(object, key, default) */
    public static String m_13851_(JsonObject obj, String key, String fallback) {
        return obj.has(key) ? string(obj.get(key), key) : fallback;
    }

    /** getAsInt(object, key, default) */
    public static int m_13824_(JsonObject obj, String key, int fallback) {
        return obj.has(key) ? number(obj.get(key), key, "an Int").getAsInt() : fallback;
    }

    /** getAsLong(object, key, default) */
    public static long m_13828_(JsonObject obj, String key, long fallback) {
        return obj.has(key) ? number(obj.get(key), key, "a Long").getAsLong() : fallback;
    }

    /** getAsFloat(object, key, default) */
    public static float m_13820_(JsonObject obj, String key, float fallback) {
        return obj.has(key) ? number(obj.get(key), key, "a Float").getAsFloat() : fallback;
    }

    /** getAsBoolean(object, key, default): any primitive is read as a boolean ("true" is true). */
    public static boolean m_13855_(JsonObject obj, String key, boolean fallback) {
        if (!obj.has(key)) return fallback;
        JsonElement e = obj.get(key);
        if (!e.isJsonPrimitive()) throw wrong(key, "a Boolean", e);
        return e.getAsBoolean();
    }

    /** getAsJsonObject(object, key): required. */
    public static JsonObject m_13930_(JsonObject obj, String key) {
        if (!obj.has(key)) throw missing(key, "a JsonObject");
        JsonElement e = obj.get(key);
        if (!e.isJsonObject()) throw wrong(key, "a JsonObject", e);
        return e.getAsJsonObject();
    }

    /** getAsJsonArray(object, key): required. */
    public static JsonArray m_13933_(JsonObject obj, String key) {
        if (!obj.has(key)) throw missing(key, "a JsonArray");
        JsonElement e = obj.get(key);
        if (!e.isJsonArray()) throw wrong(key, "a JsonArray", e);
        return e.getAsJsonArray();
    }

    private static String string(JsonElement e, String key) {
        if (!e.isJsonPrimitive()) throw wrong(key, "a string", e);
        return e.getAsString();
    }

    private static JsonPrimitive number(JsonElement e, String key, String what) {
        if (!e.isJsonPrimitive() || !e.getAsJsonPrimitive().isNumber()) throw wrong(key, what, e);
        return e.getAsJsonPrimitive();
    }

    private static JsonSyntaxException missing(String key, String what) {
        return new JsonSyntaxException("Missing " + key + ", expected to find " + what);
    }

    private static JsonSyntaxException wrong(String key, String what, JsonElement e) {
        String kind = e.isJsonNull() ? "null" : e.isJsonArray() ? "an array" : e.isJsonObject() ? "an object"
                : "a " + e.getAsJsonPrimitive().toString();
        return new JsonSyntaxException("Expected " + key + " to be " + what + ", was " + kind);
    }
}
