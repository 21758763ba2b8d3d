package jp.gcluster.util;

import android.app.Activity;
import android.view.ViewGroup;
import android.webkit.WebView;

/**
 * View helpers.
 */
public class ViewUtil {
	private ViewUtil() {}

	/** Takes the web view out of its parent and releases it. */
	public static void cleanupWebView(Activity activity, ViewGroup parent, WebView webView) {
		if (webView == null) {
			return;
		}
		// Detached before destroy, as WebView must be out of the view tree when destroyed. A null
		// parent skips this step.
		if (parent != null) {
			parent.removeView(webView);
		}
		webView.stopLoading();
		webView.removeAllViews();
		webView.destroy();
	}
}
