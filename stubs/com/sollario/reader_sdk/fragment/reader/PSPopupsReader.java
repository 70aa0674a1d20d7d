// Stand-in for the reader SDK, which no registry serves: the fragment that shows a popup page. It shows
// the page id it was given, in a plain view; the page renderer is not rebuilt.
package com.sollario.reader_sdk.fragment.reader;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sollario.reader_sdk.component.content.ContentOptions;

public class PSPopupsReader extends Fragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        TextView view = new TextView(getActivity());
        view.setText(getArguments().getString(ContentOptions.EXTRA_PAGE_ID));
        return view;
    }
}
