// Stand-in for the reader SDK, which no registry serves: a reader config, read from JSON. Its
// "resources" array lists the URLs that cacheConfigResources fetches.
package com.sollario.reader_sdk.component.object.config;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class PSConfig {
    public final List<String> resources = new ArrayList<>();

    public PSConfig(JSONObject json) {
        JSONArray list = json.optJSONArray("resources");
        for (int i = 0; list != null && i < list.length(); i++) {
            resources.add(list.optString(i));
        }
    }
}
