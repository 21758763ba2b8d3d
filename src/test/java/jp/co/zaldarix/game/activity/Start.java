/*
 * Launches the streaming game screen the way its host would and prints what ends up on screen, for
 * trying it by hand rather than for asserting anything. The launch extras come from system
 * properties, with defaults for all but the security token. The test pumps the main looper for
 * three seconds and then gives the window focus. It then classifies the latest dialog, checks
 * whether the gamepad layout is visible, and renders the whole window to target/start.png before
 * ending the session.
 */
package jp.co.zaldarix.game.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import jp.co.zaldarix.game.ff13_2.R;

/**
 * Starts the game screen as its host would, with the launch extras given as system properties
 * (mvn -q test -Dtest=Start -Dsecuritytoken=...), and reports what it shows. Not part of the tests.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

	@Test
	public void start() throws IOException, InterruptedException {
		// Each extra falls back to a default when its property is unset, except securitytoken,
		// which stays null. The starttime is taken now so the launch counts as fresh.
		Intent intent = new Intent(Intent.ACTION_MAIN)
				.putExtra("hostname", System.getProperty("hostname", "localhost"))
				.putExtra("port", Integer.parseInt(System.getProperty("port", "5000")))
				.putExtra("securitytoken", System.getProperty("securitytoken"))
				.putExtra("starttime", System.currentTimeMillis())
				.putExtra("userinfo", System.getProperty("userinfo", "ABCD1234WXYZ"))
				.putExtra("purchase", Boolean.parseBoolean(System.getProperty("purchase", "false")))
				.putExtra("playtime", Integer.parseInt(System.getProperty("playtime", "0")));
		ActivityController<StreamingModeActivity> controller =
				Robolectric.buildActivity(StreamingModeActivity.class, intent).setup();
		// Calls Sessions.idle every 20 ms for three seconds so work posted from background
		// threads, such as the connect step, can reach the screen before it is inspected.
		long end = System.currentTimeMillis() + 3000;
		while (System.currentTimeMillis() < end) {
			Sessions.idle();
			Thread.sleep(20);
		}
		controller.windowFocusChanged(true);
		Sessions.idle();
		StreamingModeActivity activity = controller.get();

		// An AlertDialog that is showing is read as an error, any other showing dialog as the
		// connecting progress, and no showing dialog as connected.
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog instanceof AlertDialog && dialog.isShowing()) {
			TextView message = dialog.findViewById(android.R.id.message);
			System.out.println("screen: error dialog: " + message.getText());
		} else if (dialog != null && dialog.isShowing()) {
			System.out.println("screen: connecting");
		} else {
			System.out.println("screen: connected");
		}
		View gamepad = activity.findViewById(R.id.gamepad_layout);
		System.out.println("gamepad: " + (gamepad != null && gamepad.getVisibility() == View.VISIBLE ? "shown" : "hidden"));

		View window = activity.getWindow().getDecorView();
		// The bitmap takes the decor view's laid-out size, so the picture covers the whole window.
		Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
		window.draw(new Canvas(bitmap));
		File png = new File("target/start.png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("window: " + png.getAbsolutePath());
		// Ends the session with reason 0 and key -1, as StreamingSessionTest does after each test,
		// so the session's thread does not outlive the run.
		Sessions.end(0, -1);
	}
}
