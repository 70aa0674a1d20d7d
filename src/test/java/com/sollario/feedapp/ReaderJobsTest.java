/*
 * Drives each channel method end to end through ReaderTestBase: Dart's side calls on the Reader
 * channel, and assertions read the replies, the SDK singleton's managers and the activities the
 * plugin starts. Most tests grant the licence first, because the reader is set up only on a true
 * verdict, and download an edition so that content and bookmarks exist. Replies arrive as a list
 * with one element per success or error, so a single reply of an empty list reads
 * List.of(List.of()).
 */
package com.sollario.feedapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Fragment;
import android.widget.TextView;

import com.sollario.feedapp.activities.FlutterPopupsReaderContainerActivity;
import com.sollario.feedapp.activities.FlutterReaderContainerActivity;
import com.sollario.feedapp.fragments.FlutterEditionReader;
import com.sollario.feedapp.metering.UserMetering;
import com.sollario.reader_sdk.ReaderManager;
import com.sollario.reader_sdk.fragment.reader.PSPopupsReader;

import io.flutter.plugin.common.MethodCall;

import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** One test for each channel method and event, called as Dart and the reader call them. */
public class ReaderJobsTest extends ReaderTestBase {
    @Test
    public void refusedKeyRepliesFalse() {
        // With no grant, ReaderManager.init always passes false to the listener, and the plugin
        // answers setApiKey with false.
        assertEquals(List.of(false), call("setApiKey", Map.of("api", "any-key")));
    }

    @Test
    public void grantedKeySetsUpTheReader() {
        assertEquals(List.of(true), grant());
        ReaderManager manager = ReaderManager.getInstance();
        // A granted verdict must register the plugin's popup container and the SDK's popups
        // reader, install FlutterEndpointManager and turn on URL masking.
        assertEquals(FlutterPopupsReaderContainerActivity.class, manager.getClassManager().getPopupClass());
        assertEquals(PSPopupsReader.class, manager.getClassManager().getPopupsClass());
        assertTrue(manager.getEndpointManager() instanceof FlutterEndpointManager);
        assertTrue(manager.getSharingManager().isUrlMasking());
    }

    @Test
    public void initRepliesEmptyList() {
        grant();
        assertEquals(List.of(List.of()), call("init", null));
    }

    @Test
    public void bookmarksListsTheBookmarkedPage() throws Exception {
        grant();
        download(edition("e1", PAGES));
        bookmark("p2");
        // Comparing maps needs the exact key set, so a key the plugin adds or drops fails here;
        // pubname comes from the edition's publication, url from p2's thumbnail and pageNum from
        // its num.
        Map<String, Object> expected = new HashMap<>();
        expected.put("editionguid", "e1");
        expected.put("pubname", "Daily");
        expected.put("pubGUID", "pub-1");
        expected.put("lastmodified", "2026-12-01T06:00");
        expected.put("isencrypted", "");
        expected.put("date", "2026-12-01");
        expected.put("name", "Edition e1");
        expected.put("url", "file:///thumbs/p2.jpg");
        expected.put("pageNum", 2);
        expected.put("pageId", "p2");
        assertEquals(List.of(List.of(expected)), call("bookmarks", null));
    }

    @Test
    public void deletebookmarkRemovesTheBookmark() throws Exception {
        grant();
        download(edition("e1", PAGES));
        bookmark("p1");
        // page is an Integer here, while ReaderRulesTest sends it as a String, so both forms must
        // be accepted.
        assertEquals(List.of(true), call("deletebookmark", Map.of("editionguid", "e1", "pageId", "p1", "page", 1, "clearAll", false)));
        assertEquals(List.of(List.of()), call("bookmarks", null));
    }

