// Stand-in for the reader SDK, which no registry serves: a normal page, with its thumbnail.
package com.sollario.reader_sdk.component.object.content;

public class ReaderPage extends BaseReaderPage {
    private final String thumbnailUrl;

    public ReaderPage(String editionGuid, String pageId, int pageNum, String pageType, String name, String iosPid,
                      String thumbnailUrl) {
        super(editionGuid, pageId, pageNum, pageType, name, iosPid);
        this.thumbnailUrl = thumbnailUrl;
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }
}
