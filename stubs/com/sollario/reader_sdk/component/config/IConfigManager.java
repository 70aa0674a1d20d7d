// Stand-in for the reader SDK, which no registry serves: the reader's config and its navbar modes.
package com.sollario.reader_sdk.component.config;

import com.sollario.reader_sdk.component.object.config.PSConfig;

public interface IConfigManager {
    void setConfig(PSConfig config);

    void setReaderMagazineMode(boolean magazineMode);

    boolean isReaderMagazineMode();

    void setReaderNavbarOverlayMode(boolean navbarOverlayMode);

    boolean isReaderNavbarOverlayMode();

    /** Milliseconds before the navbars hide; negative never hides them. */
    void setReaderAutoHideNavBars(int autoHideMillis);

    int getReaderAutoHideNavBars();
}
