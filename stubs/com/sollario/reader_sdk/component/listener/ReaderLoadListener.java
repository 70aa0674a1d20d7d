// Stand-in for the reader SDK, which no registry serves: told how opening the reader went.
package com.sollario.reader_sdk.component.listener;

import com.sollario.reader_sdk.component.object.content.ContentException;

public interface ReaderLoadListener {
    void failed(ContentException e);

    void loaded();
}
