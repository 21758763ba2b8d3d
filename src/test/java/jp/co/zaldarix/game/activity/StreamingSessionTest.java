/*
 * Drives StreamingModeActivity through whole sessions under Robolectric, with ShadowGCGamePad
 * standing in for the native client and its game server. Sessions builds launch intents and
 * connected activities, pumps the looper and waits on conditions. ShadowGCGamePad records every
 * input call in order and lets a test deliver server messages or end a session. Assertions then
 * read dialog texts, menu item entry names and that input log. Each test must end its session and
 * reset the shadow's statics afterwards, because they outlive the test.
 */
package jp.co.zaldarix.game.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.View;
import android.widget.PopupMenu;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import gcclient.ShadowGCGamePad;
import jp.co.zaldarix.game.ff13_2.R;

@RunWith(RobolectricTestRunner.class)
public class StreamingSessionTest {
	private final Context context = RuntimeEnvironment.getApplication();

	/**
	 * Ends any running session and clears the shadow's input log, held video and touch input name,
	 * because Robolectric does not reset these statics between tests.
	 */
	@After
	public void endSession() throws InterruptedException {
		Sessions.end(0, -1);
		ShadowGCGamePad.reset();
	}

	/**
	 * Expects a dialog with the standard message view; a dialog without one gives a
	 * NullPointerException here.
	 */
	private static String message(Dialog dialog) {
		return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
	}

	/**
	 * Idling after the click lets the handlers posted by the click run before the test checks
	 * whether the activity is finishing.
	 */
	private static void clickOk() {
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Sessions.idle();
	}

	/**
	 * Fills a throwaway menu through the activity's own onCreateOptionsMenu and returns the items'
	 * resource entry names, such as "settings", so the assertions do not depend on id values.
	 */
	private static List<String> items(StreamingModeActivity activity) {
		Menu menu = new PopupMenu(activity, null).getMenu();
		activity.onCreateOptionsMenu(menu);
		List<String> ids = new ArrayList<>();
		for (int i = 0; i < menu.size(); i++) {
			ids.add(activity.getResources().getResourceEntryName(menu.getItem(i).getItemId()));
		}
		return ids;
	}

	@Test
	public void startConnectsAndShowsGamepad() {
		StreamingModeActivity activity = Sessions.connect("TOKEN").get();

		assertEquals("localhost", ShadowGCGamePad.serverAddress);
		assertEquals(5000, ShadowGCGamePad.serverPort);
		assertEquals("TOKEN", ShadowGCGamePad.securityToken);
		assertEquals("jp.co.zaldarix.game.ff13_2.comittee", ShadowGCGamePad.localSocketName);
		assertTrue(ShadowGCGamePad.audioSampleRate > 0 && ShadowGCGamePad.audioFramesPerBuffer > 0);
		// The progress dialog shown while connecting must be dismissed by the time connect
		// returns.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.gamepad_layout).getVisibility());
		// The touch input name is set later, from the session's message handling, so the test
		// waits for it instead of asserting at once.
		Sessions.waitFor(() -> ShadowGCGamePad.touchInputName != null);
		assertFalse(activity.isFinishing());
	}

	@Test
	public void refusedLaunchesShowCommonErrorAndOkCloses() {
		// The four refusals are a start time a minute old, a missing token, port 0 and a missing
		// hostname. Each must give the common error, and OK must close the screen.
		List<Intent> refused = Arrays.asList(
				Sessions.launchIntent("TOKEN").putExtra("starttime", System.currentTimeMillis() - 60000),
				Sessions.launchIntent(null),
				Sessions.launchIntent("TOKEN").putExtra("port", 0),
				Sessions.launchIntent("TOKEN").putExtra("hostname", (String) null));
		for (Intent intent : refused) {
			StreamingModeActivity activity =
					Robolectric.buildActivity(StreamingModeActivity.class, intent).setup().get();
			assertEquals(context.getString(R.string.error_common_message), message(ShadowDialog.getLatestDialog()));
			clickOk();
			assertTrue(activity.isFinishing());
		}
	}

