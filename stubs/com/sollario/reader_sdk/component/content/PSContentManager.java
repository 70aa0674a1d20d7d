// Stand-in for the reader SDK, which no registry serves: the in-memory store of downloaded editions
// and their pages, which PSEditionManager fills, and the config reader. A config is a JSON object
// (see PSConfig), read from a URL or from the app's assets.
package com.sollario.reader_sdk.component.content;

import android.content.Context;
import android.net.Uri;

import com.sollario.reader_sdk.component.object.config.PSConfig;
import com.sollario.reader_sdk.component.object.content.BaseReaderPage;
import com.sollario.reader_sdk.component.object.content.ContentException;
import com.sollario.reader_sdk.component.object.content.ReaderEdition;
import com.sollario.utilities.Listeners;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class PSContentManager implements IContentManager {
    private static final String ASSET_PREFIX = "file:///android_asset/";

    /** Downloaded editions by GUID. */
    public final Map<String, ReaderEdition> editions = new LinkedHashMap<>();
    /** The downloaded editions' pages by page id. */
    public final Map<String, BaseReaderPage> pages = new LinkedHashMap<>();
    private final Map<String, byte[]> cachedResources = new HashMap<>();
    private final Context context;

    public PSContentManager(Context context) {
        this.context = context;
    }

    @Override
    public void getEdition(String editionGuid, IContentListener<ReaderEdition> listener) {
        deliverOrFail(editions.get(editionGuid), editionGuid, listener);
    }

    @Override
    public void getPageFromDb(String pageId, IContentListener<BaseReaderPage> listener) {
        deliverOrFail(pages.get(pageId), pageId, listener);
    }

    private static <T> void deliverOrFail(T content, String id, IContentListener<T> listener) {
        if (content == null) {
            listener.failed(new ContentException(ContentException.Reason.NOT_FOUND, id));
        } else {
            listener.deliverContent(content);
        }
    }

    @Override
    public void getEditionListFromDb(boolean downloadedOnly, IContentListListener<List<ReaderEdition>> listener) {
        listener.deliverContent(new ArrayList<>(editions.values()));
    }

    @Override
    public void getConfig(Uri url, IContentListener<PSConfig> listener) {
        getConfig(url.toString(), listener);
    }

    @Override
    public void getConfig(String url, IContentListener<PSConfig> listener) {
        PSConfig config;
        try (InputStream in = url.startsWith(ASSET_PREFIX)
                ? context.getAssets().open(url.substring(ASSET_PREFIX.length())) : new URL(url).openStream()) {
            config = new PSConfig(new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)));
        } catch (IOException | JSONException e) {
            listener.failed(new ContentException(ContentException.Reason.UNREADABLE, url + ": " + e));
            return;
        }
        listener.deliverContent(config);
    }

    @Override
    public void getConfig(IContentListener<PSConfig> listener) {
        listener.deliverContent(new PSConfig(new JSONObject()));
    }

    @Override
    public void cacheConfigResources(PSConfig config, Listeners.CompleteFailedListener listener) {
        for (String url : config.resources) {
            try (InputStream in = new URL(url).openStream()) {
                cachedResources.put(url, in.readAllBytes());
            } catch (IOException e) {
                listener.failed();
                return;
            }
        }
        listener.complete();
    }
}