    @Test
    public void downloadsListsStoredEditions() throws Exception {
        grant();
        download(edition("e1", PAGES));
        List<Object> replies = call("downloads", null);
        Map<?, ?> edition = (Map<?, ?>) ((List<?>) replies.get(0)).get(0);
        assertEquals("e1", edition.get("editionguid"));
        assertEquals("Edition e1", edition.get("name"));
        assertEquals("pub-1", edition.get("pubGUID"));
        // The edition url is the get_image.aspx query with eid, not the pid form that
        // FlutterEndpointManager builds for pages.
        assertEquals("https://media.example/get_image.aspx?eid=e1", edition.get("url"));
    }

    @Test
    public void downloadeditionSendsQueuedProgressAndDone() throws Exception {
        grant();
        // Events come on channel Channele1. Progress events carry percent as a Double, first 0.0
        // and indeterminate, then 100.0; the final event carries an Integer 100 and the guid.
        List<MethodCall> events = download(edition("e1", PAGES));
        assertEquals("progresse1", events.get(0).method);
        assertEquals(0.0, events.get(0).<Double>argument("percent"), 0);
        assertEquals(true, events.get(0).argument("isIndeterminate"));
        assertEquals(100.0, events.get(1).<Double>argument("percent"), 0);
        assertEquals(false, events.get(1).argument("isIndeterminate"));
        assertEquals(100, (int) events.get(events.size() - 1).<Integer>argument("percent"));
        assertEquals("e1", events.get(events.size() - 1).argument("editionguid"));
    }

    @Test
    public void deletedownloadeditionRemovesTheEdition() throws Exception {
        grant();
        HashMap<String, Object> edition = edition("e1", PAGES);
        download(edition);
        // deletedownloadedition takes the same editionJson map that was downloaded.
        assertEquals(List.of(true), call("deletedownloadedition", Map.of("editionJson", edition)));
        assertEquals(List.of(List.of()), call("downloads", null));
    }

    @Test
    public void loadeditionOpensTheReaderAtThePage() throws Exception {
        grant();
        download(edition("e1", PAGES));
        HashMap<String, Object> args = loadArgs("e1", "p2", 2);
        // A non-empty urlmask replaces the sharing manager's mask.
        args.put("urlmask", "https://feed.example/{id}");
        assertEquals(true, call("loadedition", args).get(0));
        assertEquals("https://feed.example/{id}", ReaderManager.getInstance().getSharingManager().getUrlMask());
        // The plugin must have started FlutterReaderContainerActivity with FlutterEditionReader as
        // the fragment class.
        Fragment reader = openedReader(FlutterReaderContainerActivity.class);
        assertTrue(reader instanceof FlutterEditionReader);
        assertEquals("Page 2", ((TextView) reader.getView()).getText().toString());
    }

    @Test
    public void sendEventReachesDart() {
        List<MethodCall> calls = listen("Reader");
        // No grant is done here. Idling the main looper lets anything queued there be delivered
        // before the list is read.
        ReaderPluginLauncher.sendEvent("refresh", "now");
        ShadowLooper.idleMainLooper();
        assertEquals("refresh", calls.get(0).method);
        assertEquals("now", calls.get(0).arguments);
    }

    @Test
    public void meteringWithholdsPageAboveTheLimit() throws Exception {
        grant();
        download(edition("e1", PAGES));
        List<MethodCall> events = listen("Reader");
        // The page is the String "2" and the limit is 1, so 2 > 1 and the page is withheld.
        HashMap<String, Object> args = loadArgs("e1", "", "2");
        args.put("hasMetering", true);
        args.put("metering", "{\"plan\":\"free\"}");
        args.put("maxPages", 1);
        args.put("meteringEnabled", true);
        call("loadedition", args);
        Fragment reader = openedReader(FlutterReaderContainerActivity.class);
        // Idles after the reader is built, so a metering event sent from onCreateView is delivered
        // before the checks.
        ShadowLooper.idleMainLooper();
        assertEquals("", ((TextView) reader.getView()).getText().toString());
        assertTrue(UserMetering.metered);
        assertEquals("metering", events.get(0).method);
        assertEquals(Map.of("plan", "free"), events.get(0).arguments);
    }
}
