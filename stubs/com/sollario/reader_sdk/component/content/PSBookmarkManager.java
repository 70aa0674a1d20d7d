// Stand-in for the reader SDK, which no registry serves: the bookmarked pages, kept by page id. A
// bookmark whose page is no longer stored is not listed.
package com.sollario.reader_sdk.component.content;

import com.sollario.reader_sdk.component.object.content.BaseReaderPage;
import com.sollario.reader_sdk.component.object.content.ReaderEdition;
import com.sollario.reader_sdk.component.object.content.ReaderPage;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class PSBookmarkManager {
    private final Set<String> bookmarkedPageIds = new LinkedHashSet<>();
    private final PSContentManager content;

    public PSBookmarkManager(PSContentManager content) {
        this.content = content;
    }

    /** The reader's "bookmark this page". */
    public void addBookmark(BaseReaderPage page) {
        bookmarkedPageIds.add(page.getPageId());
    }

    public void getAllBookmarks(IContentManager.IContentListListener<List<? extends BaseReaderPage>> listener) {
        List<BaseReaderPage> bookmarks = new ArrayList<>();
        for (String pageId : bookmarkedPageIds) {
            BaseReaderPage page = content.pages.get(pageId);
            if (page != null) {
                bookmarks.add(page);
            }
        }
        listener.deliverContent(bookmarks);
    }

    /** Removes the pages' bookmarks. The edition and the notify flag are not needed by this stand-in. */
    public void removeBookmarks(List<ReaderPage> pages, ReaderEdition edition, boolean notify) {
        for (ReaderPage page : pages) {
            bookmarkedPageIds.remove(page.getPageId());
        }
    }
}
