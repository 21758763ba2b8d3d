/*
 * Drives a connected StreamingModeActivity with screen touches, gamepad key events and joystick
 * motion. It checks the lines added to ShadowGCGamePad.sent() after an index read just before each
 * action. Touches are placed relative to control views, pads are registered through the input
 * manager's shadow, and asynchronous results are awaited through Sessions. After each test the
 * session is ended and the recorded lines are reset, so no test sees another's output.
 */
package jp.co.zaldarix.game.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.input.InputManager;
import android.os.SystemClock;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import java.util.Arrays;
import java.util.List;
import java.util.Set;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import gcclient.ShadowGCGamePad;
import jp.co.zaldarix.game.ff13_2.R;

@RunWith(RobolectricTestRunner.class)
public class GamepadTest {
	/**
	 * This is the Android device id; the expected lines carry 1 instead, so pads are reported
	 * under a number the app assigns.
	 */
	private static final int DEVICE_ID = 7;

	@After
	public void endSession() throws InterruptedException {
		// Ends the session with reason 0 and key -1 and joins its threads before the recorded
		// lines are cleared.
		Sessions.end(0, -1);
		ShadowGCGamePad.reset();
	}

	private static void touch(StreamingModeActivity activity, int action, int x, int y) {
		long now = SystemClock.uptimeMillis();
		MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
		activity.dispatchTouchEvent(event);
		// Runs what the event posted to the main looper, so the resulting lines exist by the time
		// the test reads them.
		Sessions.idle();
	}

	/** A tap at offset (dx, dy) from the centre of the view. */
	private static void tap(StreamingModeActivity activity, int id, int dx, int dy) {
		View view = activity.findViewById(id);
		int[] location = new int[2];
		view.getLocationOnScreen(location);
		// Example: a view at screen x 100 that is 80 wide, with dx 40, gives 100 + 40 + 40 = 180,
		// the view's right edge.
		int x = location[0] + view.getWidth() / 2 + dx;
		int y = location[1] + view.getHeight() / 2 + dy;
		touch(activity, MotionEvent.ACTION_DOWN, x, y);
		touch(activity, MotionEvent.ACTION_UP, x, y);
	}

	private static List<String> sentSince(int from) {
		List<String> sent = ShadowGCGamePad.sent();
		// Returns only the lines added after index from, so traffic sent while connecting is
		// ignored.
		return sent.subList(from, sent.size());
	}

	@Test
	public void touchesOnControlsBecomeInput() {
		StreamingModeActivity activity = Sessions.connect("TOKEN").get();

		int from = ShadowGCGamePad.sent().size();
		tap(activity, R.id.gamepad_1_button, 0, 0);
		tap(activity, R.id.gamepad_dpad_bg, 40, 0);
		tap(activity, R.id.gamepad_dpad_bg, 0, -40);
		// Each tap gives one line on ACTION_DOWN and one on ACTION_UP. The button sends 1 and then
		// 0, and each d-pad tap sends a value and then -1.
		assertEquals(Arrays.asList(
				"gc_send_input 3 1", "gc_send_input 3 0",
				"gc_send_input 10000 9000", "gc_send_input 10000 -1",
				"gc_send_input 10000 0", "gc_send_input 10000 -1"), sentSince(from));

		from = ShadowGCGamePad.sent().size();
		tap(activity, R.id.gamepad_l_area, 10, -5);
		// The stick area sends two axis lines on press and zeroes on release. The values 26214 and
		// -13107 keep the signs and the 2:1 ratio of the offset (10, -5).
		assertEquals(Arrays.asList(
				"gc_send_input 128 26214", "gc_send_input 129 -13107",
				"gc_send_input 128 0", "gc_send_input 129 0"), sentSince(from));
	}

	@Test
	public void stickValuesAreClampedAndOtherTouchesAreMouseClicks() {
		StreamingModeActivity activity = Sessions.connect("TOKEN").get();

		int from = ShadowGCGamePad.sent().size();
		tap(activity, R.id.gamepad_r_area, 40, 40);
		// An offset of 40 on both axes is expected to give 65535 on both, the value the test
		// treats as the clamp.
		assertEquals(Arrays.asList(
				"gc_send_input 130 65535", "gc_send_input 131 65535",
				"gc_send_input 130 0", "gc_send_input 131 0"), sentSince(from));

		from = ShadowGCGamePad.sent().size();
		// The test expects this point to fall on no control. Each down and each up sends a mouse
		// line carrying 235 and 150 before its input line.
		touch(activity, MotionEvent.ACTION_DOWN, 235, 150);
		touch(activity, MotionEvent.ACTION_UP, 235, 150);
		assertEquals(Arrays.asList(
				"gc_send_mouse 256 235 257 150", "gc_send_input 258 1",
				"gc_send_mouse 256 235 257 150", "gc_send_input 258 0"), sentSince(from));
	}

