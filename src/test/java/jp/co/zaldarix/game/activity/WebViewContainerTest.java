/*
 * Checks WebViewContainerActivity under Robolectric's WebView shadow, which records loaded URLs
 * and go-back calls without rendering anything. Each test opens the activity with a URL and a back
 * activity, then drives it with key events, a dialog button or direct calls to the WebViewClient.
 * The tests cover the FAQ page loading, Back walking the page history before returning to the back
 * activity, the network error shown when offline, and the title bar taking a known page's title or
 * else the page's own.
 */
package jp.co.zaldarix.game.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import jp.co.zaldarix.game.ff13_2.R;

@RunWith(RobolectricTestRunner.class)
public class WebViewContainerTest {
	private final Context context = RuntimeEnvironment.getApplication();

	/**
	 * The back activity travels as a class extra, and both Back and the error dialog's OK expect
	 * to start it. Idling lets the initial load or the error dialog settle before the test looks.
	 */
	private static WebViewContainerActivity open(String url) {
		Intent intent = new Intent()
				.putExtra(WebViewContainerActivity.INTENT_KEY_OPEN_URL, url)
				.putExtra(WebViewContainerActivity.INTENT_KEY_BACK_ACTIVITY, StreamingModePreferenceActivity.class);
		WebViewContainerActivity activity =
				Robolectric.buildActivity(WebViewContainerActivity.class, intent).setup().get();
		Sessions.idle();
		return activity;
	}

	/**
	 * Sends both down and up, since Back may be handled on either event.
	 */
	private static void pressBack(WebViewContainerActivity activity) {
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
	}

	@Test
	public void onlineLoadsPageAndBackWalksHistoryThenReturns() {
		WebViewContainerActivity activity = open(WebViewContainerActivity.URL_FAQ);
		WebView webView = activity.findViewById(R.id.web_view);
		assertEquals(WebViewContainerActivity.URL_FAQ, shadowOf(webView).getLastLoadedUrl());

		// While the shadow reports history, Back only calls goBack and keeps the screen. Without
		// history, Back starts the back activity and finishes.
		shadowOf(webView).setCanGoBack(true);
		pressBack(activity);
		assertEquals(1, shadowOf(webView).getGoBackInvocations());
		assertFalse(activity.isFinishing());

		shadowOf(webView).setCanGoBack(false);
		pressBack(activity);
		assertEquals(StreamingModePreferenceActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void offlineShowsNetworkErrorAndOkReturns() {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network is how the activity is made to see no connection.
		shadowOf(manager).setActiveNetworkInfo(null);
		WebViewContainerActivity activity = open(WebViewContainerActivity.URL_FAQ);

		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals(context.getString(R.string.web_view_network_error_dialog_message),
				((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Sessions.idle();
		assertEquals(StreamingModePreferenceActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void pageTitleComesFromTableOrFallsBack() {
		WebViewContainerActivity activity = open(WebViewContainerActivity.URL_FAQ);
		WebView webView = activity.findViewById(R.id.web_view);
		WebViewClient client = shadowOf(webView).getWebViewClient();
		TextView title = activity.findViewById(R.id.title_bar_label_text);

		// The inquiry URL with a query suffix must still map to its table title. An unknown URL
		// falls back to the WebView's own title.
		client.onPageFinished(webView, WebViewContainerActivity.URL_INQUIRY + "ref=singleApp");
		assertEquals("Contact us", title.getText().toString());
		client.onPageFinished(webView, "http://streaming-service.example/other.html");
		assertEquals(webView.getTitle(), title.getText().toString());
	}
}
