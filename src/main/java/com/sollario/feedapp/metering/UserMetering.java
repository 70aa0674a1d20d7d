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
    public static HashMap<String, Object> hashMap = new HashMap<>();
    /** True once a page has been withheld. */
    public static boolean myMeteringBoolean;

    public static void setHashMap(String metering) {
        hashMap = new HashMap<>();
        try {
            JSONObject json = new JSONObject(metering);
            for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
                String key = keys.next();
                hashMap.put(key, json.get(key));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static void setMyMeteringBoolean(boolean metered) {
        myMeteringBoolean = metered;
    }
}