	@Test
	public void vibrationFollowsPreference() {
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putBoolean("streaming_vibration_checkbox_key", true).commit();
		StreamingModeActivity activity = Sessions.connect("TOKEN").get();

		tap(activity, R.id.gamepad_2_button, 0, 0);
		Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
		// With the vibration preference on, a button tap is expected to vibrate for 30 ms.
		assertEquals(30, shadowOf(vibrator).getMilliseconds());
	}

	@Test
	public void fadeOutFollowsPreference() {
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putBoolean("streaming_gamepad_fadeout_checkbox_key", true).commit();
		StreamingModeActivity activity = Sessions.connect("TOKEN").get();

		View gamepad = activity.findViewById(R.id.gamepad_layout);
		// The fade begins by itself after connecting, so the test polls for up to five seconds for
		// an animation on the gamepad layout.
		Sessions.waitFor(() -> gamepad.getAnimation() != null);
	}

	private static Set<Thread> fadeThreads() {
		// Matches on the end of the class name, so a nested class of that name inside any outer
		// class counts.
		return Sessions.threads(thread -> thread.getClass().getName().endsWith("$GamepadFadeoutThread"));
	}

	@Test
	public void resumeReplacesTheFadeThreadThatAttachStarted() {
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putBoolean("streaming_gamepad_fadeout_checkbox_key", true).commit();
		// Threads still alive from earlier tests are set aside, so only threads started by this
		// connect are counted.
		Set<Thread> before = fadeThreads();
		Sessions.connect("TOKEN");

		Sessions.waitFor(() -> {
			Set<Thread> started = fadeThreads();
			started.removeAll(before);
			// waitFor retries until exactly one new fade thread is alive, so an extra thread that
			// ends within five seconds does not fail the test.
			return started.size() == 1;
		});
	}

	/**
	 * Set by plugGamepad and read by key, so key needs a pad plugged first; after several plugs it
	 * holds the latest pad.
	 */
	private InputDevice device;

	private void plugGamepad(int id) {
		// The name has spaces at both ends, and the expected plugged line shows "Test Pad" without
		// them.
		device = new InputDevice.Builder()
				.setId(id)
				.setName(" Test Pad ")
				.setSources(InputDevice.SOURCE_GAMEPAD | InputDevice.SOURCE_JOYSTICK)
				.addMotionRange(MotionEvent.AXIS_X, InputDevice.SOURCE_JOYSTICK, -1f, 1f, 0.1f, 0f, 0f)
				.addMotionRange(MotionEvent.AXIS_Y, InputDevice.SOURCE_JOYSTICK, -1f, 1f, 0.1f, 0f, 0f)
				.build();
		InputManager inputManager = RuntimeEnvironment.getApplication().getSystemService(InputManager.class);
		shadowOf(inputManager).addInputDevice(device);
	}

	private void key(StreamingModeActivity activity, int action, int keyCode) {
		long now = SystemClock.uptimeMillis();
		KeyEvent event = new KeyEvent(now, now, action, keyCode, 0, 0, device.getId(), 0, 0, InputDevice.SOURCE_GAMEPAD);
		// Makes the event's getDevice return the built pad, with its sources, ranges and name.
		shadowOf(event).setDevice(device);
		activity.dispatchKeyEvent(event);
	}

