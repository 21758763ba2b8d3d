/*
 * Opens each settings screen of both packages with the gamepad-mode and user-info extras. It
 * checks the rows, the version and user-id summaries, the links that start
 * WebViewContainerActivity, and that Back returns to StreamingModeActivity. The last two tests
 * first connect a game session, then count "gc_send_input 116 1" and "117 1" lines in
 * ShadowGCGamePad.sent() as screens open, pause or are left. After each test the session is ended
 * and the recorded lines are reset.
 */
package jp.co.zaldarix.game.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.view.KeyEvent;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.PreferenceFragmentCompat;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import gcclient.ShadowGCGamePad;
import jp.co.zaldarix.game.ff13_2.R;

@RunWith(RobolectricTestRunner.class)
public class PreferenceScreensTest {
	/**
	 * The summary the screens are expected to show for USER: the same characters with hyphens
	 * added.
	 */
	private static final String USER_ID = "ABCD-1234--WXYZ";
	/**
	 * The inquiry link carries the user id as given, with no hyphens.
	 */
	private static final String INQUIRY = WebViewContainerActivity.URL_INQUIRY
			+ "ref=singleApp&notes=" + Sessions.USER + "&title=SquareEnixFFXIII2";

	@After
	public void endSession() throws InterruptedException {
		Sessions.end(0, -1);
		ShadowGCGamePad.reset();
	}

	private static Intent extras(int gamepadMode) {
		return new Intent().putExtra("gamepadmode", gamepadMode).putExtra("userinfo", Sessions.USER);
	}

	private static <T extends Activity> T open(Class<T> screen, int gamepadMode) {
		// setup takes the screen through create, start, resume and visible, and idle then runs
		// what those steps posted.
		T activity = Robolectric.buildActivity(screen, extras(gamepadMode)).setup().get();
		Sessions.idle();
		return activity;
	}

