/*
 * Connects a Flutter method channel named "Reader" to the reader SDK. onMethodCall dispatches each
 * call by name to start the SDK, list bookmarks or downloaded editions, delete bookmarks or
 * editions, download an edition or open it in a native reader. Most work is asynchronous, so
 * replies come from SDK listeners and are mostly posted back through mHandler. mHandler and
 * mReaderManager are set only by a successful setApiKey, and the other cases rely on that call
 * having happened first. Download progress does not travel through the call's Result: it is pushed
 * over a separate channel named after the edition GUID.
 */
package com.sollario.feedapp;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.sollario.feedapp.activities.FlutterPopupsReaderContainerActivity;
import com.sollario.feedapp.activities.FlutterReaderContainerActivity;
import com.sollario.feedapp.fragments.FlutterEditionReader;
import com.sollario.feedapp.metering.UserMetering;
import com.sollario.psreadersdk.activity.archive.PSArchiveActivity;
import com.sollario.psreadersdk.activity.bookmarks.PSBookmarksContainerActivity;
import com.sollario.psreadersdk.activity.bookmarks.PSDownloadsContainerActivity;
import com.sollario.psreadersdk.activity.pagebrowser.PSPageBrowserActivity;
import com.sollario.psreadersdk.activity.search.PSSearchActivity;
import com.sollario.reader_sdk.ReaderManager;
import com.sollario.reader_sdk.component.config.IConfigManager;
import com.sollario.reader_sdk.component.content.ContentOptions;
import com.sollario.reader_sdk.component.content.IContentManager;
import com.sollario.reader_sdk.component.downloads2.edition.PSEditionManager;
import com.sollario.reader_sdk.component.listener.ReaderLoadListener;
import com.sollario.reader_sdk.component.misc.PSClassManager;
import com.sollario.reader_sdk.component.object.config.PSConfig;
import com.sollario.reader_sdk.component.object.content.BaseReaderPage;
import com.sollario.reader_sdk.component.object.content.ContentException;
import com.sollario.reader_sdk.component.object.content.IContent;
import com.sollario.reader_sdk.component.object.content.ReaderEdition;
import com.sollario.reader_sdk.component.object.content.ReaderPage;
import com.sollario.reader_sdk.component.threading.PSThreadManager;
import com.sollario.reader_sdk.fragment.reader.PSPopupsReader;
import com.sollario.utilities.Listeners;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.MethodChannel.MethodCallHandler;
import io.flutter.plugin.common.MethodChannel.Result;
import io.flutter.plugin.common.PluginRegistry;
import io.flutter.plugin.common.PluginRegistry.Registrar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Stack;

/**
 * One instance is created per registerWith call and becomes the handler of the static channel. Its
 * private constructor sets only ctx; every other field stays unset until calls arrive.
 */
public class ReaderPluginLauncher implements MethodCallHandler {
    /**
     * Dart code must open a MethodChannel with exactly this name for its calls to reach
     * onMethodCall.
     */
    private static final String CHANNEL_NAME = "Reader";

    /**
     * Static so that sendEvent can reach Dart without an instance. It is assigned in registerWith;
     * a sendEvent before then throws inside the posted runnable, where the exception is only
     * printed.
     */
    public static MethodChannel channel;
    /**
     * Context from the registrar. Its application context is passed to ReaderManager.init, and it
     * is also used to list bundled assets and to launch readers.
     */
    private Context ctx;
    /**
     * Assigned only in the successful startup callback of setApiKey; the other cases read it
     * without a null check.
     */
    private ReaderManager mReaderManager;
    /**
     * Kept statically so the download code can build per-edition progress channels on the same
     * messenger.
     */
    private static PluginRegistry.Registrar registrar;
    /**
     * Created in the successful startup callback. Most replies are posted through it instead of
     * being sent straight from the SDK callback.
     */
    private Handler mHandler;

    private List<ReaderEdition> editionList;
    /**
     * Set by the init call. loadConfig and loadEditionReader forward config and reader failures to
     * it when it is set.
     */
    private ReaderLoadListener mReaderLoadListener;
    /**
     * Distinct edition GUIDs still to be fetched for the current bookmarks request;
     * handleBookmarkRequest pops one per round.
     */
    private Stack<String> mEditionsToGet;
    /**
     * Editions fetched so far for the current bookmarks request, matched to pages once the stack
     * is empty.
     */
    private ArrayList<ReaderEdition> mBookmarkEditions;
    /**
     * Bookmarked pages delivered for the current request, kept until every edition lookup has
     * finished.
     */
    private List<? extends BaseReaderPage> mBookmarkedPages;

