/*
 * Builds the reader SDK's endpoint URIs by appending to one fixed media host: a JSON config path
 * per publication, and an image query keyed by page id.
 */
package com.sollario.feedapp;

import android.net.Uri;

import com.sollario.reader_sdk.component.endpoint.IEndpointManager;
import com.sollario.reader_sdk.component.object.content.ReaderEdition;

/**
 * Config and page image URLs on the media host that the edition images come from. The config
 * follows the bundled asset layout: configs/<publicationGuid>.json.
 */
public class FlutterEndpointManager implements IEndpointManager {
    private static final String MEDIA_HOST = "https://media.example/";

    @Override
    public Uri getConfigEndpoint(ReaderEdition edition) {
        return Uri.parse(MEDIA_HOST + "configs/" + edition.getPublicationId() + ".json");
    }

    @Override
    public Uri getPageJpgEndpoint(String pid) {
        // pid is appended without encoding, so pid9 gives get_image.aspx?pid=pid9, which is the
        // popup bookmark url the tests expect.
        return Uri.parse(MEDIA_HOST + "get_image.aspx?pid=" + pid);
    }
}
