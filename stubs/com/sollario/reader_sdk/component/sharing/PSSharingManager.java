// Stand-in for the reader SDK, which no registry serves: whether shared URLs are masked, and the mask.
package com.sollario.reader_sdk.component.sharing;

public class PSSharingManager {
    private boolean urlMasking;
    private String urlMask;

    public void enableUrlMasking(boolean urlMasking) {
        this.urlMasking = urlMasking;
    }

    public boolean isUrlMasking() {
        return urlMasking;
    }

    public void setUrlMask(String urlMask) {
        this.urlMask = urlMask;
    }

    public String getUrlMask() {
        return urlMask;
    }
}