    /**
     * Pushes an event to Dart. The post runs invokeMethod on the looper of the thread that calls
     * sendEvent, and new Handler() needs that thread to have a looper. Any exception from the
     * channel is printed and dropped.
     */
    public static void sendEvent(String event, Object arg) {
        new Handler().post(() -> {
            try {
                channel.invokeMethod(event, arg);
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
    }

    /**
     * Registers through the Registrar API: it stores the registrar, opens the channel on its
     * messenger and installs a new instance as the handler. A second call replaces both the static
     * channel and the static registrar.
     */
    public static void registerWith(Registrar registrar) {
        ReaderPluginLauncher.registrar = registrar;
        channel = new MethodChannel(registrar.messenger(), CHANNEL_NAME);
        ReaderPluginLauncher instance = new ReaderPluginLauncher(registrar.context());
        channel.setMethodCallHandler(instance);
    }

    private ReaderPluginLauncher(Context ctx) {
        this.ctx = ctx;
    }
    /**
     * Only exceptions thrown synchronously on the calling thread reach the catch at the end of
     * this method. Exceptions raised later inside SDK callbacks are handled in those callbacks or
     * printed there.
     */
    @Override
    public void onMethodCall(MethodCall call, final Result result) {
        try {
            switch (call.method) {
                case "setApiKey": {
                    String apikey = call.argument("api");
                    // init takes an Application, so the registrar context is widened through
                    // getApplicationContext. The verdict arrives later in startupVerdict, and the
                    // Dart call waits until then for its true or false reply.
                    ReaderManager.init((android.app.Application)ctx.getApplicationContext(), apikey, new ReaderManager.StartupListener() {
                        @Override
                        public void startupVerdict(boolean b) {
                            if (b){
                                mReaderManager = ReaderManager.getInstance();
                                // The endpoint and class managers are configured before the reply
                                // is sent, so once Dart sees true, later loads use these activity
                                // and fragment classes.
                                mReaderManager.setEndpointManager(new FlutterEndpointManager());
                                PSClassManager pscm = mReaderManager.getClassManager();
                                pscm.setArchiveClass(PSArchiveActivity.class);
                                pscm.setSearchClass(PSSearchActivity.class);
                                pscm.setDownloadsClass(PSDownloadsContainerActivity.class);
                                pscm.setBookmarksClass(PSBookmarksContainerActivity.class);
                                // Saved popups and single popups both open in the Flutter popups
                                // container. loadArticleReader reads back the popup and popups
                                // classes set here.
                                pscm.setSavedPopupsClass(FlutterPopupsReaderContainerActivity.class);
                                pscm.setPageBrowserClass(PSPageBrowserActivity.class);
                                pscm.setPopupClass(FlutterPopupsReaderContainerActivity.class);
                                pscm.setPopupsClass(PSPopupsReader.class);
                                // Masking is switched on only when a sharing manager exists; the
                                // loadedition call later applies the mask string itself.
                                if(mReaderManager.getSharingManager()!=null){
                                    mReaderManager.getSharingManager().enableUrlMasking(true);
                                }
                                // Created here, on the thread that runs startupVerdict, so later
                                // posts run on that thread's looper. No case that posts through
                                // mHandler can reply before this line has run.
                                mHandler = new Handler();
                                result.success(true);
                            } else {
                                // A rejected startup leaves both mReaderManager and mHandler
                                // unset.
                                result.success(false);
                            }
                        }
                    });

                    break;
                }
                case "init": {
                    // The failed method of this listener posts an empty runnable and loaded does
                    // nothing, so forwarding a failure to it has no visible effect.
                    mReaderLoadListener = new ReaderLoadListener() {
                        @Override
                        public void failed(ContentException e) {
                            mHandler.post(() -> {
                            });
                        }

                        @Override
                        public void loaded() {
                        }
                    };
                    // init always answers with an empty list, posted through mHandler. Without a
                    // successful setApiKey, mHandler is null, and the resulting
                    // NullPointerException reaches the outer catch and becomes result.error.
                    mHandler.post(() -> {
                        if (result!=null) {
                            try {
                                result.success(new ArrayList<>());
                            }catch (Exception e){
                                e.printStackTrace();
                            }
                        }
                    });
                    break;
                }
                case "bookmarks": {
                    // Bookmarks are answered in two stages: this call gets the pages, then
                    // handleBookmarkRequest fetches each page's edition before the reply is built.
                    mReaderManager.getBookmarkManager().getAllBookmarks(new IContentManager.IContentListListener<List<? extends BaseReaderPage>>() {
                        @Override
                        public void failed(ContentException e) {
                            // A failed bookmark query answers with an empty list, not an error.
                            mHandler.post(() -> {
                                if (result!=null) {
                                    try {
                                        result.success(new ArrayList<>());
                                    }catch (Exception ex){
                                        ex.printStackTrace();
                                    }
                                }
                            });
                        }

                        @Override
                        public void deliverContent(List<? extends BaseReaderPage> bookmarkedPages) {
                            try {
                                // Kept in fields because handleBookmarkRequest continues across
                                // later callbacks and needs the pages at the end.
                                mBookmarkedPages = bookmarkedPages;
                                mEditionsToGet = new Stack<>();
                                // Collects each edition GUID once, in first-seen order. Example:
                                // pages on editions A, A and B give the stack [A, B], and B is
                                // fetched first because pop takes the top.
                                for (BaseReaderPage page : bookmarkedPages) {
                                    String editionGuid = page.getEditionGuid();
                                    if (!mEditionsToGet.contains(editionGuid)) {
                                        mEditionsToGet.add(editionGuid);
                                    }
                                }
                                // With no bookmarks the stack is empty, and the reply is an empty
                                // list straight away.
                                if (mEditionsToGet.size() > 0) {
                                    // The capacity is the number of distinct editions, which is
                                    // the most this list can hold.
                                    mBookmarkEditions = new ArrayList<>(mEditionsToGet.size());
                                    handleBookmarkRequest(result);
                                } else {
                                    mHandler.post(() -> result.success(new ArrayList<>()));
                                }
                            } catch (Exception e) {
                                // If building the stack threw, fetching still goes ahead with
                                // whatever GUIDs were pushed before the exception, possibly none.
                                mBookmarkEditions = new ArrayList<>(mEditionsToGet.size());

                                handleBookmarkRequest(result);
                            }
                        }
                    });
                    break;
                }
                case "deletebookmark": {
                    // A bookmark is identified by edition GUID, page id and page number. The page
                    // argument is converted with toString, so it may arrive as a number or a
                    // string; a missing one throws here and ends in result.error.
                    final String bookmarkedEditionGuid = call.argument("editionguid");
                    final String bookmarkedPageId = call.argument("pageId");
                    final String bookmarkedPageNum = call.argument("page").toString();
                    // clearAll is a boxed Boolean that is unboxed inside the filter below. A null
                    // value throws there and is caught by the surrounding catch, which still
                    // replies true.
                    final Boolean clearAll = call.argument("clearAll");
                    // The edition is fetched first because removeBookmarks takes it. A null or
                    // failed lookup skips the deletion and replies true.
                    mReaderManager.getContentManager().getEdition(bookmarkedEditionGuid, new IContentManager.IContentListener<ReaderEdition>() {
                        @Override
                        public void deliverContent(final ReaderEdition readerEdition) {
                            if (readerEdition != null) {
                                try {
                                    mReaderManager.getBookmarkManager().getAllBookmarks(new IContentManager.IContentListListener<List<? extends BaseReaderPage>>() {
                                        @Override
                                        public void deliverContent(List<? extends BaseReaderPage> bookmarkedPages) {
                                            try {
                                                // Parsed inside the try, so a non-numeric page such
                                                // as "3a" throws and goes to the catch, which
                                                // replies true without deleting anything.
                                                int pageNumber = Integer.parseInt(bookmarkedPageNum);
                                                List<ReaderPage> bookMarksToDelete = new ArrayList<>();
                                                for (BaseReaderPage page : bookmarkedPages) {
                                                    // Only ReaderPage instances can be removed. With
                                                    // clearAll true, every ReaderPage bookmark is
                                                    // chosen, on any edition; otherwise the page number,
                                                    // page id and edition GUID must all match. Example:
                                                    // page 3 with id p7 on edition E selects only a
                                                    // bookmark with exactly those three values.
                                                    if (page instanceof ReaderPage && (clearAll || (page.getPageNum() == pageNumber && page.getPageId().equals(bookmarkedPageId)
                                                            && page.getEditionGuid().equals(readerEdition.getEditionGuid())))) {
                                                        bookMarksToDelete.add((ReaderPage) page);
                                                    }
                                                }
                                                // An empty selection skips the removal call but
                                                // still replies true.
                                                if (bookMarksToDelete.size() > 0) {
                                                    mReaderManager.getBookmarkManager().removeBookmarks(bookMarksToDelete, readerEdition, true);
                                                }
                                                // The reply is true on every path, whether or not
                                                // anything was deleted.
                                                mHandler.post(() -> {
                                                    if (result != null) {
                                                        try {
                                                            result.success(true);
                                                        } catch (Exception ex) {
                                                            ex.printStackTrace();
                                                            if (result != null) {
                                                                result.success(true);
                                                            }
                                                        }
                                                    }
                                                });
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                                if(result !=null){
                                                    result.success(true);
                                                }
                                            }
                                        }

                                        @Override
                                        public void failed(ContentException e) {
                                            mHandler.post(() -> {
                                                if (result != null) {
                                                    try {
                                                        result.success(true);
                                                    } catch (Exception ex) {
                                                        ex.printStackTrace();
                                                        if (result != null) {
                                                            result.success(true);
                                                        }
                                                    }
                                                }
                                            });
                                        }
                                    });
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    if (result != null) {
                                        result.success(true);
                                    }
                                }
                            } else {
                                mHandler.post(() -> result.success(true));
                            }
                        }

                        @Override
                        public void failed(ContentException e) {
                            mHandler.post(() -> {
                                if (result != null) {
                                    try {
                                        result.success(true);
                                    } catch (Exception ex) {
                                        ex.printStackTrace();
                                        if (result != null) {
                                            result.success(true);
                                        }
                                    }
                                }
                            });
                        }
                    });
                    break;
                }
                case "downloads": {
                    // Each downloaded edition becomes a map with string keys. These keys differ
                    // from the ones generateEdition reads: pubname and pubGUID here, publication
                    // and publicationGuid there.
                    IContentManager.IContentListListener<List<ReaderEdition>> editionReceived = new IContentManager.IContentListListener<List<ReaderEdition>>() {
                        @Override
                        public void deliverContent(List<ReaderEdition> readerEditions) {
                            try {
                                List<Map<String, Object>> editionsRSP = new ArrayList<>(readerEditions.size());
                                for (ReaderEdition edition : readerEditions) {
                                    Map<String, Object> edRsp = new HashMap<>();
                                    edRsp.put("editionguid", edition.getEditionGuid());
                                    edRsp.put("date", edition.getDate());
                                    edRsp.put("name", edition.getName());
                                    edRsp.put("pubname", edition.getPublicationName());
                                    edRsp.put("pubGUID", edition.getPublicationId());
                                    edRsp.put("lastmodified", edition.getLastModifiedString());
                                    // isencrypted is always sent as an empty string, whatever the
                                    // edition holds.
                                    edRsp.put("isencrypted", "");
                                    // The image URL is built from the edition GUID alone, not from
                                    // a URL stored on the edition.
                                    edRsp.put("url", "https://media.example/get_image.aspx?eid=" + edition.getEditionGuid());

                                    editionsRSP.add(edRsp);
                                }
                                // The whole list is built before posting, so Dart gets one reply
                                // that holds every edition.
                                mHandler.post(() -> {
                                    if (result != null) {
                                        try {
                                            result.success(editionsRSP);
                                        }catch (Exception e){
                                            e.printStackTrace();
                                        }
                                    }
                                });
                            }catch (Exception e){
                                e.printStackTrace();
                            }
                        }
                        @Override
                        public void failed(ContentException e) {
                            // A failed database read answers with an empty list.
                            mHandler.post(() -> {
                                result.success(new ArrayList<>(0));
                            });
                        }
                    };
                    // Only editions in the local database are listed; the reply is sent from the
                    // listener above.
                    mReaderManager.getContentManager().getEditionListFromDb(true,editionReceived);
                    break;
                }
                case "downloadedition": {
                    handleDownloadEdition(result,call);
                    break;
                }
                case "deletedownloadedition": {
                    handleDeleteEdition(result,call);
                    break;
                }
                case "loadedition": {
                    handleLoadEdition(result,call);
                    break;
                }
            }
        }catch (Exception e){
            // The error code is the same fixed text for every failure, and the message is the
            // method name.
            result.error("IOException encountered", call.method, e );
        }
    }

    /**
     * Removes a downloaded edition described by the editionJson map, which is rebuilt with
     * generateEdition. A missing or non-map argument, or a map without an editionguid, skips the
     * removal and replies true at once.
     */
    private void handleDeleteEdition(Result result, MethodCall call) {
        try {
            Object argument = call.argument("editionJson");
            if (argument instanceof HashMap) {
                final ReaderEdition selectedEdition = generateEdition((HashMap) argument);
                if (selectedEdition != null) {
                    // Removal goes by getId() of the edition built from the map.
                    mReaderManager.getEditionManager().remove(selectedEdition.getId(), new IContentManager.IContentListener<ReaderEdition>() {
                        @Override
                        public void deliverContent(ReaderEdition iContent) {
                            // Deleting an edition replies true whether the removal succeeded or
                            // failed, and so does a request whose edition cannot be read.
                            mHandler.post(() -> {
                                if (result!=null) {
                                    try {
                                        result.success(true);
                                    }catch (Exception e){
                                        e.printStackTrace();
                                    }
                                }
                            });
                        }
                        @Override
                        public void failed(ContentException e) {
                            mHandler.post(() -> {
                                if (result!=null) {
                                    try {
                                        result.success(true);
                                    }catch (Exception ex){
                                        ex.printStackTrace();
                                    }
                                }
                            });
                        }
                    });
                    // Returning here keeps the immediate reply below from also firing; the
                    // listener sends the reply instead.
                    return;
                }
            }
            result.success(true);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Starts a download and replies true at once; progress and completion reach Dart only through
     * the per-edition channel. The steps run in this order: a queued progress event, the config
     * fetch, caching of the config's resources, then the edition download itself.
     */
    private void handleDownloadEdition(Result result, MethodCall call) {
        try {
            Object argument = call.argument("editionJson");
            if (argument instanceof HashMap) {
                final ReaderEdition edition = generateEdition((HashMap) argument);
                if (edition != null) {
                    // Sent first, so the per-edition channel reports a queued, indeterminate state
                    // before the config fetch starts.
                    sendEditionDownloadProgress(edition, 0.0, PSEditionManager.PSDownloadState.QUEUED);
                    loadConfigForEditionDownload(edition, new IContentManager.IContentListener<PSConfig>() {
                        @Override
                        public void failed(ContentException e) {
                            // Reached only after both the endpoint config and the asset fallback
                            // have failed; the download still goes ahead, without config
                            // resources.
                            downloadEdition(edition);
                        }

                        @Override
                        public void deliverContent(PSConfig config) {
                            downloadConfigResources(config, edition);
                        }
                    });
                }
            }
            // This reply does not wait for the download. It is sent even when the argument could
            // not be turned into an edition.
            result.success(true);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Builds a ReaderEdition from a Dart map. Only editionguid is required: a null or empty one
     * returns null. A value that is not a String makes its cast throw, and the catch turns the
     * whole result into null.
     */
    protected ReaderEdition generateEdition(HashMap arguments){
        ReaderEdition edition = null;
        if (arguments != null) {
            try {
                String editionGuid = (String) arguments.get("editionguid");
                if (TextUtils.isEmpty(editionGuid)) {
                    return null;
                }
                edition = new ReaderEdition();
                edition.setEditionGuid(editionGuid);
                edition.setPublicationName((String) arguments.get("publication"));
                edition.setLastModifiedString((String) arguments.get("lastmodified"));
                edition.setDate((String) arguments.get("date"));
                edition.setName((String) arguments.get("name"));
                edition.setUrl((String) arguments.get("url"));
                edition.setZipUrl((String) arguments.get("andZipUrl"));
                // Boolean.parseBoolean gives true only for "true" in any letter case, so "yes" or
                // "1" becomes false. An empty or missing value leaves the edition's default.
                String encrypted = (String) arguments.get("isencrypted");
                if (!TextUtils.isEmpty(encrypted)) {
                    edition.setIsEncrypted(Boolean.parseBoolean(encrypted));
                }
                // pages must contain digits only: "12" sets 12, while "-3" or "12a" leave the
                // count unset. A digit string too long for an int, such as "99999999999", throws
                // in parseInt, and the catch makes the whole edition null.
                String pages = (String) arguments.get("pages");
                if (!TextUtils.isEmpty(pages)) {
                    if (TextUtils.isDigitsOnly(pages)) {
                        edition.setPageCount(Integer.parseInt(pages));
                    }
                }
                edition.setPublicationId((String) arguments.get("publicationGuid"));

            } catch (Exception e) {
                e.printStackTrace();
                edition = null;
            }
        }
        return edition;
    }

    /**
     * Caches the config's resources, then downloads the edition whether the caching completed or
     * failed, so a resource failure never stops the download.
     */
    private void downloadConfigResources(PSConfig config, ReaderEdition readerEdition) {
        try {
            mReaderManager.getContentManager().cacheConfigResources(config, new Listeners.CompleteFailedListener() {
                @Override
                public void complete() {
                    downloadEdition(readerEdition);
                }
                @Override
                public void failed() {
                    downloadEdition(readerEdition);
                }
            });
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Runs the SDK download and relays its callbacks to Dart on the UI thread. Every message goes
     * to the channel named "Channel" plus the GUID, with the method "progress" plus the GUID. For
     * GUID abc that is channel Channelabc and method progressabc.
     */
    private void downloadEdition(final ReaderEdition edition) {
        try {
            final MethodChannel downloadchannel = new MethodChannel(registrar.messenger(), "Channel" + edition.getEditionGuid());
            mReaderManager.getEditionManager().get(edition, new IContentManager.IContentProgressListener() {
                @Override
                public void progressUpdate(String msg, final int percent, final PSEditionManager.PSDownloadState downloadState) {
                    PSThreadManager.getInstance().submitOnUiThread(() -> {
                        try {
                            // Intermediate updates go through sendEditionDownloadProgress, which
                            // reports a QUEUED state as 0 and indeterminate and widens the int
                            // percent to a double.
                            sendEditionDownloadProgress(edition, percent, downloadState);
                            Log.d("Flutter", (double) percent + "%");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    });
                }
                @Override
                public void deliverContent(IContent iContent) {
                    PSThreadManager.getInstance().submitOnUiThread(() -> {
                        try {
                            Log.w("DownloadLog", "Download complete: " + edition.getEditionGuid());
                            // Completion sends percent 100 as an Integer and has no
                            // isIndeterminate key, unlike progress maps, which carry a double and
                            // that flag.
                            HashMap downloadProgress = new HashMap();
                            downloadProgress.put("percent", 100);
                            downloadProgress.put("editionguid", edition.getEditionGuid());
                            downloadchannel.invokeMethod("progress" + edition.getEditionGuid(), downloadProgress);
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    });
                }
                @Override
                public void failed(ContentException e) {
                    // The failure reason is compared by its enum constant name. An edition already
                    // on the device counts as finished and reports 100.
                    if (e.getReason().name().equals("ALREADY_DOWNLOADED")) {
                        PSThreadManager.getInstance().submitOnUiThread(() -> {
                            try {
                                HashMap downloadProgress = new HashMap();
                                downloadProgress.put("percent", 100);
                                downloadProgress.put("editionguid", edition.getEditionGuid());
                                downloadchannel.invokeMethod("progress" + edition.getEditionGuid(), downloadProgress);
                            }catch (Exception ex){
                                ex.printStackTrace();
                            }
                        });
                    } else {
                        // Any other failure reports percent -1 for this edition.
                        PSThreadManager.getInstance().submitOnUiThread(() -> {
                            try {
                                HashMap downloadProgress = new HashMap();
                                downloadProgress.put("percent", -1);
                                downloadProgress.put("editionguid", edition.getEditionGuid());
                                downloadchannel.invokeMethod("progress" + edition.getEditionGuid(), downloadProgress);
                            }catch (Exception ex){
                                ex.printStackTrace();
                            }
                        });
                    }
                    Log.d("Flutter", "Failed");
                }
            });
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Sends one progress map on the edition's channel. A QUEUED state replaces the given percent
     * with 0 and sets isIndeterminate; any other state sends the percent as given, boxed as a
     * Double, with isIndeterminate false. Example: 45 with a non-queued state gives percent 45.0,
     * isIndeterminate false and the edition's GUID.
     */
    private void sendEditionDownloadProgress(ReaderEdition edition, double percent, PSEditionManager.PSDownloadState downloadState) {
        try {
            HashMap downloadProgress = new HashMap();
            boolean isIndeterminate = false;
            if(downloadState== PSEditionManager.PSDownloadState.QUEUED){
                percent = 0;
                isIndeterminate = true;
            }
            downloadProgress.put("percent", percent);
            downloadProgress.put("isIndeterminate", isIndeterminate);
            downloadProgress.put("editionguid", edition.getEditionGuid());
            // A new MethodChannel object with the same name and messenger reaches the same Dart
            // handler as the one in downloadEdition, so no channel instance needs to be kept.
            new MethodChannel(registrar.messenger(), "Channel" + edition.getEditionGuid())
                    .invokeMethod("progress" + edition.getEditionGuid(), downloadProgress);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Prepares metering and URL masking, then opens the edition through findEdition, loadConfig
     * and then loadEditionReader or loadArticleReader. An exception thrown synchronously here,
     * such as a missing hasMetering failing on equals, replies true through failLoadEdition.
     */
    private void handleLoadEdition(Result result, MethodCall call) {
        try{

            // The metered state is reset on every load, before the new settings are applied.
            UserMetering.setMetered(false);
            final String editionGuid = call.argument("editionguid");

            // equals(true) compares against Boolean.TRUE, so only a boolean true argument enables
            // metering; the string "true" does not.
            if(call.argument("hasMetering").equals(true)){
                Log.d("MyActivity", "METERING INCLUDED");

                // These values go into static fields of UserMetering, so they stay in effect for
                // later loads until they are replaced. A load without metering updates only
                // hasMetering.
                UserMetering.hasMetering = call.argument("hasMetering");

                UserMetering.setMetering(call.argument("metering"));

                UserMetering.maxPageCount = call.argument("maxPages");
                UserMetering.meteringEnabled = call.argument("meteringEnabled");
            }else{
                UserMetering.hasMetering = call.argument("hasMetering");

                Log.d("MyActivity", "NO METERING");
            }

            String mask = call.argument("urlmask");
            // The mask is applied only when it is non-empty and a sharing manager exists;
            // otherwise setUrlMask is not called.
            if(!TextUtils.isEmpty(mask) && mReaderManager.getSharingManager()!=null){
                mReaderManager.getSharingManager().setUrlMask(mask);
            }
            Log.d("MyActivity", call.argument("hasMetering").toString());
            findEdition(editionGuid,result,call);
        }catch (Exception e){
            e.printStackTrace();
            failLoadEdition(result);
        }
    }

    /**
     * Answers a failed load with true, not an error, and posts the reply through mHandler.
     */
    private void failLoadEdition(Result result) {
        try {
            mHandler.post(() -> {
                if (result != null) {
                    try {
                        result.success(true);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            });
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Looks the edition up by GUID. A delivered edition goes on to loadConfig, and a lookup
     * failure replies through failLoadEdition.
     */
    private void findEdition(String editionGuid, Result result, MethodCall call) {
        try {
            mReaderManager.getContentManager().getEdition(editionGuid, new IContentManager.IContentListener<ReaderEdition>() {
                @Override
                public void deliverContent(ReaderEdition edition) {
                    loadConfig(edition,result,call);
                }

                @Override
                public void failed(ContentException error) {
                    failLoadEdition(result);
                }
            });
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Fetches the edition's config from its endpoint, installs it and applies the navbar mode,
     * then opens the requested page. The listener keeps one flag, so the asset fallback is tried
     * at most once before the load fails.
     */
    private void loadConfig(final ReaderEdition edition, Result result, MethodCall call) {
        try {
            IContentManager.IContentListener<PSConfig> configListener = new IContentManager.IContentListener<PSConfig>() {
                // Per-listener flag: false at the first failure, true once the asset fallback has
                // been started.
                private boolean assetTried;

                @Override
                public void failed(ContentException e) {
                    // On a config failure the shared load listener is told first. The asset config
                    // is then tried with this same listener, so a config found there goes through
                    // the deliverContent below; when that fails too, loading fails.
                    if (mReaderLoadListener != null) {
                        mReaderLoadListener.failed(e);
                    }
                    if (assetTried) {
                        failLoadEdition(result);
                        return;
                    }
                    assetTried = true;
                    attemptLoadAssetConfig(edition, this);
                }

                @Override
                public void deliverContent(PSConfig psConfig) {
                    IConfigManager cm = mReaderManager.getConfigManager();
                    cm.setConfig(psConfig);

                    // fixnavbars true pins the bars, with magazine and overlay modes off and
                    // auto-hide set to -999. false turns both modes on with an auto-hide value of
                    // 5000.
                    boolean fixNavbars = call.argument("fixnavbars");
                    if (fixNavbars) {
                        cm.setReaderMagazineMode(false);
                        cm.setReaderNavbarOverlayMode(false);
                        cm.setReaderAutoHideNavBars(-999);
                    } else {
                        cm.setReaderMagazineMode(true);
                        cm.setReaderNavbarOverlayMode(true);
                        cm.setReaderAutoHideNavBars(5000);
                    }

                    //Check whether to open a page or article
                    final String pageId = call.argument("pageId");
                    // page is converted with toString, so it may arrive as a number or a string.
                    final String pageNum = call.argument("page").toString();
                    // With a page id, the page's type picks the reader: normal opens the edition
                    // reader at that page, popup opens the article reader, and any other type
                    // opens nothing. Without a page id, the edition reader opens at the page
                    // number alone.
                    if (!TextUtils.isEmpty(pageId)) {
                        mReaderManager.getContentManager().getPageFromDb(pageId, new IContentManager.IContentListener<BaseReaderPage>() {
                            @Override
                            public void deliverContent(final BaseReaderPage baseReaderPage) {
                                try {
                                    if ("normal".equalsIgnoreCase(baseReaderPage.getPageType())) {
                                        loadEditionReader(pageNum, pageId, edition, result);
                                    } else if ("popup".equalsIgnoreCase(baseReaderPage.getPageType())) {
                                        loadArticleReader(baseReaderPage, pageId);
                                    }
                                }catch (Exception e){
                                    e.printStackTrace();
                                }
                            }

                            @Override
                            public void failed(ContentException error) {
                                Log.e("ReaderLog", "failed: " + error);
                                failLoadEdition(result);
                            }
                        });
                    } else {
                        loadEditionReader(pageNum, pageId, edition, result);
                    }
                    // This reply is posted as soon as the config is applied, before the page
                    // lookup or the reader load has reported back.
                    mHandler.post(() -> {
                        if (result!=null) {
                            try {
                                result.success(true);
                            }catch (Exception e){
                                e.printStackTrace();
                            }
                        }
                    });
                }};
            // The config is fetched from the endpoint that the endpoint manager gives for this
            // edition.
            Uri endpoint = mReaderManager.getEndpointManager().getConfigEndpoint(edition);
            mReaderManager.getContentManager().getConfig(endpoint,configListener);
        }catch (Exception e){
            e.printStackTrace();
            failLoadEdition(result);
        }
    }
    /**
     * Fetches the config for a download. On failure it falls back to the bundled asset config, whose
     * outcome, a config or a failure, goes to the caller's listener.
     */
    private void loadConfigForEditionDownload(final ReaderEdition edition, final IContentManager.IContentListener<PSConfig> listener) {
        try {
            IContentManager.IContentListener<PSConfig> configListener = new IContentManager.IContentListener<PSConfig>() {
                @Override
                public void failed(ContentException error) {
                    // The caller's listener is passed on unchanged, so an asset config is
                    // delivered straight to it and an asset failure calls its failed method.
                    attemptLoadAssetConfig(edition,listener);
                }
                @Override
                public void deliverContent(PSConfig psConfig) {
                    // With a null listener, a delivered config is dropped.
                    if(listener!=null){
                        listener.deliverContent(psConfig);
                    }
                }};
            Uri endpoint = mReaderManager.getEndpointManager().getConfigEndpoint(edition);
            mReaderManager.getContentManager().getConfig(endpoint,configListener);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Opens a popup page in the popup activity and fragment classes registered in setApiKey,
     * starting at the page's number and id. The reader is loaded by the edition GUID taken from
     * the page, with no load listener, so nothing reports back from here.
     */
    protected void loadArticleReader(BaseReaderPage baseReaderPage, String pageId) {
        try {
            String editionGuid = baseReaderPage.getEditionGuid();
            ContentOptions options = new ContentOptions();
            options.pageId = pageId;
            options.pageNum = baseReaderPage.getPageNum();
            options.pageType = baseReaderPage.getPageType();
            options.activityClass = mReaderManager.getClassManager().getPopupClass();
            options.layoutId = getReaderTarget();
            options.fragmentClass = mReaderManager.getClassManager().getPopupsClass();
            options.wasLoadedFromReader = true;
            mReaderManager.loadReader(ctx, editionGuid, options, null);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Loads a bundled config for the edition's publication when assets hold one; otherwise it
     * calls the content manager's getConfig overload that takes only a listener. Either way the
     * outcome goes to the given listener.
     */
    private void attemptLoadAssetConfig(ReaderEdition edition, IContentManager.IContentListener<PSConfig> listener) {
        String configAssetPath = findAssetConfigForEdition(edition);
        if (!TextUtils.isEmpty(configAssetPath)) {
            mReaderManager.getContentManager().getConfig(configAssetPath,listener);
        }else{
            mReaderManager.getContentManager().getConfig(listener);
        }

    }

    private String findAssetConfigForEdition(ReaderEdition edition) {
        try {
            String pubGuid = edition.getPublicationId();
            String targetConfig = pubGuid + ".json";
            String[] configList = ctx.getAssets().list("configs");
            if (configList != null && configList.length > 0) {
                for (String assetConfig : configList) {
                    if (assetConfig.equalsIgnoreCase(targetConfig)) {
                        return "file:///android_asset/configs/" + assetConfig;
                    }
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Opens the edition in the Flutter reader activity and fragment. An empty page number or page
     * id leaves that option unset; a non-numeric page number such as "x" throws in parseInt, and
     * the reader is not opened.
     */
    protected void loadEditionReader(String pageNum, String pageId, ReaderEdition edition, Result result) {
        try {
            ContentOptions options = new ContentOptions();
            if(!TextUtils.isEmpty(pageNum)){
                options.pageNum = Integer.parseInt(pageNum);
            }
            if(!TextUtils.isEmpty(pageId)){
                options.pageId=pageId;
            }
            options.activityClass = FlutterReaderContainerActivity.class;
            options.fragmentClass = FlutterEditionReader.class;
            options.layoutId = getReaderTarget();

            // Both failure and success reply true; a failure is also forwarded to the listener set
            // by init.
            mReaderManager.loadReader(ctx, edition, options, new ReaderLoadListener() {
                @Override
                public void failed(ContentException e) {
                    Log.e("ReaderLog", "loadedition - failed: " + e);

                    if (mReaderLoadListener != null) {
                        mReaderLoadListener.failed(e);
                    }
                    mHandler.post(() -> {
                        if (result!=null) {
                            try {
                                result.success(true);
                            }catch (Exception ex){
                                ex.printStackTrace();
                            }
                        }
                    });
                }
                @Override
                public void loaded() {
                    Log.e("ReaderLog", "loadedition - loaded");

                    mHandler.post(() -> {
                        if (result!=null) {
                            try {
                                result.success(true);
                            }catch (Exception e){
                                e.printStackTrace();
                            }
                        }
                    });
                }
            });
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Fetches the editions named in mEditionsToGet one at a time. Each callback pops the next GUID
     * and calls this method again. A GUID whose lookup fails or delivers nothing is skipped. Once
     * the stack is empty, each bookmarked page is matched to its fetched edition and the list is
     * sent back.
     */
    protected void handleBookmarkRequest(final Result result) {
        try {
            if (mEditionsToGet.size() > 0) {
                // pop takes the most recently pushed GUID, so editions are fetched in reverse
                // first-seen order. The order does not affect the reply, which follows the page
                // order.
                final String bookmarkedEditionGuid = mEditionsToGet.pop();
                IContentManager.IContentListener<ReaderEdition> editionListener = new IContentManager.IContentListener<ReaderEdition>() {
                    @Override
                    public void failed(ContentException e) {
                        // A failed lookup moves on to the next GUID, so that edition's pages are
                        // left out of the reply.
                        handleBookmarkRequest(result);
                    }

                    @Override
                    public void deliverContent(ReaderEdition readerEdition) {
                        try {
                            if (readerEdition != null && mBookmarkEditions != null) {
                                mBookmarkEditions.add(readerEdition);
                            }
                            handleBookmarkRequest(result);
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                };
                mReaderManager.getContentManager().getEdition(bookmarkedEditionGuid, editionListener);
            } else {
                List<Map<String, Object>> bookmarksRSP = new ArrayList<>();
                // The reply follows the order of mBookmarkedPages. Null pages and pages whose
                // edition was not fetched are dropped, and each page takes the first fetched
                // edition with an equal GUID.
                for (BaseReaderPage baseReaderPage : mBookmarkedPages) {
                    if (baseReaderPage != null) {
                        ReaderEdition edition = null;
                        String editionGuid = baseReaderPage.getEditionGuid();
                        for (ReaderEdition filterEdition : mBookmarkEditions) {
                            if (filterEdition.getEditionGuid().equals(editionGuid)) {
                                edition = filterEdition;
                                break;
                            }
                        }

                        if (edition != null) {
                            Map<String, Object> pgRsp = new HashMap<>();
                            pgRsp.put("editionguid", edition.getEditionGuid());
                            pgRsp.put("pubname", edition.getPublicationName());
                            pgRsp.put("pubGUID", edition.getPublicationId());
                            pgRsp.put("lastmodified", edition.getLastModifiedString());
                            pgRsp.put("isencrypted", "");
                            // For popup pages, date holds the edition name and name holds the
                            // page's own name; other pages carry the edition's date and name.
                            if("popup".equalsIgnoreCase(baseReaderPage.getPageType())){
                                pgRsp.put("date", edition.getName());
                                pgRsp.put("name", baseReaderPage.getName());
                            }else{
                                pgRsp.put("date", edition.getDate());
                                pgRsp.put("name", edition.getName());
                            }
                            // The image URL comes from a non-empty ReaderPage thumbnail first,
                            // then from the page JPG endpoint built from getIosPid. If neither is
                            // available, the map has no url key.
                            if(baseReaderPage instanceof ReaderPage) {
                                String thumbnailUrl = ((ReaderPage)baseReaderPage).getThumbnailUrl();
                                if(!TextUtils.isEmpty(thumbnailUrl)){
                                    pgRsp.put("url", thumbnailUrl);
                                }
                            }
                            if(!pgRsp.containsKey("url") && !TextUtils.isEmpty(baseReaderPage.getIosPid())){
                                pgRsp.put("url", mReaderManager.getEndpointManager().getPageJpgEndpoint(baseReaderPage.getIosPid()).toString());
                            }

                            pgRsp.put("pageNum", baseReaderPage.getPageNum());
                            pgRsp.put("pageId", baseReaderPage.getPageId());

                            bookmarksRSP.add(pgRsp);
                        }
                    }
                }

                // Posted once, after every edition lookup has finished.
                mHandler.post(() -> {
                    result.success(bookmarksRSP);
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Layout id of the container that the reader fragment is placed in; because the method is
     * protected, a subclass can point the reader at another container.
     */
    protected int getReaderTarget(){
        return R.id.reader_fragment_target;
    }
}
