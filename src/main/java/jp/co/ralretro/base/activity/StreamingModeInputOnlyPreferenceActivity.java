/*
 * Hosts the input-only settings screen during a streaming session and keeps the session in step
 * with it. It reads the gamepad mode and user info from the launching intent and places a
 * StreamingModeInputOnlyPreferenceFragment built from that user info. It broadcasts a stop when
 * the user leaves or the screen pauses, and a resume when it resumes. Two flags mark moves inside
 * the app and suppress those broadcasts: backToGame sets one, and the fragment sets the other
 * before opening a web page.
 */
package jp.co.ralretro.base.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

import jp.co.zaldarix.game.activity.StreamingModeActivity;
import jp.co.zaldarix.game.ff13_2.R;

public class StreamingModeInputOnlyPreferenceActivity extends AppCompatActivity implements View.OnClickListener {
	
	private static final int END_GAME_DIALOG = 1;
	/**
	 * Static, so when an intent carries no extras the values from an earlier launch stay in use;
	 * on first use they are 0 and null.
	 */
	private static int GamePad_mode_enable;
	private static String Game_user_info;

	private boolean transitToStreamingModeActivity = false;
	/**
	 * Package-private so the fragment can set it before it opens a web page.
	 */
	boolean transitToWebView = false;
	private boolean m_bInputOnly;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Intent i = getIntent();
		Bundle extras = i.getExtras();
		if( extras != null) {
			GamePad_mode_enable = extras.getInt("gamepadmode");
			Game_user_info = extras.getString("userinfo");
		}


		setContentView(R.layout.activity_preference);
		// On re-creation the fragment manager restores the existing fragment, so a new one is
		// placed only on first creation.
		if( savedInstanceState == null ){
			getSupportFragmentManager().beginTransaction()
			.replace(R.id.main_pref, (new StreamingModeInputOnlyPreferenceFragment()).newInstance(Game_user_info)).commit();
		}
		Button backButton = (Button)findViewById(R.id.title_image_left_button);
		backButton.setText(R.string.streaming_preference_back_button_label);
		backButton.setBackgroundResource(R.drawable.setting_01_selector);
		backButton.setOnClickListener(this);

		getWindow().addFlags ( WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON );



	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Only Back's key-down is intercepted, and backToGame finishes this activity instead of
		// the default back handling.
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
				// 本体のBACKボタンが押された時
				backToGame();
				return true;	// これ以上イベント処理しない
			}
		}
		return super.dispatchKeyEvent(event);
	}

	@Override
	protected void onUserLeaveHint() {
		super.onUserLeaveHint();
		// The flags mark a move within the app, so no stop is sent; onPause, which runs next,
		// clears them so the next leave does send one.
		if(false == transitToStreamingModeActivity && false == transitToWebView) {
			String[] intentStrings = {
					StreamingModeActivity.STOP_SESSION_BROADCAST_NAME
			};
			String intentString = intentStrings[0];
			// ネットワークの切断通知
			Intent intent = new Intent(intentString);
			sendBroadcast(intent);
		}
	}

	/**
	 * With both flags false, the pause counts as leaving the app and a stop is broadcast.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		if(false == transitToStreamingModeActivity && false == transitToWebView) {
			String[] intentStrings = {
					StreamingModeActivity.STOP_SESSION_BROADCAST_NAME
			};
			String intentString = intentStrings[0];
			// ネットワークの切断通知
			Intent intent = new Intent(intentString);
			sendBroadcast(intent);
		} else {
			transitToStreamingModeActivity = false;
			transitToWebView = false;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The resume broadcast is skipped only while a flag is still set; the else branch clears
		// flags set after the last pause.
		if(false == transitToStreamingModeActivity && false == transitToWebView) {
			String[] intentStrings = {
					StreamingModeActivity.RESUME_SESSION_BROADCAST_NAME
			};
			String intentString = intentStrings[0];
			// ネットワークの再開通知
			Intent intent = new Intent(intentString);
			sendBroadcast(intent);
		} else {
			transitToStreamingModeActivity = false;
			transitToWebView = false;
		}
	}

	// ボタンタップ処理
	public void onClick(View v) {
		if (v.getId() == R.id.title_image_left_button) {
			backToGame();
		}
	}
	
	/**
	 * Marks the move as in-app before StreamingModeActivity starts, so the pause that follows
	 * sends no stop. transition then finishes this activity.
	 */
	private void backToGame() {
		this.transitToStreamingModeActivity = true;
		Intent intent = new Intent(getApplicationContext(), StreamingModeActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY);
		transition(intent);
	}
	private void transition(Intent intent) {
		startActivity(intent);
		this.finish();
	}
}
