package com.sollario.feedapp.activities;

/** Holds the popup reader, the same way the edition reader's container does. */
public class FlutterPopupsReaderContainerActivity extends FlutterReaderContainerActivity {
}
