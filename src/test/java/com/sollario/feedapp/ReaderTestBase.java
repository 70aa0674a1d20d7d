/*
 * Joins the plugin to a messenger as registerWith does in an app, then plays Dart's side through
 * the messenger's other end. Each test opens a static mock of ReaderManager that runs the real
 * methods but records them, so grant can capture the licence listener and give its own verdict.
 * Helpers build edition zips in a temporary folder, download them while listening for progress,
 * add bookmarks through the SDK, and start the activity the plugin asked for.
 */
package com.sollario.feedapp;

import static org.junit.Assert.assertEquals;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.ArgumentMatchers.eq;
import static org.mockito.Mockito.CALLS_REAL_METHODS;
import static org.mockito.Mockito.mockStatic;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;

import com.sollario.reader_sdk.ReaderManager;
import com.sollario.reader_sdk.component.content.PSContentManager;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.PluginRegistry;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.mockito.ArgumentCaptor;
import org.mockito.MockedStatic;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** The plugin as registerWith joins it, with Dart's side played over the messenger. */
@RunWith(RobolectricTestRunner.class)
public abstract class ReaderTestBase {
    /** Two normal pages and a popup page, in the stand-in's pages.json format. */
    protected static final String PAGES = "[{\"id\":\"p1\",\"num\":1,\"name\":\"Front\",\"pid\":\"pid1\",\"thumbnail\":\"file:///thumbs/p1.jpg\"},"
            + "{\"id\":\"p2\",\"num\":2,\"name\":\"Sport\",\"pid\":\"pid2\",\"thumbnail\":\"file:///thumbs/p2.jpg\"},"
            + "{\"id\":\"pop1\",\"num\":2,\"type\":\"popup\",\"name\":\"Story\",\"pid\":\"pid9\"}]";

    /**
     * Edition zips go here; the folder is deleted after each test.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    protected final Application app = RuntimeEnvironment.getApplication();
    /**
     * One messenger serves both sides: the plugin gets it through the registrar, and Dart's
     * channels use otherEnd().
     */
    protected final BinaryMessenger platform = new BinaryMessenger();
    /**
     * Must be closed after each test, since Mockito refuses a second static mock of ReaderManager
     * on the same thread while one is open.
     */
    private MockedStatic<ReaderManager> licence;

    @Before
    public void registerPlugin() {
        // CALLS_REAL_METHODS keeps init and getInstance working, so the singleton is really built
        // while the calls stay verifiable; it is opened before registerWith.
        licence = mockStatic(ReaderManager.class, CALLS_REAL_METHODS);
        ReaderPluginLauncher.registerWith(new PluginRegistry.Registrar() {
            @Override
            public BinaryMessenger messenger() {
                return platform;
            }

            @Override
            public Context context() {
                return app;
            }
        });
    }

    @After
    public void closeLicence() {
        licence.close();
    }

    /**
     * Dart's setApiKey, granted by this test's own verdict on the listener the launcher passed:
     * the replies to that verdict, the stand-in's refusal left out.
     */
    protected List<Object> grant() {
        List<Object> replies = call("setApiKey", Map.of("api", "test-key"));
        ArgumentCaptor<ReaderManager.StartupListener> verdict = ArgumentCaptor.forClass(ReaderManager.StartupListener.class);
        licence.verify(() -> ReaderManager.init(any(), eq("test-key"), verdict.capture()));
        // The list is cleared before the second verdict, so only what the plugin sends for true is
        // returned: [false] becomes [true], or stays empty if the plugin answers only once.
        replies.clear();
        verdict.getValue().startupVerdict(true);
        return replies;
    }

    /** Dart's call on channel Reader: the replies, a failure's details among them. */
    protected List<Object> call(String method, Map<String, ?> arguments) {
        List<Object> replies = new ArrayList<>();
        new MethodChannel(platform.otherEnd(), "Reader").invokeMethod(method, arguments, new MethodChannel.Result() {
            @Override
            public void success(Object result) {
                replies.add(result);
            }

            @Override
            public void error(String errorCode, String errorMessage, Object errorDetails) {
                // Only the details are kept, so an error reply shows up as its details object,
                // such as an exception, and its code and message are dropped.
                replies.add(errorDetails);
            }
        });
        // Runs what is queued on the main looper so replies posted there are in the list; a method
        // that never answers leaves it empty.
        ShadowLooper.idleMainLooper();
        return replies;
    }

    /** The calls that reach Dart's handler on a channel. */
    protected List<MethodCall> listen(String channel) {
        List<MethodCall> calls = new ArrayList<>();
        new MethodChannel(platform.otherEnd(), channel).setMethodCallHandler((call, result) -> calls.add(call));
        return calls;
    }

    /** Dart's editionJson for an edition whose zip holds pagesJson. */
    protected HashMap<String, Object> edition(String guid, String pagesJson) throws IOException {
        // newFile fails if the file already exists, so each guid can be built only once per test.
        File zip = folder.newFile(guid + ".zip");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            // The zip holds a single pages.json entry; closing the stream writes out the finished
            // zip.
            out.putNextEntry(new ZipEntry("pages.json"));
            out.write(pagesJson.getBytes(StandardCharsets.UTF_8));
        }
        HashMap<String, Object> edition = new HashMap<>();
        edition.put("editionguid", guid);
        edition.put("name", "Edition " + guid);
        edition.put("date", "2026-12-01");
        edition.put("publication", "Daily");
        edition.put("publicationGuid", "pub-1");
        edition.put("lastmodified", "2026-12-01T06:00");
        edition.put("andZipUrl", zip.toURI().toString());
        return edition;
    }

    /** downloadedition, with the progress events it sent. */
    protected List<MethodCall> download(HashMap<String, Object> edition) {
        // Listening starts before the call so that progress sent during downloadedition is caught;
        // a map without editionguid listens on Channelnull.
        List<MethodCall> events = listen("Channel" + edition.get("editionguid"));
        assertEquals(List.of(true), call("downloadedition", Map.of("editionJson", edition)));
        return events;
    }

    /** The reader UI's "bookmark this page". */
    protected void bookmark(String pageId) {
        ReaderManager manager = ReaderManager.getInstance();
        // pages is filled by download; an id that was not downloaded looks up null.
        manager.getBookmarkManager().addBookmark(((PSContentManager) manager.getContentManager()).pages.get(pageId));
    }

    /** loadedition's arguments, metering off. */
    protected HashMap<String, Object> loadArgs(String guid, String pageId, Object page) {
        HashMap<String, Object> args = new HashMap<>();
        args.put("editionguid", guid);
        args.put("hasMetering", false);
        args.put("urlmask", "");
        args.put("fixnavbars", true);
        args.put("pageId", pageId);
        args.put("page", page);
        return args;
    }

    /** Starts the activity that the plugin asked for, which must be activityClass, and gives its reader fragment. */
    protected Fragment openedReader(Class<? extends Activity> activityClass) {
        // Takes the next started Intent off the application's queue, so a later call sees the
        // following Intent or null.
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(activityClass.getName(), intent.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(activityClass, intent).setup().get();
        // Gives null if the Intent named a container id other than reader_fragment_target.
        return activity.getFragmentManager().findFragmentById(R.id.reader_fragment_target);
    }
}
