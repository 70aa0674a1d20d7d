/*
 * Generic reader host: it inflates a fixed layout and, on first creation only, creates the
 * fragment class named in the Intent extras, passing those extras on as its arguments.
 */
package com.sollario.feedapp.activities;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;

import com.sollario.feedapp.R;
import com.sollario.reader_sdk.component.content.ContentOptions;

/**
 * Holds the reader: places the Intent's fragment class, with the Intent's extras as its
 * arguments, into the Intent's layout id.
 */
public class FlutterReaderContainerActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reader_container);
        // After recreation the fragment manager restores the fragment itself; replacing it here
        // would throw away its restored state.
        if (savedInstanceState == null) {
            Bundle extras = getIntent().getExtras();
            // Extras must exist and name a Fragment class with a public no-argument constructor.
            Fragment reader = Fragment.instantiate(this, extras.getString(ContentOptions.EXTRA_FRAGMENT_CLASS), extras);
            getFragmentManager().beginTransaction()
                    .replace(extras.getInt(ContentOptions.EXTRA_LAYOUT_ID), reader)
                    .commit();
        }
    }
}
