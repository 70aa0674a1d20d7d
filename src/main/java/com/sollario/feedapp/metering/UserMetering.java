/*
 * Static, process-wide metering state: the fields are written before a reader opens and read by
 * FlutterEditionReader when it builds its view, which also sets metered and sends the metering map
 * to Dart.
 */
package com.sollario.feedapp.metering;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;

/**
 * The metering state that loadedition sets. With metering on and enabled, pages above
 * maxPageCount are withheld.
 */
public class UserMetering {
    public static boolean hasMetering;
    public static int maxPageCount;
    public static boolean meteringEnabled;
    /** The metering argument, a JSON object, as a map. */
    public static HashMap<String, Object> metering = new HashMap<>();
    /** True once a page has been withheld. */
    public static boolean metered;

    public static void setMetering(String json) {
        // A fresh map is made before parsing, so malformed JSON leaves metering empty instead of
        // keeping earlier rules; {"plan":"free"} gives one entry, plan mapped to free.
        metering = new HashMap<>();
        try {
            JSONObject rules = new JSONObject(json);
            for (Iterator<String> keys = rules.keys(); keys.hasNext(); ) {
                String key = keys.next();
                metering.put(key, rules.get(key));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static void setMetered(boolean pageWithheld) {
        metered = pageWithheld;
    }
}
