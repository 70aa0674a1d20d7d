// Stand-in for the reader SDK, which no registry serves: downloads editions into the store and removes
// them. An edition's andZipUrl (any URL that java.net.URL opens) is a zip with an entry pages.json:
// a JSON array with one object a page, {"id", "num", "type" ("normal" or "popup"), "name", "pid",
// "thumbnail"}. Popup pages become BaseReaderPages, the others ReaderPages.
package com.sollario.reader_sdk.component.downloads2.edition;

import com.sollario.reader_sdk.component.content.IContentManager;
import com.sollario.reader_sdk.component.content.PSContentManager;
import com.sollario.reader_sdk.component.object.content.BaseReaderPage;
import com.sollario.reader_sdk.component.object.content.ContentException;
import com.sollario.reader_sdk.component.object.content.ReaderEdition;
import com.sollario.reader_sdk.component.object.content.ReaderPage;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class PSEditionManager {
    public enum PSDownloadState { QUEUED, DOWNLOADING }

    private static final String PAGES_ENTRY = "pages.json";
    private final PSContentManager content;

    public PSEditionManager(PSContentManager content) {
        this.content = content;
    }

    public void get(ReaderEdition edition, IContentManager.IContentProgressListener listener) {
        String guid = edition.getEditionGuid();
        if (content.editions.containsKey(guid)) {
            listener.failed(new ContentException(ContentException.Reason.ALREADY_DOWNLOADED, guid));
            return;
        }
        List<BaseReaderPage> pages = new ArrayList<>();
        try (ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(download(edition.getZipUrl(), listener)))) {
            ZipEntry entry;
            do {
                entry = zip.getNextEntry();
            } while (entry != null && !PAGES_ENTRY.equals(entry.getName()));
            if (entry == null) {
                throw new IOException("no " + PAGES_ENTRY);
            }
            JSONArray list = new JSONArray(new String(zip.readAllBytes(), StandardCharsets.UTF_8));
            for (int i = 0; i < list.length(); i++) {
                pages.add(page(guid, list.getJSONObject(i)));
            }
        } catch (IOException | JSONException e) {
            listener.failed(new ContentException(ContentException.Reason.UNREADABLE, guid + ": " + e));
            return;
        }
        edition.setPageCount(pages.size());
        content.editions.put(guid, edition);
        for (BaseReaderPage page : pages) {
            content.pages.put(page.getPageId(), page);
        }
        listener.deliverContent(edition);
    }

    private static byte[] download(String url, IContentManager.IContentProgressListener listener) throws IOException {
        URLConnection connection = new URL(url).openConnection();
        long length = connection.getContentLengthLong();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        try (InputStream in = connection.getInputStream()) {
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
                if (length > 0) {
                    listener.progressUpdate(url, (int) (out.size() * 100 / length), PSDownloadState.DOWNLOADING);
                }
            }
        }
        return out.toByteArray();
    }

    private static BaseReaderPage page(String editionGuid, JSONObject json) throws JSONException {
        String id = json.getString("id");
        int num = json.optInt("num");
        String type = json.optString("type", "normal");
        String name = json.optString("name");
        String pid = json.optString("pid");
        if ("popup".equalsIgnoreCase(type)) {
            return new BaseReaderPage(editionGuid, id, num, type, name, pid);
        }
        return new ReaderPage(editionGuid, id, num, type, name, pid, json.optString("thumbnail"));
    }

    /** Removes a stored edition, by the id that ReaderEdition.getId() gives, with its pages. */
    public void remove(String id, IContentManager.IContentListener<ReaderEdition> listener) {
        ReaderEdition removed = content.editions.remove(id);
        if (removed == null) {
            listener.failed(new ContentException(ContentException.Reason.NOT_FOUND, id));
            return;
        }
        content.pages.values().removeIf(page -> id.equals(page.getEditionGuid()));
        listener.deliverContent(removed);
    }
}
