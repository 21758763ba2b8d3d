package jp.gcluster.browser;

import android.app.Activity;

/**
 * The browser screen that an input-only session returns to. It is not part of this build's
 * screens: only the class is named.
 */
public class GCBrowserActivity extends Activity {
}
