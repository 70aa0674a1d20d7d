/*
 * Pins down the edge rules behind the channel methods. These cover how bookmarks are built and
 * filtered, which bookmarks deletebookmark matches, and how downloads end on success, on repeat,
 * on failure or with no guid. They also cover how loadedition picks the reader, the navbar modes,
 * the URL mask and the metering outcome. Some tests reach into the SDK singleton directly, editing
 * PSContentManager's editions map or reading the config manager, to set up states Dart cannot
 * reach. Where no activity should start, the check is shadowOf(app).getNextStartedActivity()
 * returning null.
 */
package com.sollario.feedapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.widget.TextView;

import com.sollario.feedapp.activities.FlutterPopupsReaderContainerActivity;
import com.sollario.feedapp.activities.FlutterReaderContainerActivity;
import com.sollario.feedapp.metering.UserMetering;
import com.sollario.reader_sdk.ReaderManager;
import com.sollario.reader_sdk.component.config.IConfigManager;
import com.sollario.reader_sdk.component.content.PSContentManager;
import com.sollario.reader_sdk.component.object.content.ReaderEdition;
import com.sollario.reader_sdk.fragment.reader.PSPopupsReader;

import io.flutter.plugin.common.MethodCall;

import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The rules and error paths that the channel methods rest on. */
public class ReaderRulesTest extends ReaderTestBase {
    @Test
    public void bookmarksOfPopupAndNormalPages() throws Exception {
        grant();
        download(edition("e1", PAGES));
        bookmark("p1");
        bookmark("pop1");
        // Bookmarks come back in the order they were added: p1 first, then pop1.
        List<?> bookmarks = (List<?>) call("bookmarks", null).get(0);
        Map<?, ?> normal = (Map<?, ?>) bookmarks.get(0);
        Map<?, ?> popup = (Map<?, ?>) bookmarks.get(1);
        assertEquals("file:///thumbs/p1.jpg", normal.get("url"));
        assertEquals("2026-12-01", normal.get("date"));
        assertEquals("Edition e1", popup.get("date"));
        assertEquals("Story", popup.get("name"));
        // The popup page in PAGES has no thumbnail; its url is the pid form that
        // FlutterEndpointManager builds from pid9.
        assertEquals("https://media.example/get_image.aspx?pid=pid9", popup.get("url"));
    }

    @Test
    public void bookmarksLeaveOutPagesWhoseEditionIsGone() throws Exception {
        grant();
        download(edition("e1", PAGES));
        download(edition("e2", "[{\"id\":\"q1\",\"num\":1}]"));
        bookmark("q1");
        bookmark("p1");
        // Removes e1 straight from the content manager's map, so the listing must drop p1 yet keep
        // q1, whose edition e2 is still stored.
        Map<String, ReaderEdition> stored = ((PSContentManager) ReaderManager.getInstance().getContentManager()).editions;
        stored.remove("e1");
        List<?> bookmarks = (List<?>) call("bookmarks", null).get(0);
        assertEquals(1, bookmarks.size());
        assertEquals("q1", ((Map<?, ?>) bookmarks.get(0)).get("pageId"));
        stored.remove("e2");
        assertEquals(List.of(List.of()), call("bookmarks", null));
    }

    @Test
    public void noBookmarksGiveEmptyList() throws Exception {
        grant();
        download(edition("e1", PAGES));
        assertEquals(List.of(List.of()), call("bookmarks", null));
    }

    @Test
    public void deletebookmarkRemovesOnlyTheFullMatch() throws Exception {
        grant();
        download(edition("e1", PAGES));
        download(edition("e2", "[{\"id\":\"q1\",\"num\":1}]"));
        bookmark("p1");
        bookmark("p2");
        bookmark("q1");
        // Each of these differs from p1's bookmark in one field, page 2 in the first and guid e2
        // in the second, so nothing is removed and all 3 remain.
        call("deletebookmark", Map.of("editionguid", "e1", "pageId", "p1", "page", "2", "clearAll", false));
        call("deletebookmark", Map.of("editionguid", "e2", "pageId", "p1", "page", "1", "clearAll", false));
        assertEquals(3, ((List<?>) call("bookmarks", null).get(0)).size());
        // Guid, pageId and page all match, so p1 goes and the rest keep their order.
        call("deletebookmark", Map.of("editionguid", "e1", "pageId", "p1", "page", "1", "clearAll", false));
        List<?> left = (List<?>) call("bookmarks", null).get(0);
        assertEquals(List.of("p2", "q1"), List.of(((Map<?, ?>) left.get(0)).get("pageId"), ((Map<?, ?>) left.get(1)).get("pageId")));
    }

    @Test
    public void deletebookmarkClearAllKeepsPopupBookmarks() throws Exception {
        grant();
        download(edition("e1", PAGES));
        download(edition("e2", "[{\"id\":\"q1\",\"num\":1}]"));
        bookmark("p1");
        bookmark("q1");
        bookmark("pop1");
        // With clearAll, q1 of e2 is removed along with p1, while popup pop1 stays.
        assertEquals(List.of(true), call("deletebookmark", Map.of("editionguid", "e1", "pageId", "", "page", 0, "clearAll", true)));
        List<?> left = (List<?>) call("bookmarks", null).get(0);
        assertEquals(1, left.size());
        assertEquals("pop1", ((Map<?, ?>) left.get(0)).get("pageId"));
    }

    @Test
    public void deletebookmarkWithoutPageIsAnError() {
        grant();
        // The page key is left out; call() keeps only error details, so the check is on the type
        // of the details object.
        List<Object> replies = call("deletebookmark", Map.of("editionguid", "e1", "pageId", "p1", "clearAll", false));
        assertTrue(replies.get(0) instanceof NullPointerException);
    }

