// Stand-in for the reader SDK, which no registry serves: one of the SDK's own screens, registered with
// PSClassManager. A plain activity; the plugin never opens it.
package com.sollario.psreadersdk.activity.search;

import android.app.Activity;

public class PSSearchActivity extends Activity {
}
