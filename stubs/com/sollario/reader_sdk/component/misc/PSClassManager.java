// Stand-in for the reader SDK, which no registry serves: which activity and fragment classes the reader
// opens for each screen.
package com.sollario.reader_sdk.component.misc;

public class PSClassManager {
    private Class<?> archiveClass;
    private Class<?> searchClass;
    private Class<?> downloadsClass;
    private Class<?> bookmarksClass;
    private Class<?> savedPopupsClass;
    private Class<?> pageBrowserClass;
    private Class<?> popupClass;
    private Class<?> popupsClass;

    public void setArchiveClass(Class<?> archiveClass) {
        this.archiveClass = archiveClass;
    }

    public void setSearchClass(Class<?> searchClass) {
        this.searchClass = searchClass;
    }

    public void setDownloadsClass(Class<?> downloadsClass) {
        this.downloadsClass = downloadsClass;
    }

    public void setBookmarksClass(Class<?> bookmarksClass) {
        this.bookmarksClass = bookmarksClass;
    }

    public void setSavedPopupsClass(Class<?> savedPopupsClass) {
        this.savedPopupsClass = savedPopupsClass;
    }

    public void setPageBrowserClass(Class<?> pageBrowserClass) {
        this.pageBrowserClass = pageBrowserClass;
    }

    /** The activity that holds a popup page. */
    public Class<?> getPopupClass() {
        return popupClass;
    }

    public void setPopupClass(Class<?> popupClass) {
        this.popupClass = popupClass;
    }

    /** The fragment that shows a popup page. */
    public Class<?> getPopupsClass() {
        return popupsClass;
    }

    public void setPopupsClass(Class<?> popupsClass) {
        this.popupsClass = popupsClass;
    }
}