	@Test
	public void missingVideoShowsCommonErrorAfterRenderTimeoutAndOkCloses() throws InterruptedException {
		ShadowGCGamePad.holdVideo();
		StreamingModeActivity activity = Sessions.connect("TOKEN").get();
		// holdVideo keeps every frame record back, so no frame arrives, and ten seconds covers the
		// render timeout. Two shown dialogs are the progress dialog plus the error.
		Thread.sleep(10000);	// the screen's render timeout
		Sessions.waitFor(() -> ShadowDialog.getShownDialogs().size() >= 2);
		assertEquals(context.getString(R.string.error_common_message), message(ShadowDialog.getLatestDialog()));
		clickOk();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void optionsMenuFollowsConnectionAndMode() {
		ActivityController<StreamingModeActivity> controller = Robolectric.buildActivity(
				StreamingModeActivity.class, Sessions.launchIntent("TOKEN")).setup();
		// Before the connection is up, only settings is offered. system_menu appears once the
		// progress dialog has gone.
		assertEquals(Arrays.asList("settings"), items(controller.get()));
		Dialog progress = ShadowDialog.getLatestDialog();
		Sessions.waitFor(() -> !progress.isShowing());
		StreamingModeActivity activity = controller.get();
		assertEquals(Arrays.asList("system_menu", "settings"), items(activity));

		int from = ShadowGCGamePad.sent().size();
		activity.onOptionsItemSelected(new PopupMenu(activity, null).getMenu().add(0, R.id.system_menu, 0, ""));
		// The system menu item sends a press and then a release of input 20.
		assertEquals(Arrays.asList("gc_send_input 20 1", "gc_send_input 20 0"),
				ShadowGCGamePad.sent().subList(from, from + 2));

		activity.onOptionsItemSelected(new PopupMenu(activity, null).getMenu().add(0, R.id.settings, 0, ""));
		Intent settings = shadowOf(activity).getNextStartedActivity();
		assertEquals(StreamingModePreferenceActivity.class.getName(), settings.getComponent().getClassName());
		// Settings are opened with the same userinfo the launch carried.
		assertEquals(Sessions.USER, settings.getStringExtra("userinfo"));
	}

	@Test
	public void inputOnlyExitAsksThenStopsAndCloses() throws InterruptedException {
		// The INPUTONLY token puts the screen in input-only mode, which adds exit_menu.
		StreamingModeActivity activity = Sessions.connect("INPUTONLY").get();
		assertEquals(Arrays.asList("system_menu", "settings", "exit_menu"), items(activity));

		activity.onOptionsItemSelected(new PopupMenu(activity, null).getMenu().add(0, R.id.exit_menu, 0, ""));
		assertEquals(context.getString(R.string.inputonly_gamepad_exit), message(ShadowDialog.getLatestDialog()));
		clickOk();
		// Confirming exit must destroy the client, close the screen and let the session thread
		// stop within five seconds.
		assertTrue(ShadowGCGamePad.sent().contains("gc_destroy"));
		assertTrue(activity.isFinishing());
		ShadowGCGamePad.receiverThread().join(5000);
		assertFalse(ShadowGCGamePad.receiverThread().isAlive());
	}

	@Test
	public void gameStartFailureAndWrongGameShowTheirErrors() {
		Sessions.connect("TOKEN");
		ShadowGCGamePad.deliverApplicationMessage("GAMESTART:0;");
		ShadowGCGamePad.deliverApplicationMessage("INPUTCONFIG:OtherGame:");
		// Three dialogs are the progress dialog and one per message, so subList(1, 3) skips the
		// progress dialog.
		Sessions.waitFor(() -> ShadowDialog.getShownDialogs().size() >= 3);

		List<String> messages = new ArrayList<>();
		for (Dialog dialog : ShadowDialog.getShownDialogs().subList(1, 3)) {
			messages.add(message(dialog));
		}
		assertEquals(Arrays.asList(context.getString(R.string.error_gamestart_fail),
				context.getString(R.string.error_message_gamename)), messages);
	}

	@Test
	public void tooLongMessageIsDroppedAndLaterOnesStillArrive() throws InterruptedException {
		Sessions.connect("TOKEN");
		// The message body is 12 + 3000 = 3012 bytes, which still fits the four-digit length
		// header. Exactly two dialogs afterwards prove that the long GAMESTART:0 raised no error
		// and was dropped. The 300 ms sleep lets the reader dispose of it before the next message
		// arrives.
		char[] padding = new char[3000];
		Arrays.fill(padding, 'x');
		ShadowGCGamePad.deliverApplicationMessage("GAMESTART:0;" + new String(padding));
		Thread.sleep(300);
		ShadowGCGamePad.deliverApplicationMessage("INPUTCONFIG:OtherGame:");
		Sessions.waitFor(() -> ShadowDialog.getShownDialogs().size() >= 2);
		assertEquals(context.getString(R.string.error_message_gamename), message(ShadowDialog.getLatestDialog()));
		assertEquals(2, ShadowDialog.getShownDialogs().size());
	}

	@Test
	public void portalMessageInInputOnlySendsGameStart() {
		Sessions.connect("INPUTONLY");
		ShadowGCGamePad.deliverApplicationMessage("INPUTCONFIG:portal:");
		String expected = "gc_send_application_message GAMESTART:SquareEnixFFXIII2;p" + Sessions.USER + ";0;42;";
		Sessions.waitFor(() -> ShadowGCGamePad.sent().contains(expected));
	}

	@Test
	public void backgroundSendsSleepAndReturnSendsWakeAndSwapsLayout() {
		ActivityController<StreamingModeActivity> controller = Sessions.connect("TOKEN");
		StreamingModeActivity activity = controller.get();
		NotificationManager notifications = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		View standardLayout = activity.findViewById(R.id.gamepad_layout);

		int from = ShadowGCGamePad.sent().size();
		// Backgrounding sends a press of input 116, pauses audio twice and posts one notification.
		controller.pause();
		assertEquals(Arrays.asList("gc_send_input 116 1", "gc_audio_pause 1", "gc_audio_pause 1"),
				ShadowGCGamePad.sent().subList(from, from + 3));
		assertEquals(1, shadowOf(notifications).getAllNotifications().size());

		// With both gamepad checkboxes off, resuming sends input 117, unpauses audio twice, clears
		// the notification and replaces the gamepad layout with a different, invisible view.
		PreferenceManager.getDefaultSharedPreferences(context).edit()
				.putBoolean("streaming_gamepad_mode_checkbox_key", false)
				.putBoolean("streaming_gamepad_show_checkbox_key", false).commit();
		from = ShadowGCGamePad.sent().size();
		controller.resume();
		assertEquals(Arrays.asList("gc_send_input 117 1", "gc_audio_pause 0", "gc_audio_pause 0"),
				ShadowGCGamePad.sent().subList(from, from + 3));
		assertEquals(0, shadowOf(notifications).getAllNotifications().size());
		View subLayout = activity.findViewById(R.id.gamepad_layout);
		assertNotEquals(standardLayout, subLayout);
		assertEquals(View.INVISIBLE, subLayout.getVisibility());
	}

	/**
	 * Matches threads by name only, so timers left by earlier tests would match as well.
	 */
	private static Set<Thread> idleTimers() {
		return Sessions.threads(thread -> thread.getName().equals("BackgroundedIdleTimer"));
	}

	@Test
	public void stopBroadcastThenPauseLeavesNoIdleTimerAfterReturn() {
		ActivityController<StreamingModeActivity> controller = Sessions.connect("TOKEN");
		// Timers that already exist are taken as a baseline and removed later, so only a timer
		// started after the stop broadcast can fail the test.
		Set<Thread> before = idleTimers();
		context.sendBroadcast(new Intent(StreamingModeActivity.STOP_SESSION_BROADCAST_NAME));
		Sessions.idle();
		controller.pause();
		controller.resume();

		Sessions.waitFor(() -> {
			Set<Thread> left = idleTimers();
			left.removeAll(before);
			return left.isEmpty();
		});
	}

	@Test
	public void sessionEndChoosesErrorOrClose() throws InterruptedException {
		StreamingModeActivity activity = Sessions.connect("TOKEN").get();
		// Close reason 1 with key 0 gives the common error and keeps the screen open, while reason
		// 7 closes it.
		Sessions.end(1, 0);
		assertEquals(context.getString(R.string.error_common_message), message(ShadowDialog.getLatestDialog()));
		assertFalse(activity.isFinishing());

		activity = Sessions.connect("TOKEN").get();
		Sessions.end(7, 0);
		assertTrue(activity.isFinishing());
	}

	@Test
	public void inputOnlySessionEndChoosesErrorOrReturn() throws InterruptedException {
		Sessions.connect("INPUTONLY");
		// In input-only mode, reason 0 with key -1 gives the connect-failure text and reason 13
		// with key 5 gives error_normal. After the game's own INPUTCONFIG, reason 7 closes the
		// screen.
		Sessions.end(0, -1);
		assertEquals(context.getString(R.string.error_message_connect_fail), message(ShadowDialog.getLatestDialog()));

		Sessions.connect("INPUTONLY");
		Sessions.end(13, 5);
		assertEquals(context.getString(R.string.error_normal), message(ShadowDialog.getLatestDialog()));

		StreamingModeActivity activity = Sessions.connect("INPUTONLY").get();
		ShadowGCGamePad.deliverApplicationMessage("INPUTCONFIG:SquareEnixFFXIII2:");
		Sessions.waitFor(() -> ShadowGCGamePad.touchInputName != null);
		Sessions.end(7, -1);
		assertTrue(activity.isFinishing());
	}
}
