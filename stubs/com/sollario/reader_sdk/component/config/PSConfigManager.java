// Stand-in for the reader SDK, which no registry serves: keeps the config and the modes set on it.
package com.sollario.reader_sdk.component.config;

import com.sollario.reader_sdk.component.object.config.PSConfig;

public class PSConfigManager implements IConfigManager {
    private PSConfig config;
    private boolean magazineMode;
    private boolean navbarOverlayMode;
    private int autoHideMillis;

    @Override
    public void setConfig(PSConfig config) {
        this.config = config;
    }

    @Override
    public void setReaderMagazineMode(boolean magazineMode) {
        this.magazineMode = magazineMode;
    }

    @Override
    public boolean isReaderMagazineMode() {
        return magazineMode;
    }

    @Override
    public void setReaderNavbarOverlayMode(boolean navbarOverlayMode) {
        this.navbarOverlayMode = navbarOverlayMode;
    }

    @Override
    public boolean isReaderNavbarOverlayMode() {
        return navbarOverlayMode;
    }

    @Override
    public void setReaderAutoHideNavBars(int autoHideMillis) {
        this.autoHideMillis = autoHideMillis;
    }

    @Override
    public int getReaderAutoHideNavBars() {
        return autoHideMillis;
    }
}