    @Test
    public void secondDownloadEndsAtHundred() throws Exception {
        grant();
        HashMap<String, Object> edition = edition("e1", PAGES);
        download(edition);
        // A second download of a stored edition sends just two events, the second with percent as
        // an Integer 100.
        List<MethodCall> events = download(edition);
        assertEquals(2, events.size());
        assertEquals(100, events.get(1).<Object>argument("percent"));
    }

    @Test
    public void unreadableDownloadEndsAtMinusOne() throws Exception {
        grant();
        HashMap<String, Object> edition = edition("e1", PAGES);
        // Points the zip at a file that does not exist in the temporary folder: the last event
        // must carry -1, and no edition is stored.
        edition.put("andZipUrl", folder.getRoot().toURI() + "missing.zip");
        List<MethodCall> events = download(edition);
        assertEquals(-1, events.get(events.size() - 1).<Object>argument("percent"));
        assertEquals(List.of(List.of()), call("downloads", null));
    }

    @Test
    public void downloadWithoutGuidSendsNoEvent() throws Exception {
        grant();
        HashMap<String, Object> edition = edition("e1", PAGES);
        edition.remove("editionguid");
        // String concatenation turns a null guid into Channelnull, so this is where events keyed
        // by the missing guid would land. None may come, the reply is still true, and nothing is
        // stored.
        List<MethodCall> events = listen("Channelnull");
        assertEquals(List.of(true), call("downloadedition", Map.of("editionJson", edition)));
        assertEquals(List.of(), events);
        assertEquals(List.of(List.of()), call("downloads", null));
    }

    @Test
    public void assetConfigIsFoundWhateverItsCaseAndItsFailureEndsTheFallback() throws Exception {
        grant();
        HashMap<String, Object> cased = edition("e1", PAGES);
        cased.put("publicationGuid", "pub-cased");
        download(cased);
        // The edition with publication guid pub-cased must find a config and open the reader.
        call("loadedition", loadArgs("e1", "", 1));
        openedReader(FlutterReaderContainerActivity.class);
        HashMap<String, Object> broken = edition("e2", "[{\"id\":\"q1\",\"num\":1}]");
        broken.put("publicationGuid", "pub-broken");
        List<MethodCall> events = download(broken);
        // The download still completes at 100 for pub-broken; the failure only shows at load time.
        assertEquals(100, events.get(events.size() - 1).<Object>argument("percent"));
        assertEquals(List.of(true), call("loadedition", loadArgs("e2", "", 1)));
        // openedReader already took the first Intent, so null here means loading e2 started
        // nothing even though it replied true.
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void loadeditionOfPopupPageOpensPopupsReader() throws Exception {
        grant();
        download(edition("e1", PAGES));
        // pageId pop1 names the popup page, which must route to the popups container and
        // PSPopupsReader rather than the edition reader.
        assertEquals(List.of(true), call("loadedition", loadArgs("e1", "pop1", 2)));
        Fragment reader = openedReader(FlutterPopupsReaderContainerActivity.class);
        assertTrue(reader instanceof PSPopupsReader);
        assertEquals("pop1", ((TextView) reader.getView()).getText().toString());
    }

    @Test
    public void fixnavbarsSetsTheNavbarModes() throws Exception {
        grant();
        download(edition("e1", PAGES));
        IConfigManager config = ReaderManager.getInstance().getConfigManager();
        HashMap<String, Object> args = loadArgs("e1", "", 1);
        args.put("fixnavbars", false);
        call("loadedition", args);
        assertTrue(config.isReaderMagazineMode());
        assertTrue(config.isReaderNavbarOverlayMode());
        assertEquals(5000, config.getReaderAutoHideNavBars());
        // The singleton's config manager keeps its values, so a later load with fixnavbars true
        // must reset all three, auto-hide to -999.
        call("loadedition", loadArgs("e1", "", 1));
        assertFalse(config.isReaderMagazineMode());
        assertFalse(config.isReaderNavbarOverlayMode());
        assertEquals(-999, config.getReaderAutoHideNavBars());
    }

    @Test
    public void emptyUrlmaskKeepsTheMask() throws Exception {
        grant();
        download(edition("e1", PAGES));
        HashMap<String, Object> args = loadArgs("e1", "", 1);
        args.put("urlmask", "https://feed.example/{id}");
        call("loadedition", args);
        // loadArgs sends an empty urlmask, which must not overwrite the mask set by the first
        // load.
        call("loadedition", loadArgs("e1", "", 1));
        assertEquals("https://feed.example/{id}", ReaderManager.getInstance().getSharingManager().getUrlMask());
    }

    @Test
    public void loadeditionOfUnstoredEditionOpensNothing() {
        grant();
        // e9 was never downloaded: loadedition still replies true but starts no activity.
        assertEquals(List.of(true), call("loadedition", loadArgs("e9", "", 1)));
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void meteringShowsPageWithinTheLimit() throws Exception {
        grant();
        download(edition("e1", PAGES));
        List<MethodCall> events = listen("Reader");
        // Page 2 with maxPages 2: the limit is inclusive, so the page shows, metered stays false
        // and no event reaches Dart.
        HashMap<String, Object> args = loadArgs("e1", "", 2);
        args.put("hasMetering", true);
        args.put("metering", "{\"plan\":\"free\"}");
        args.put("maxPages", 2);
        args.put("meteringEnabled", true);
        call("loadedition", args);
        Fragment reader = openedReader(FlutterReaderContainerActivity.class);
        ShadowLooper.idleMainLooper();
        assertEquals("Page 2", ((TextView) reader.getView()).getText().toString());
        assertFalse(UserMetering.metered);
        assertEquals(List.of(), events);
    }
}
