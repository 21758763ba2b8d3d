package jp.co.zaldarix.game.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.view.View;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import gcclient.ShadowGCGamePad;
import jp.co.zaldarix.game.ff13_2.R;

@RunWith(RobolectricTestRunner.class)
public class StreamingSessionTest {

	@After
	public void endSession() throws InterruptedException {
		Sessions.end(0, -1);
	}

	@Test
	public void startConnectsAndShowsGamepad() {
		ActivityController<StreamingModeActivity> controller = Sessions.connect("TOKEN");
		StreamingModeActivity activity = controller.get();

		assertEquals("localhost", ShadowGCGamePad.serverAddress);
		assertEquals(5000, ShadowGCGamePad.serverPort);
		assertEquals("TOKEN", ShadowGCGamePad.securityToken);
		assertEquals("jp.co.zaldarix.game.ff13_2.comittee", ShadowGCGamePad.localSocketName);
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.gamepad_layout).getVisibility());
		assertFalse(activity.isFinishing());
	}
}
