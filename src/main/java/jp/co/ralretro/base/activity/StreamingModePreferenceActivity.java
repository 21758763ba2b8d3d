/*
 * Hosts the full streaming settings screen and passes both the user info and the gamepad mode from
 * the launching intent into StreamingModePreferenceFragment. Stop and resume broadcasts go to the
 * session on leaving, pausing and resuming, unless a flag marks a move back to the game or to a
 * web page opened by the fragment. It also keeps the screen on and hides the system bars. From
 * Android 11 it uses the insets controller, and below that the older visibility flags.
 */
package jp.co.ralretro.base.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowInsets;
import android.view.WindowManager;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

import jp.co.zaldarix.game.activity.StreamingModeActivity;
import jp.co.zaldarix.game.ff13_2.R;

public class StreamingModePreferenceActivity extends AppCompatActivity implements View.OnClickListener {
	
	/**
	 * Static: an intent without extras leaves the values of an earlier launch, or 0 and null on
	 * first use.
	 */
	private static int GamePad_mode_enable;
	private static String Game_user_info;

	private boolean transitToStreamingModeActivity = false;
	/**
	 * Package-private so the fragment's setHostTransitToWebView can set it.
	 */
	boolean transitToWebView = false;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Intent i = getIntent();
		Bundle extras = i.getExtras();
		if( extras != null) {
			GamePad_mode_enable = extras.getInt("gamepadmode");
			Game_user_info = extras.getString("userinfo");
		}
		Log.d("PAD ", "01 gamepadmode " + GamePad_mode_enable);

		setContentView(R.layout.activity_preference);
		// On re-creation the fragment manager restores the existing fragment, so a new one is
		// placed only on first creation.
		if( savedInstanceState == null ){
			getSupportFragmentManager().beginTransaction()
			.replace(R.id.main_pref, (new StreamingModePreferenceFragment()).newInstance(Game_user_info, GamePad_mode_enable)).commit();
		}
		Button backButton = (Button)findViewById(R.id.title_image_left_button);
		// If the layout has no such button, the screen still works, and Back then only goes
		// through dispatchKeyEvent.
		if(backButton != null) {
			backButton.setText(R.string.streaming_preference_back_button_label);
			backButton.setBackgroundResource(R.drawable.setting_01_selector);
			backButton.setOnClickListener(this);
		}

		getWindow().addFlags ( WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON );
		setfullscreen();

	}
	
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Back's key-down is consumed, and backToGame finishes this activity in place of the
		// default back handling.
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
		// Runs when the user leaves for another task, for example with Home, before onPause; with
		// both flags false a stop is broadcast.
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

    @Override
    protected void onPause() {
        super.onPause();
		// When a flag is set, the pause belongs to an in-app move: no stop is sent, and both flags
		// are reset so a later leave does send one.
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
		// Broadcasts a resume unless a flag is still set; otherwise the flags are reset here.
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
	 * sends no stop; transition then finishes this activity.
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


	//フルスクリーン処理
	private void setfullscreen()
	{
		// Both branches post to the main looper, so the bars are hidden after onCreate has
		// returned.
		Handler uiHandler = new Handler(Looper.getMainLooper());

		// Below Android 11 the deprecated system-UI flags are used; IMMERSIVE_STICKY lets bars
		// revealed by a swipe hide again by themselves.
		if( Build.VERSION.SDK_INT < Build.VERSION_CODES.R )
		{
			uiHandler.post(new Runnable() {
				public void run() {
					//非推奨のAPI
					getWindow().getDecorView().setSystemUiVisibility(
							View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
									| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
									| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
									| View.SYSTEM_UI_FLAG_FULLSCREEN
									| View.SYSTEM_UI_FLAG_IMMERSIVE
									| View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
				}
			});
		}
		else
		{
			// From Android 11 the window's insets controller hides the bars; systemBars already
			// covers both the status and navigation bars.
			uiHandler.post(new Runnable() {
			public void run() {
				getWindow().getInsetsController().hide(
						WindowInsets.Type.systemBars()
								| WindowInsets.Type.navigationBars()
								| WindowInsets.Type.statusBars()
				);
			}
		});
		}
		return;
	}
}
