// Stand-in for the reader SDK, which no registry serves: a page of an edition. Popup pages are plain
// BaseReaderPages; normal pages are ReaderPages.
package com.sollario.reader_sdk.component.object.content;

public class BaseReaderPage {
    private final String editionGuid;
    private final String pageId;
    private final int pageNum;
    private final String pageType;
    private final String name;
    private final String iosPid;

    public BaseReaderPage(String editionGuid, String pageId, int pageNum, String pageType, String name, String iosPid) {
        this.editionGuid = editionGuid;
        this.pageId = pageId;
        this.pageNum = pageNum;
        this.pageType = pageType;
        this.name = name;
        this.iosPid = iosPid;
    }

    public String getEditionGuid() {
        return editionGuid;
    }

    public String getPageId() {
        return pageId;
    }

    public int getPageNum() {
        return pageNum;
    }

    public String getPageType() {
        return pageType;
    }

    public String getName() {
        return name;
    }

    public String getIosPid() {
        return iosPid;
    }
}