	@Test
	public void hardwareGamepadKeysAndSticksAreSentAndUnplugReported() {
		StreamingModeActivity activity = Sessions.connect("TOKEN").get();
		plugGamepad(DEVICE_ID);

		// Read after plugging: the plugged line still comes after this index, ahead of the first
		// key from the pad.
		int from = ShadowGCGamePad.sent().size();
		key(activity, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BUTTON_A);
		key(activity, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BUTTON_A);

		MotionEvent.PointerProperties properties = new MotionEvent.PointerProperties();
		MotionEvent.PointerCoords coords = new MotionEvent.PointerCoords();
		coords.setAxisValue(MotionEvent.AXIS_X, 0.5f);
		coords.setAxisValue(MotionEvent.AXIS_Y, 0.05f);
		long now = SystemClock.uptimeMillis();
		// One pointer on the joystick source with the test device id, carrying both axes in a
		// single event.
		MotionEvent motion = MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 1,
				new MotionEvent.PointerProperties[] {properties}, new MotionEvent.PointerCoords[] {coords},
				0, 0, 1f, 1f, DEVICE_ID, 0, InputDevice.SOURCE_JOYSTICK, 0);
		shadowOf(motion).setDevice(device);
		activity.dispatchGenericMotionEvent(motion);

		// 96 is KeyEvent.KEYCODE_BUTTON_A. X at 0.5 is expected as 16384 and Y at 0.05 as 0, with
		// X sent first.
		assertEquals(Arrays.asList(
				"gc_send_device_plugged 1 Test Pad 2",
				"gc_send_device_axis 1 96 1", "gc_send_device_axis 1 96 0",
				"gc_send_device_axis 1 0 16384", "gc_send_device_axis 1 1 0"), sentSince(from));

		InputManager inputManager = RuntimeEnvironment.getApplication().getSystemService(InputManager.class);
		shadowOf(inputManager).removeInputDevice(DEVICE_ID);
		// Polls for the unplug line instead of reading it right after the removal.
		Sessions.waitFor(() -> ShadowGCGamePad.sent().contains("gc_send_device_unplugged 1"));
	}

	@Test
	public void dpadKeysBecomeAxesAndBackBecomesSelect() {
		StreamingModeActivity activity = Sessions.connect("TOKEN").get();
		plugGamepad(DEVICE_ID);

		int from = ShadowGCGamePad.sent().size();
		for (int keyCode : new int[] {KeyEvent.KEYCODE_DPAD_UP, KeyEvent.KEYCODE_DPAD_RIGHT,
				KeyEvent.KEYCODE_DPAD_LEFT, KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.KEYCODE_BACK}) {
			key(activity, KeyEvent.ACTION_DOWN, keyCode);
			key(activity, KeyEvent.ACTION_UP, keyCode);
		}
		// Up and down share one axis number, sending -1 and 1; right and left share another,
		// sending 1 and -1; each is released to 0. Back arrives as 109,
		// KeyEvent.KEYCODE_BUTTON_SELECT.
		assertEquals(Arrays.asList(
				"gc_send_device_plugged 1 Test Pad 2",
				"gc_send_device_axis 1 2050 -1", "gc_send_device_axis 1 2050 0",
				"gc_send_device_axis 1 2049 1", "gc_send_device_axis 1 2049 0",
				"gc_send_device_axis 1 2049 -1", "gc_send_device_axis 1 2049 0",
				"gc_send_device_axis 1 2050 1", "gc_send_device_axis 1 2050 0",
				"gc_send_device_axis 1 109 1", "gc_send_device_axis 1 109 0"), sentSince(from));
		// Back from a pad is sent on as input and must not close the screen.
		assertFalse(activity.isFinishing());
	}

	@Test
	public void padPluggedAfterAnUnplugTakesTheFreedDeviceId() {
		StreamingModeActivity activity = Sessions.connect("TOKEN").get();
		for (int id : new int[] {DEVICE_ID, DEVICE_ID + 1}) {
			plugGamepad(id);
			// A key from each pad makes both of them reported as plugged.
			key(activity, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BUTTON_A);
		}
		InputManager inputManager = RuntimeEnvironment.getApplication().getSystemService(InputManager.class);
		int from = ShadowGCGamePad.sent().size();
		// Removing the first pad, Android id 7, frees the number 1.
		shadowOf(inputManager).removeInputDevice(DEVICE_ID);
		Sessions.waitFor(() -> sentSince(from).contains("gc_send_device_unplugged 1"));

		int plugged = ShadowGCGamePad.sent().size();
		plugGamepad(DEVICE_ID + 2);
		key(activity, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BUTTON_A);
		// The third pad, Android id 9, is expected to take the freed number 1.
		assertEquals("gc_send_device_plugged 1 Test Pad 2", sentSince(plugged).get(0));
	}
}
