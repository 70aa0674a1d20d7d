// Stand-in for the reader SDK, which no registry serves: the URLs the SDK fetches an edition's config
// and page images from. The app implements it and sets it on ReaderManager.
package com.sollario.reader_sdk.component.endpoint;

import android.net.Uri;

import com.sollario.reader_sdk.component.object.content.ReaderEdition;

public interface IEndpointManager {
    Uri getConfigEndpoint(ReaderEdition edition);

    Uri getPageJpgEndpoint(String pid);
}
