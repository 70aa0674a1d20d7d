// Stand-in for the reader SDK, which no registry serves: content that the SDK stores, known by its id.
package com.sollario.reader_sdk.component.object.content;

public interface IContent {
    String getId();
}
