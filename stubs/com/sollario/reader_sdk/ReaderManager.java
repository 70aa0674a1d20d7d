// Stand-in for the reader SDK, which no registry serves: the SDK's entry point. Its state lives in memory in
// this singleton's managers. init is the SDK's licence check; this stand-in of the licence server
// refuses every key.
package com.sollario.reader_sdk;

import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.sollario.reader_sdk.component.config.IConfigManager;
import com.sollario.reader_sdk.component.config.PSConfigManager;
import com.sollario.reader_sdk.component.content.ContentOptions;
import com.sollario.reader_sdk.component.content.IContentManager;
import com.sollario.reader_sdk.component.content.PSBookmarkManager;
import com.sollario.reader_sdk.component.content.PSContentManager;
import com.sollario.reader_sdk.component.downloads2.edition.PSEditionManager;
import com.sollario.reader_sdk.component.endpoint.IEndpointManager;
import com.sollario.reader_sdk.component.listener.ReaderLoadListener;
import com.sollario.reader_sdk.component.misc.PSClassManager;
import com.sollario.reader_sdk.component.object.content.ContentException;
import com.sollario.reader_sdk.component.object.content.ReaderEdition;
import com.sollario.reader_sdk.component.sharing.PSSharingManager;

public class ReaderManager {
    public interface StartupListener {
        void startupVerdict(boolean granted);
    }

    private static ReaderManager instance;

    private final PSContentManager contentManager;
    private final PSBookmarkManager bookmarkManager;
    private final PSEditionManager editionManager;
    private final IConfigManager configManager = new PSConfigManager();
    private final PSClassManager classManager = new PSClassManager();
    private final PSSharingManager sharingManager = new PSSharingManager();
    private IEndpointManager endpointManager;

    private ReaderManager(Application app) {
        contentManager = new PSContentManager(app);
        bookmarkManager = new PSBookmarkManager(contentManager);
        editionManager = new PSEditionManager(contentManager);
    }

    /** Makes the instance that getInstance gives, then gives the licence verdict on apiKey. */
    public static void init(Application app, String apiKey, StartupListener listener) {
        instance = new ReaderManager(app);
        listener.startupVerdict(false);
    }

    public static ReaderManager getInstance() {
        return instance;
    }

    public IContentManager getContentManager() {
        return contentManager;
    }

    public PSBookmarkManager getBookmarkManager() {
        return bookmarkManager;
    }

    public PSEditionManager getEditionManager() {
        return editionManager;
    }

    public IConfigManager getConfigManager() {
        return configManager;
    }

    public PSClassManager getClassManager() {
        return classManager;
    }

    public PSSharingManager getSharingManager() {
        return sharingManager;
    }

    public IEndpointManager getEndpointManager() {
        return endpointManager;
    }

    public void setEndpointManager(IEndpointManager endpointManager) {
        this.endpointManager = endpointManager;
    }

    public void loadReader(Context context, ReaderEdition edition, ContentOptions options, ReaderLoadListener listener) {
        loadReader(context, edition.getEditionGuid(), options, listener);
    }

    /**
     * Starts options.activityClass for a stored edition, with the edition, page and options as the
     * Intent's extras (ContentOptions.EXTRA_...). The listener may be null.
     */
    public void loadReader(Context context, String editionGuid, ContentOptions options, ReaderLoadListener listener) {
        contentManager.getEdition(editionGuid, new IContentManager.IContentListener<ReaderEdition>() {
            @Override
            public void deliverContent(ReaderEdition edition) {
                context.startActivity(new Intent(context, options.activityClass)
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        .putExtra(ContentOptions.EXTRA_EDITION_GUID, editionGuid)
                        .putExtra(ContentOptions.EXTRA_PAGE_NUM, options.pageNum)
                        .putExtra(ContentOptions.EXTRA_PAGE_ID, options.pageId)
                        .putExtra(ContentOptions.EXTRA_PAGE_TYPE, options.pageType)
                        .putExtra(ContentOptions.EXTRA_FRAGMENT_CLASS, options.fragmentClass.getName())
                        .putExtra(ContentOptions.EXTRA_LAYOUT_ID, options.layoutId)
                        .putExtra(ContentOptions.EXTRA_LOADED_FROM_READER, options.wasLoadedFromReader));
                if (listener != null) {
                    listener.loaded();
                }
            }

            @Override
            public void failed(ContentException e) {
                if (listener != null) {
                    listener.failed(e);
                }
            }
        });
    }
}
