/*
 * Shows the streaming settings screen built from the input-only preference XML, with the app
 * version, a formatted user ID and links that open WebViewContainerActivity. Gamepad mode and user
 * info arrive as intent extras and are kept in static fields, so they carry over into later
 * instances when a launch has no extras. The BACK key and the title's left button both return to
 * StreamingModeActivity. Every exit goes through transition, which starts the next activity and
 * finishes this one. The two transit flags are set just before such an exit so that onPause and
 * onResume skip the stop and resume session broadcasts they otherwise send.
 */
package jp.co.zaldarix.game.activity;

import android.content.Intent;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;

import java.util.HashMap;
import java.util.Map;

import jp.co.zaldarix.game.ff13_2.R;
import jp.gcluster.util.ApplicationInfo;

public class StreamingModeInputOnlyPreferenceActivity extends PreferenceActivity implements
			View.OnClickListener,
			Preference.OnPreferenceClickListener,
			Preference.OnPreferenceChangeListener {
	/** 戻るダイアログID */
	private final static int END_GAME_DIALOG = 1;
	
	/** プリファレンス名 */
	private static final String PREFERENCE_KEY_VERSION = "streaming_preference_version";
	private static final String PREFERENCE_KEY_USER_INFORMATION = "streaming_preference_user_information";
	private static final String PREFERENCE_KEY_LINK_FAQ = "streaming_preference_faq";
	private static final String PREFERENCE_KEY_LINK_INQUIRY = "streaming_preference_link_inquiry";

	private static final String KEY_PACJAGENAME = "PACKAGENAME";
	private static final String KEY_ITEMTYPE = "ITEMTYPE";
	private static final String KEY_ORIGINAL = "ORIGINAL";
	private static final String KEY_SIG = "SIGNATURE";
	private static final String KEY_ORDERID = "ORDERID";
	private static final String KEY_TOKEN = "TOKEN";
	private static final String KEY_PURCHASE_STATE = "PURCHASESTATE";
	private static final String KEY_PAYLOAD = "PAYLOAD";

	/**
	 * Only the keys in this map get a click listener in onCreate, so onPreferenceClick receives
	 * just these two preferences.
	 */
	private HashMap<String, String>	linkPreferenceKeyUrlMap = new HashMap<String, String>() {
		private static final long serialVersionUID = 1L;
		{
			put(PREFERENCE_KEY_LINK_INQUIRY, WebViewContainerActivity.URL_INQUIRY);
			put(PREFERENCE_KEY_LINK_FAQ, WebViewContainerActivity.URL_FAQ);
		}
	};
	
	protected static final String PREFERENCE_KEY_SHOW_GAMEPAD = "streaming_gamepad_show_checkbox_key";
	protected static final String PREFERENCE_KEY_FADEOUT_GAMEPAD = "streaming_gamepad_fadeout_checkbox_key";
	protected static final String PREFERENCE_KEY_VIBRATION = "streaming_vibration_checkbox_key";
	protected static final String PREFERENCE_KEY_GAMEPAD_MODE = "streaming_gamepad_mode_checkbox_key";
	
	// ゲームパッドモード
	private static int GamePad_mode_enable = 0;
	
	private static String Game_user_info = null;
	private boolean m_bInputOnly;
	//----------------------------------------
	// オーバーライドメソッド
	//----------------------------------------
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		// エクストラ情報
		Bundle extras = intent.getExtras();
		
		if(extras != null) {
			// ゲームパッドモードを受け取る
			GamePad_mode_enable = extras.getInt("gamepadmode");			
			Game_user_info = extras.getString("userinfo");
		}
	
		
		LinearLayout view = (LinearLayout)getLayoutInflater().inflate(R.layout.streaming_preference_listview, null);
		setContentView(view);

		// Prefernece XMLのデザイン切り替え
		addPreferencesFromResource(R.xml.streaming_preference_inputonly);

		Button titleLeftButton = (Button)findViewById(R.id.title_image_left_button);
		titleLeftButton.setText(R.string.streaming_preference_back_button_label);
		titleLeftButton.setBackgroundResource(R.drawable.setting_01_selector);
		titleLeftButton.setOnClickListener(this);

		// Registers this activity for clicks on each link preference; the URL is looked up again
		// from the map when the click arrives.
		for (Map.Entry<String, String> entry : linkPreferenceKeyUrlMap.entrySet()) {
			Preference pref = findPreference(entry.getKey());
			pref.setOnPreferenceClickListener(this);
		}

		// バージョン
		Preference version = findPreference(PREFERENCE_KEY_VERSION);
		String versionName = ApplicationInfo.getAppVersionName(ApplicationInfo.getApplicationPackageName());
		version.setSummary(versionName);

		// ユーザーＩＤ（12文字に満たなければそのまま表示）
		String send_id = Game_user_info;
		// An ID of 12 or more characters is split 4-4-4, so "abcdefghijklmn" shows as
		// "abcd-efgh--ijkl" with everything past the twelfth character dropped; shorter or null
		// IDs are shown unchanged.
		if (Game_user_info != null && Game_user_info.length() >= 12) {
			send_id = Game_user_info.substring(0,4) + "-" + Game_user_info.substring(4,8) + "--" + Game_user_info.substring(8,12);
		}
		
		Preference user_information = findPreference(PREFERENCE_KEY_USER_INFORMATION);
		user_information.setSummary(send_id);
		
		// 画面ロックを無効化
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		view.setKeepScreenOn(true);
	}
	
	// BACKキーでゲーム画面に戻る
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Only the down event of BACK is consumed here; its up event and every other key go to the
		// default dispatch.
		if(event.getAction() == KeyEvent.ACTION_DOWN) {
			switch(event.getKeyCode()) {
			case KeyEvent.KEYCODE_BACK:
				// 戻るボタンが押されたときの処理
				backToGame();
				return true;
			}
		}
		return super.dispatchKeyEvent(event);
	}
	
	/**
	 * Set just before leaving for the game screen; onPause and onResume skip their broadcasts
	 * while it is set and then clear it.
	 */
	private boolean transitToStreamingModeActivity = false;

	/**
	 * Plays the same role as the flag above, for leaving to the WebView screen.
	 */
	private boolean transitToWebView = false;

	@Override
	protected void onUserLeaveHint() {
		super.onUserLeaveHint();
		
		// onUserLeaveHint and onPause both send the stop broadcast, so a single leave can send it
		// twice. On an own transition the flags stay set for onPause, which clears them.
		if (transitToStreamingModeActivity || transitToWebView) {
			// StreamingModeActivityに遷移する場合はその後バックグラウンド状態に戻らないのでonPause()実行しスキップ
		}
		else {
			// 通常終了
			String PauseBroadcasts[] = { "jp.co.zaldarix.game.ff13_2.stopStreamingSession"  };
			for(String broadcast : PauseBroadcasts) {
				Intent intent = new Intent(broadcast);
				sendBroadcast(intent);
			}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		
		// After an own transition the flags are reset here, so a later pause without a transition
		// sends the stop broadcast again.
		if (transitToStreamingModeActivity || transitToWebView) {
			// StreamingModeActivityに遷移する場合はその後バックグラウンド状態に戻らないのでonPause()実行しスキップ
			transitToStreamingModeActivity = false;
			transitToWebView = false;
		}
		else {
			// 通常終了
			String PauseBroadcasts[] = { "jp.co.zaldarix.game.ff13_2.stopStreamingSession"  };
			for(String broadcast : PauseBroadcasts) {
				Intent intent = new Intent(broadcast);
				sendBroadcast(intent);
			}
		}
	}

	//アクティビティーに戻る準備
	@Override
	protected void onResume() {
		super.onResume();
		
		if (transitToStreamingModeActivity || transitToWebView) {
			// StreamingModeActivityから遷移した場合はその後onResume()実行しスキップ
			transitToStreamingModeActivity = false;
			transitToWebView = false;
		}
		else {
			// 通常起動
			String ResumeBroadcasts[] = { "jp.co.zaldarix.game.ff13_2.resumeStreamingSession" };
	           // Sends one plain broadcast, with no extras, for each action string in the array.
	           for(String broadcast : ResumeBroadcasts) {
	            Intent intent = new Intent(broadcast);
	            sendBroadcast(intent);
	        }
		}
	}

	//----------------------------------------
	// イベントリスナ
	//----------------------------------------
	//押されたら何をするか
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_image_left_button:
			// 戻るボタンを判断
			backToGame();
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onPreferenceClick(Preference preference) {
		String clickedPreferenceKey = preference.getKey();
		String openUrl = linkPreferenceKeyUrlMap.get(clickedPreferenceKey);
		// お問い合わせの場合はパラメータを付加
		if(clickedPreferenceKey.equals("streaming_preference_faq") == false) {
			openUrl += "ref=singleApp&notes=" + Game_user_info + "&title=SquareEnixFFXIII2";
		}
		// Set before starting the WebView so that the pause caused by this transition does not
		// stop the session.
		transitToWebView = true;
		Intent intent = new Intent(getApplicationContext(), WebViewContainerActivity.class);
		intent.putExtra("intent_key_open_url", openUrl);
		intent.putExtra("intent_key_back_activity", getClass());
		transition(intent);
		return true;
	}

	@Override
	public boolean onPreferenceChange(Preference preference, Object newValue) {
		
		// Accepts every change unchanged.
		return true;
	}
	//----------------------------------------
	// private メソッド
	//----------------------------------------
	// ゲーム画面に戻る
	private void backToGame() {
		// Set before startActivity so that the onPause which follows skips the stop broadcast.
		transitToStreamingModeActivity = true;
		Intent intent = new Intent(getApplicationContext(), StreamingModeActivity.class);
		// setFlags replaces any flags already on the intent with this single flag.
		intent.setFlags(Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY);
		transition(intent);

	}

	/**
	 * 遷移を行う
	 * @param intent インテント
	 */
	private void transition(Intent intent) {
		startActivity(intent);
		// Finishing right after startActivity removes this screen, so leaving the next activity
		// does not return here.
		finish();
	}
}
