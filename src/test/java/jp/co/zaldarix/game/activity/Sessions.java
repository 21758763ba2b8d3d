package jp.co.zaldarix.game.activity;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;

import java.util.HashSet;
import java.util.Set;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import gcclient.ShadowGCGamePad;

/** Launches the game screen as its host would, and waits on what its threads do. */
final class Sessions {
	static final String USER = "ABCD1234WXYZ";
	/** Receiver threads of sessions whose screen still shows an error: they end with the screen. */
	private static final Set<Thread> spinning = new HashSet<>();

	private Sessions() {}

	static Intent launchIntent(String token) {
		return new Intent(Intent.ACTION_MAIN)
				.putExtra("hostname", "localhost")
				.putExtra("port", 5000)
				.putExtra("securitytoken", token)
				.putExtra("starttime", System.currentTimeMillis())
				.putExtra("userinfo", USER)
				.putExtra("purchase", false)
				.putExtra("playtime", 42);
	}

	/** Starts the screen, waits for the connection and gives the screen focus. */
	static ActivityController<StreamingModeActivity> connect(String token) {
		ActivityController<StreamingModeActivity> controller =
				Robolectric.buildActivity(StreamingModeActivity.class, launchIntent(token)).setup();
		// Taken right after setup, this is the dialog shown while connecting. The wait ends when
		// the connection dismisses it.
		Dialog progress = ShadowDialog.getLatestDialog();
		waitFor(() -> !progress.isShowing());
		controller.windowFocusChanged(true);
		idle();
		return controller;
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void waitFor(BooleanSupplier condition) {
		// Polls every 10 ms for up to 5 s, running the main looper before each check so posted
		// work can make the condition true. An interrupt ends the wait as a failure.
		long end = System.currentTimeMillis() + 5000;
		while (System.currentTimeMillis() < end) {
			idle();
			if (condition.getAsBoolean()) {
				return;
			}
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				break;
			}
		}
		fail("timed out");
	}

	/** The live threads that match. */
	static Set<Thread> threads(Predicate<Thread> which) {
		Set<Thread> threads = new HashSet<>();
		// A snapshot of the threads alive at this moment.
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			if (which.test(thread)) {
				threads.add(thread);
			}
		}
		return threads;
	}

	/** Ends a running session and runs what the app's threads post to the screen as they end. */
	static void end(int reason, int key) throws InterruptedException {
		ShadowGCGamePad.endSession(reason, key);
		Thread receiver = ShadowGCGamePad.receiverThread();
		if (receiver != null) {
			// The receiver gets up to 5 s to stop, and idle then runs what it posted.
			receiver.join(5000);
		}
		idle();
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			if (thread.getClass().getName().endsWith("LocalSocketReceiverThread") && !spinning.contains(thread)) {
				// Socket receiver threads get 1.5 s each. Any still alive join spinning, so later
				// calls skip them.
				thread.join(1500);
				if (thread.isAlive()) {
					spinning.add(thread);
				}
			}
		}
		idle();
	}
}