	private static void clickRow(PreferenceActivity activity, String key) {
		ListView list = activity.findViewById(android.R.id.list);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Compares by identity: the adapter item must be the same preference object that the
			// screen finds by key.
			if (list.getAdapter().getItem(i) == activity.findPreference(key)) {
				list.performItemClick(null, i, i);
				return;
			}
		}
		// A missing row fails the test with the key as its message.
		throw new AssertionError(key);
	}

	private static void assertOpened(Activity from, String url) {
		// Takes the next unread started intent, so each call checks exactly one start.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(WebViewContainerActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(url, intent.getStringExtra(WebViewContainerActivity.INTENT_KEY_OPEN_URL));
		// The web page screen must be told to return to the opener's own class.
		assertEquals(from.getClass(), intent.getSerializableExtra(WebViewContainerActivity.INTENT_KEY_BACK_ACTIVITY));
	}

	private static void assertBackToGame(Activity from) {
		// Only ACTION_DOWN is sent, and that alone must start the game screen and finish this one.
		from.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(StreamingModeActivity.class.getName(),
				shadowOf(from).getNextStartedActivity().getComponent().getClassName());
		assertTrue(from.isFinishing());
	}

	@Test
	public void settingsScreenShowsRowsLinksAndReturns() {
		StreamingModePreferenceActivity activity = open(StreamingModePreferenceActivity.class, 0);
		// With gamepad mode 0 the list adapter is expected to hold eight rows.
		assertEquals(8, ((ListView) activity.findViewById(android.R.id.list)).getAdapter().getCount());
		assertEquals("Vibrate on touch", activity.findPreference("streaming_vibration_checkbox_key").getTitle());
		assertEquals("1.0.0", activity.findPreference("streaming_preference_version").getSummary());
		assertEquals(USER_ID, activity.findPreference("streaming_preference_user_information").getSummary());

		clickRow(activity, "streaming_preference_faq");
		assertOpened(activity, WebViewContainerActivity.URL_FAQ);
		// Each link is clicked on a newly opened screen, so each next-started check reads only
		// that click's intent.
		activity = open(StreamingModePreferenceActivity.class, 0);
		clickRow(activity, "streaming_preference_link_inquiry");
		assertOpened(activity, INQUIRY);

		assertBackToGame(open(StreamingModePreferenceActivity.class, 0));
	}

	@Test
	public void showGamepadSwitchesDependentRows() {
		StreamingModePreferenceActivity activity = open(StreamingModePreferenceActivity.class, 0);
		Preference mode = activity.findPreference("streaming_gamepad_mode_checkbox_key");
		// The first click is expected to switch the dependent rows to the no-focus layout and
		// disable the mode row; the second restores the child layout and re-enables it.
		clickRow(activity, "streaming_gamepad_show_checkbox_key");
		assertEquals(R.layout.preference_child_for_no_focus,
				activity.findPreference("streaming_vibration_checkbox_key").getLayoutResource());
		assertEquals(R.layout.preference_child_for_no_focus, mode.getLayoutResource());
		assertFalse(mode.isEnabled());
		clickRow(activity, "streaming_gamepad_show_checkbox_key");
		assertEquals(R.layout.preference_child,
				activity.findPreference("streaming_gamepad_fadeout_checkbox_key").getLayoutResource());
		assertTrue(mode.isEnabled());

		// With mode 1 the mode row keeps its own layout and stays disabled whatever show-gamepad
		// is.
		activity = open(StreamingModePreferenceActivity.class, 1);
		mode = activity.findPreference("streaming_gamepad_mode_checkbox_key");
		int modeLayout = mode.getLayoutResource();
		clickRow(activity, "streaming_gamepad_show_checkbox_key");
		assertEquals(R.layout.preference_child_for_no_focus,
				activity.findPreference("streaming_vibration_checkbox_key").getLayoutResource());
		assertEquals(modeLayout, mode.getLayoutResource());
		assertFalse(mode.isEnabled());
	}

	@Test
	public void inputOnlySettingsScreenShowsLinksAndReturns() {
		StreamingModeInputOnlyPreferenceActivity activity = open(StreamingModeInputOnlyPreferenceActivity.class, 0);
		assertEquals("1.0.0", activity.findPreference("streaming_preference_version").getSummary());
		assertEquals(USER_ID, activity.findPreference("streaming_preference_user_information").getSummary());
		clickRow(activity, "streaming_preference_link_inquiry");
		assertOpened(activity, INQUIRY);

		assertBackToGame(open(StreamingModeInputOnlyPreferenceActivity.class, 0));
	}

	private static PreferenceFragmentCompat fragment(AppCompatActivity activity) {
		// The androidx screens hold their rows in a fragment in the main_pref container, so rows
		// are looked up there and not on the activity.
		return (PreferenceFragmentCompat) activity.getSupportFragmentManager().findFragmentById(R.id.main_pref);
	}

	@Test
	public void otherVersionSettingsScreensShowLinksAndReturn() {
		for (Class<? extends AppCompatActivity> screen : Arrays.asList(
				jp.co.ralretro.base.activity.StreamingModePreferenceActivity.class,
				jp.co.ralretro.base.activity.StreamingModeInputOnlyPreferenceActivity.class)) {
			AppCompatActivity activity = open(screen, 0);
			PreferenceFragmentCompat preferences = fragment(activity);
			assertEquals("1.0.0", preferences.findPreference("streaming_preference_version").getSummary());
			assertEquals(USER_ID, preferences.findPreference("streaming_preference_user_information").getSummary());
			// performClick runs the row's click handling directly, because these screens have no
			// android.R.id.list ListView for clickRow.
			preferences.findPreference("streaming_preference_faq").performClick();
			assertOpened(activity, WebViewContainerActivity.URL_FAQ);
			assertBackToGame(activity);
		}
	}

	@Test
	public void otherVersionSettingsScreensSurviveRecreation() {
		for (Class<? extends AppCompatActivity> screen : Arrays.asList(
				jp.co.ralretro.base.activity.StreamingModePreferenceActivity.class,
				jp.co.ralretro.base.activity.StreamingModeInputOnlyPreferenceActivity.class)) {
			// recreate destroys the activity and rebuilds it from saved state; the fragment must
			// come back attached, with its user-id summary set.
			AppCompatActivity activity = Robolectric.buildActivity(screen, extras(0)).setup().recreate().get();
			PreferenceFragmentCompat preferences = fragment(activity);
			assertTrue(preferences.getView().isAttachedToWindow());
			assertEquals(USER_ID, preferences.findPreference("streaming_preference_user_information").getSummary());
			assertBackToGame(activity);
		}
	}

	@Test
	public void shortUserIdIsShownAsGiven() {
		// There is no gamepadmode extra here, and the three-character id is expected back
		// unchanged, with no hyphens added as USER gets.
		Intent shortId = new Intent().putExtra("userinfo", "ABC");
		assertEquals("ABC", Robolectric.buildActivity(StreamingModePreferenceActivity.class, shortId).setup().get()
				.findPreference("streaming_preference_user_information").getSummary());
		assertEquals("ABC", Robolectric.buildActivity(StreamingModeInputOnlyPreferenceActivity.class, shortId).setup().get()
				.findPreference("streaming_preference_user_information").getSummary());
		AppCompatActivity activity = Robolectric.buildActivity(
				jp.co.ralretro.base.activity.StreamingModePreferenceActivity.class, shortId).setup().get();
		assertEquals("ABC", fragment(activity).findPreference("streaming_preference_user_information").getSummary());
	}

	@Test
	public void otherVersionGamepadModeRowFollowsMode() {
		PreferenceFragmentCompat preferences =
				fragment(open(jp.co.ralretro.base.activity.StreamingModePreferenceActivity.class, 0));
		androidx.preference.Preference mode = preferences.findPreference("streaming_gamepad_mode_checkbox_key");
		assertTrue(mode.isEnabled());
		preferences.findPreference("streaming_gamepad_show_checkbox_key").performClick();
		assertFalse(mode.isEnabled());

		preferences = fragment(open(jp.co.ralretro.base.activity.StreamingModePreferenceActivity.class, 1));
		// Mode 1 disables the row outright instead of adding a dependency.
		assertFalse(preferences.findPreference("streaming_gamepad_mode_checkbox_key").isEnabled());
	}

	private static int count(int from, String line) {
		List<String> sent = ShadowGCGamePad.sent();
		// Counts exact matches after index from only, so lines from earlier screens are left out.
		return Collections.frequency(sent.subList(from, sent.size()), line);
	}

	@Test
	public void settingsAndWebPageScreensPauseAndResumeTheGame() {
		Sessions.connect("TOKEN");
		// Becomes true after the first screen's pause, since every later screen opens after the
		// previous step's pause.
		boolean paused = false;
		for (Class<? extends Activity> screen : Arrays.asList(StreamingModePreferenceActivity.class,
				StreamingModeInputOnlyPreferenceActivity.class,
				jp.co.ralretro.base.activity.StreamingModePreferenceActivity.class,
				jp.co.ralretro.base.activity.StreamingModeInputOnlyPreferenceActivity.class)) {
			int from = ShadowGCGamePad.sent().size();
			ActivityController<? extends Activity> controller =
					Robolectric.buildActivity(screen, extras(0)).setup();
			Sessions.idle();
			// The first screen opens with no earlier pause and expects no "117 1" line; each later
			// screen expects exactly one.
			assertEquals(screen.getName(), paused ? 1 : 0, count(from, "gc_send_input 117 1"));
			// Pausing without userLeaving is expected to send exactly one "116 1" line for this
			// step.
			controller.pause();
			Sessions.idle();
			assertEquals(screen.getName(), 1, count(from, "gc_send_input 116 1"));
			paused = true;
		}

		Intent page = new Intent().putExtra(WebViewContainerActivity.INTENT_KEY_OPEN_URL, WebViewContainerActivity.URL_FAQ)
				.putExtra(WebViewContainerActivity.INTENT_KEY_BACK_ACTIVITY, StreamingModePreferenceActivity.class);
		int from = ShadowGCGamePad.sent().size();
		// userLeaving on the web page screen, with no pause, is expected to send one "116 1" line.
		Robolectric.buildActivity(WebViewContainerActivity.class, page).setup().userLeaving();
		Sessions.idle();
		assertEquals(1, count(from, "gc_send_input 116 1"));
	}

	@Test
	public void ownTransitionsDoNotStopTheGame() {
		Sessions.connect("TOKEN");
		int from = ShadowGCGamePad.sent().size();
		for (Class<? extends Activity> screen : Arrays.asList(StreamingModePreferenceActivity.class,
				StreamingModeInputOnlyPreferenceActivity.class,
				jp.co.ralretro.base.activity.StreamingModePreferenceActivity.class,
				jp.co.ralretro.base.activity.StreamingModeInputOnlyPreferenceActivity.class)) {
			ActivityController<? extends Activity> controller = Robolectric.buildActivity(screen, extras(0)).setup();
			// Back starts the game screen first, then userLeaving and pause run; a screen left
			// this way is expected to send no "116 1" line.
			controller.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			controller.userLeaving().pause();
		}
		Sessions.idle();
		// Counted once over all four screens, after idling so that all posted work has run.
		assertEquals(0, count(from, "gc_send_input 116 1"));
	}
}
