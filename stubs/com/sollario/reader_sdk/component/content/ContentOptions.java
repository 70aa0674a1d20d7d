// Stand-in for the reader SDK, which no registry serves: what the reader opens and where. loadReader
// hands these on as the started activity's Intent extras, under the EXTRA_ names.
package com.sollario.reader_sdk.component.content;

public class ContentOptions {
    public static final String EXTRA_EDITION_GUID = "editionGuid";
    public static final String EXTRA_PAGE_NUM = "pageNum";
    public static final String EXTRA_PAGE_ID = "pageId";
    public static final String EXTRA_PAGE_TYPE = "pageType";
    public static final String EXTRA_FRAGMENT_CLASS = "fragmentClass";
    public static final String EXTRA_LAYOUT_ID = "layoutId";
    public static final String EXTRA_LOADED_FROM_READER = "wasLoadedFromReader";

    public String pageId;
    public int pageNum;
    public String pageType;
    public Class<?> activityClass;
    public Class<?> fragmentClass;
    public int layoutId;
    public boolean wasLoadedFromReader;
}
