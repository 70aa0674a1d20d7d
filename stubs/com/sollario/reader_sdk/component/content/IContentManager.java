// Stand-in for the reader SDK, which no registry serves: looks up stored editions and pages, and
// reads configs.
package com.sollario.reader_sdk.component.content;

import android.net.Uri;

import com.sollario.reader_sdk.component.downloads2.edition.PSEditionManager;
import com.sollario.reader_sdk.component.object.config.PSConfig;
import com.sollario.reader_sdk.component.object.content.BaseReaderPage;
import com.sollario.reader_sdk.component.object.content.ContentException;
import com.sollario.reader_sdk.component.object.content.IContent;
import com.sollario.reader_sdk.component.object.content.ReaderEdition;
import com.sollario.utilities.Listeners;

import java.util.List;

public interface IContentManager {
    interface IContentListener<T> {
        void deliverContent(T content);

        void failed(ContentException e);
    }

    interface IContentListListener<T> extends IContentListener<T> {
    }

    interface IContentProgressListener extends IContentListener<IContent> {
        void progressUpdate(String msg, int percent, PSEditionManager.PSDownloadState downloadState);
    }

    void getEdition(String editionGuid, IContentListener<ReaderEdition> listener);

    void getPageFromDb(String pageId, IContentListener<BaseReaderPage> listener);

    /** Lists the stored editions; every stored edition is downloaded, so downloadedOnly changes nothing. */
    void getEditionListFromDb(boolean downloadedOnly, IContentListListener<List<ReaderEdition>> listener);

    void getConfig(Uri url, IContentListener<PSConfig> listener);

    /** Reads a file:///android_asset/ path from the app's assets. */
    void getConfig(String assetPath, IContentListener<PSConfig> listener);

    /** Gives the default config. */
    void getConfig(IContentListener<PSConfig> listener);

    void cacheConfigResources(PSConfig config, Listeners.CompleteFailedListener listener);
}
