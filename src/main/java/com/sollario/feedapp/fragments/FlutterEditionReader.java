/*
 * Builds the edition reader's view: a TextView labelled with the page number from its arguments,
 * unless metering withholds that page, in which case the view stays empty and Dart gets a metering
 * event.
 */
package com.sollario.feedapp.fragments;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sollario.feedapp.R;
import com.sollario.feedapp.ReaderPluginLauncher;
import com.sollario.feedapp.metering.UserMetering;
import com.sollario.reader_sdk.component.content.ContentOptions;

/**
 * The edition reader. It shows the page it was opened at in a plain view; the page renderer is not
 * rebuilt. A page above the metering limit is withheld and Dart is told.
 */
public class FlutterEditionReader extends Fragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        int pageNum = getArguments().getInt(ContentOptions.EXTRA_PAGE_NUM);
        TextView page = new TextView(getActivity());
        // All three conditions must hold, and the limit itself is allowed: maxPageCount 2 shows
        // page 2, while maxPageCount 1 withholds it.
        if (UserMetering.hasMetering && UserMetering.meteringEnabled && pageNum > UserMetering.maxPageCount) {
            UserMetering.setMetered(true);
            // The event's arguments are the map that setMetering built.
            ReaderPluginLauncher.sendEvent("metering", UserMetering.metering);
        } else {
            page.setText(getString(R.string.reader_page, pageNum));
        }
        return page;
    }
}
