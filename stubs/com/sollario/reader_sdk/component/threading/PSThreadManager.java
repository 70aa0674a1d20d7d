// Stand-in for the reader SDK, which no registry serves: runs work on the UI thread.
package com.sollario.reader_sdk.component.threading;

import android.os.Handler;
import android.os.Looper;

public class PSThreadManager {
    private static final PSThreadManager INSTANCE = new PSThreadManager();

    public static PSThreadManager getInstance() {
        return INSTANCE;
    }

    public void submitOnUiThread(Runnable task) {
        new Handler(Looper.getMainLooper()).post(task);
    }
}
