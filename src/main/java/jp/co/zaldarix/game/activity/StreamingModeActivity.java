/*
 * Runs one game-streaming session on screen: it reads the server host, port, token and start time
 * from the launching intent, starts a local server socket thread and a native client thread
 * through GCGamePad, and draws frames in a GCClientBufferView. The receiver thread reads records
 * from the native side ('a' app messages, 'c' connected, 'r' frame ready), updates shared flags
 * and posts work to the UI thread or to the static mHandler. On-screen gamepad input comes from a
 * StreamingUiControl fragment, chosen by the gamepad-mode preference, and reaches GCGamePad
 * through mHandler or sendMessage. Lifecycle callbacks send sleep and wake button codes, show an
 * ongoing notification and run a 15-minute background idle timer that stops the session. The
 * socket thread must be listening before the native thread starts, and error or progress UI raised
 * in the background waits in flags until onResume.
 */
package jp.co.zaldarix.game.activity;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.media.AudioManager;
import android.net.LocalServerSocket;
import android.net.LocalSocket;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.NotificationCompat;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jp.co.zaldarix.game.app.MyFragmentActivity;
import jp.co.zaldarix.game.context.ErrorCodeManager;
import jp.co.zaldarix.game.ff13_2.R;
import jp.co.zaldarix.game.gcdongle.GCClientBufferView;
import jp.co.zaldarix.game.nativeInterface.GCGamePad;
import jp.gcluster.app.SharedApplication;
import jp.gcluster.browser.GCBrowserActivity;
import jp.gcluster.util.Log;

/**
 * Registered as the click listener for gamepad views; onClick first hands every click to the
 * active StreamingUiControl and only then looks at the settings button.
 */
public class StreamingModeActivity extends MyFragmentActivity implements  View.OnClickListener {

	private final String TAG = "streaming";
	private static final String INPUT_DEVICE_HEADER = "SQEX ";
	private static final String INPUT_DEVICE_FOOTER = ";Android";
	/**
	 * Gives "SQEX SquareEnixFFXIII2;Android", which the native thread passes to setTouchInputName
	 * about 500 ms after the client is created.
	 */
	private static final String INPUT_DEVICE_VALUE = INPUT_DEVICE_HEADER + "SquareEnixFFXIII2" + INPUT_DEVICE_FOOTER;
	/**
	 * Used twice: as the LocalServerSocket name the receiver thread binds, and as the name handed
	 * to GCGamePad.setLocalSocketName so the native client connects back to that socket.
	 */
	private final String LOCAL_SOCKET_NAME = "jp.co.zaldarix.game.ff13_2.comittee";
	/**
	 * Set true by clientConnectedCallback on a 'c' record and reset by stopSession and onDestroy;
	 * it decides the options menu, whether idle timers write "timeout", whether frames are
	 * rendered and whether onResume starts a new session.
	 */
	private boolean gameServerConnected = false;
	private GCClientNativeThread 	clientNativeThread = null; 
	private LocalSocketReceiverThread localSocketReceiverThread = null;
	private GCClientBufferView gcclientBuffuerView = null;

	private boolean showGamepad = true;
	/**
	 * When true, the next window focus change, content change or touch calls FocusChange, which
	 * tells the active StreamingUiControl the window changed; it is set after a layout swap, a
	 * mode-change message or opening settings.
	 */
	private boolean changeContext = false;
	/**
	 * Remembers which layout is showing (true = main gamepad view), so onResume can see that the
	 * preference changed while settings were open.
	 */
	private boolean gamepad_mode = true;
	private int showGamepadPage = 0;

	/**
	 * Filled from an INPUTCONFIG app message; while non-null every onWindowFocusChanged calls
	 * FocusChange, not only the ones after changeContext is set.
	 */
	static String gamepad_name = null;

	/**
	 * Name of the private app file that an idle-timer run appends "timeout" to when the server was
	 * connected.
	 */
	public static final String LOCAL_FILE = "squareenix_ff13_2";

	/**
	 * True from commonInit until the native client is created or stopSession runs; while true,
	 * onResume won't start another session and the settings button is ignored in onClick.
	 */
	private boolean sessionStartTaskProcessing = false;
	/**
	 * Set right after the settings screen is started; the onPause that follows sees it, skips the
	 * sleep code and notification, and clears it.
	 */
	private boolean transitToPreference = false;
	/**
	 * 15 * 60 * 1000 = 900000 ms, the time an idle timer waits before it stops the session and
	 * finishes.
	 */
	private final int BACKGROUND_IDLE_TIMEOUT = (15 * 60 * 1000);
	private Timer mBackgroundedIdleTimer = null;

	/**
	 * 10 * 1000 = 10000 ms; if no 'r' record arrives this long after connecting, the render timer
	 * shows the common error.
	 */
	private final int RENDER_TIMEOUT = (10 * 1000);
	private Timer mRenderTimer = null;

	private boolean vibrationEnabled = false;

	/**
	 * Bundle key under which every handler message carries its int array.
	 */
	private static final String MESSAGE_KEY = "sendValue";

	public static final String INTENT_KEY_RESTART_GAME = "restart_game";
	/**
	 * Receiving this action runs onPause directly, so the session is sent to sleep without the
	 * activity leaving the screen.
	 */
	public static final String STOP_SESSION_BROADCAST_NAME = "jp.co.zaldarix.game.ff13_2.stopStreamingSession";
	private StopSessionBroadcastReceiver bloadcastReceiver = new StopSessionBroadcastReceiver();
	/**
	 * Receiving this action runs onResume directly, undoing the steps of a broadcast-driven
	 * onPause.
	 */
	public static final String RESUME_SESSION_BROADCAST_NAME = "jp.co.zaldarix.game.ff13_2.resumeStreamingSession";
	private ResumeSessionBroadcastReceiver rebloadcastReceiver = new ResumeSessionBroadcastReceiver();

	private static final String MESSAGE_ERROR = "error";

	/**
	 * Message types read by mHandler and sendMessage(int, int[]); mHandler is handed to each
	 * StreamingUiControl, which posts these values with an int array under MESSAGE_KEY.
	 */
	private static final int MESSAGE_TYPE_DPAD = 1;
	private static final int MESSAGE_TYPE_KEY = 2;
	private static final int MESSAGE_TYPE_MOUSE_BUTTONL = 3;
	private static final int MESSAGE_TYPE_MOUSE_POS = 4;
	private static final int MESSAGE_TYPE_ANALOGL = 5;
	private static final int MESSAGE_TYPE_ANALOGR = 6;
	private static final int MESSAGE_TYPE_MODECHG = 7;
	/**
	 * Posted once by the receiver thread on the first matching INPUTCONFIG; mHandler has no case
	 * for it, so it lands in the default branch.
	 */
	private static final int MESSAGE_TYPE_GAME_CONFIG = 10;
	private static final int MESSAGE_TYPE_FAIL_START = 11;
	private static final int MESSAGE_TYPE_FAIL_START_OTHER = 12;
	private static final int MESSAGE_TYPE_CLOSEMENU = 20;


	/**
	 * Title indices; the first eight follow the order of game_name, and transitToPreference
	 * compares m_game_title with MURDEREDSOULSUSPECT.
	 */
	private static final int FINALFANTACY7 = 0;
	private static final int FINALFANTACY8 = 1;
	private static final int FINALFANTACY13 = 2;
	private static final int SEASONOFMISTERY = 3;
	private static final int LASTREMNANT = 4;
	private static final int FINALFANTACY13_2 = 5;
	private static final int MURDEREDSOULSUSPECT = 6;
	private static final int FINALFANTACY13_3 = 7;
	private static final int FINALFANTACY1 = 8;
	private static final int FINALFANTACY2 = 9;
	private static final int FINALFANTACY3 = 10;

	private static final int GAMEPAD_RES_NONE = 0;
	// axis定義ID
	private static final int ANALOG_MAX_DATA = 65535;
	private static final int ANALOG_MIN_DATA = -65535;
	/**
	 * Axis ids handed to GCGamePad.sendInput and sendMouse for mouse position, left and right
	 * mouse button, and the two analog sticks.
	 */
	private static final int GC_AXIS_MOUSE_X = 256;
	private static final int GC_AXIS_MOUSE_Y = 257;
	private static final int GC_AXIS_MOUSE_BUTTON_LEFT = 258;
	private static final int GC_AXIS_MOUSE_BUTTON_RIGHT = 259;
	private static final int GC_AXIS_ANALOGL_X = 128;
	private static final int GC_AXIS_ANALOGL_Y = 129;
	private static final int GC_AXIS_ANALOGR_X = 130;
	private static final int GC_AXIS_ANALOGR_Y = 131;

	protected static final int GC_AXIS_PAUSE_BUTTON = 19;
	protected static final int GC_AXIS_BUTTON_9 = 9;
	static NotificationManager mNotificationManager;

	/**
	 * Set to 1 by displayError when an error comes while the activity is in the background;
	 * onResume then shows the stored dialog.
	 */
	private int mErrorFlag = 0;		// ｴﾗｰあり
	/**
	 * 0 = no progress dialog pending, 1 = dialog shown or to be dismissed, 2 = connected while
	 * backgrounded, so onResume dismisses it and resets to 0.
	 */
	private int mProgressDlg = 0;		// 処理中
	/**
	 * Cleared at the end of onPause and set again in onResume only when a pause was recorded; it
	 * decides whether dialogs are shown now or deferred.
	 */
	private boolean isForeground = true;
	/**
	 * Set by the receiver thread once its server socket exists; startClient polls it before
	 * starting the native thread.
	 */
	private boolean isReadyLocalSocket = false;

	//  デバイスを管理するクラス
	private SparseArray<GamepadDevice> mGamepadDevices;
	private GamepadHandler 	mGamepadDeviceHandler = null;

	/**
	 * Bit flags combined with |=: onPause adds PAUSE_SEND (1) and onStop adds STOP_STATUS (2), so
	 * pause then stop gives 3; onResume acts when bit 1 is set and resets to NOT_SEND.
	 */
	private final int NOT_SEND = 0;
	private final int PAUSE_SEND = 1;
	private final int STOP_STATUS = 2;
	private int isPauseSend = NOT_SEND;

	//  ゲーム起動中フラグ
	private boolean m_bstartingGame = false;
	//  ゲームスタートメッセージ送信フラグ
	private boolean m_bStartGameMsg = false;
	//  ゲームデータ取得フラグ
	private boolean m_bConnectGame = false;
	//  inputonlyフラグ
	private boolean m_bInputonly = false;
	//  システムメニュー終了フラグ
	private boolean m_bSystemEnd = false;
	//  購入固体か？
	private  boolean	mPurchased;
	// プレイ時間
	private  int 	mPlaytime;
	//  ユーザーID
	static String 	mUserId;

	private String	mErrorMessage = null;
	private String	mErrorTitle = null;

	static String[] game_name = {"squareenixfinalfantasyvii","squareenixff8", "squareenixffxiii","squareenixseasonofmystery","squareenixlastremnant","squareenixffxiii2",
		"squareenixmurderedsoulsuspect","squareenixffxiii3"};
	private static int m_game_title = FINALFANTACY7;

	private ViewGroup customLayout;
	private View gamepadView;
	private View gamepadViewSub;

	/**
	 * Static so the static mHandler can reach the live activity; onCreate assigns it before any
	 * controller is given the handler.
	 */
	private static StreamingModeActivity mStreamingModeActivity;

	/**
	 * One controller per layout; each use reads the gamepad-mode preference to pick
	 * mStreamingUiControl (true) or mStreamingUiControlSub (false).
	 */
	private static StreamingUiControl mStreamingUiControl;
	private static StreamingUiControl mStreamingUiControlSub;
	/**
	 * Built with the no-argument constructor, so handleMessage runs on the looper of the thread
	 * that first initializes this class; controllers post UI input here and the receiver thread
	 * posts start-failure messages.
	 */
	private static final Handler mHandler = new Handler(){

		// UIからのイベントを受け取る
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			// MESSAGE TYPEから処理分け
			int[]	sendvalue;	// 送信する値
			switch (msg.what) {
			case MESSAGE_TYPE_DPAD:		// Dpadのみ
			{
				// The array is {direction, pressed}; on release the direction is replaced by
				// DPAD_RELEASE, so {d, 0} sends DPAD_RELEASE on axis 10000 and {d, 1} sends d.
				sendvalue = msg.getData().getIntArray(MESSAGE_KEY);
				// 押してるかどうか
				int w_check = sendvalue[1];
				// 離された時
				if(w_check == 0){
					// -1を送る
					sendvalue[0] = RemoteControllerSendValueConstant.DPAD_RELEASE;
				}
				GCGamePad.sendInput(10000, sendvalue[0]);
			}
			break;
			case MESSAGE_TYPE_KEY:	// ボタン
			{
				sendvalue = msg.getData().getIntArray(MESSAGE_KEY);
				// The array is {axis, value}, sent unchanged.
				GCGamePad.sendInput(sendvalue[0], sendvalue[1]);
			}
			break;
			case MESSAGE_TYPE_MOUSE_BUTTONL:		// マウス左ボタン
			{
				// The array is {x, y, buttonState}; position goes out only when both are
				// non-negative, so {-1, -1, 1} sends just the button press.
				sendvalue = msg.getData().getIntArray(MESSAGE_KEY);
				// マウス位置が0以上ならマウス位置も送る
				if (sendvalue[0] >= 0 && sendvalue[1] >= 0) {
					GCGamePad.sendMouse(GC_AXIS_MOUSE_X, sendvalue[0], GC_AXIS_MOUSE_Y, sendvalue[1]);
				}
				GCGamePad.sendInput(GC_AXIS_MOUSE_BUTTON_LEFT, sendvalue[2]);
			}
			break;
			case MESSAGE_TYPE_MOUSE_POS:	// マウス位置
			{
				sendvalue = msg.getData().getIntArray(MESSAGE_KEY);
				// Negative coordinates mean no position, so nothing is sent.
				if (sendvalue[0] >= 0 && sendvalue[1] >= 0) {
					GCGamePad.sendMouse(GC_AXIS_MOUSE_X, sendvalue[0], GC_AXIS_MOUSE_Y, sendvalue[1]);
				}
			}
			break;
			case MESSAGE_TYPE_ANALOGL:	// 左アナログスティック
			{
				// Each component is clamped into the analog range before sending; {70000, -80000}
				// goes out as {65535, -65535}.
				sendvalue = msg.getData().getIntArray(MESSAGE_KEY);
				if (sendvalue[0] > ANALOG_MAX_DATA) {
					sendvalue[0] = ANALOG_MAX_DATA;
				}
				if (sendvalue[0] < ANALOG_MIN_DATA) {
					sendvalue[0] = ANALOG_MIN_DATA;
				}
				if (sendvalue[1] > ANALOG_MAX_DATA) {
					sendvalue[1] = ANALOG_MAX_DATA;
				}
				if (sendvalue[1] < ANALOG_MIN_DATA) {
					sendvalue[1] = ANALOG_MIN_DATA;
				}
				GCGamePad.sendInput(GC_AXIS_ANALOGL_X,sendvalue[0]);
				GCGamePad.sendInput(GC_AXIS_ANALOGL_Y, sendvalue[1]);
			}
			break;
			case MESSAGE_TYPE_ANALOGR:	// 右アナログスティック
			{
				// Same clamping as the left stick, sent on the right-stick axes.
				sendvalue = msg.getData().getIntArray(MESSAGE_KEY);

				if (sendvalue[0] > ANALOG_MAX_DATA) {
					sendvalue[0] = ANALOG_MAX_DATA;
				}
				if (sendvalue[0] < ANALOG_MIN_DATA) {
					sendvalue[0] = ANALOG_MIN_DATA;
				}
				if (sendvalue[1] > ANALOG_MAX_DATA) {
					sendvalue[1] = ANALOG_MAX_DATA;
				}
				if (sendvalue[1] < ANALOG_MIN_DATA) {
					sendvalue[1] = ANALOG_MIN_DATA;
				}
				GCGamePad.sendInput(GC_AXIS_ANALOGR_X, sendvalue[0]);
				GCGamePad.sendInput(GC_AXIS_ANALOGR_Y, sendvalue[1]);
			}
			break;
			case MESSAGE_TYPE_MODECHG:	// モードの切り替え
			{
				// Only raises changeContext, so the next touch or focus change refreshes the
				// active controller.
				mStreamingModeActivity.changeContext = true;
				sendvalue = msg.getData().getIntArray(MESSAGE_KEY);
			}
			break;
			case MESSAGE_TYPE_FAIL_START:		// ゲーム起動失敗
			{
				// Sent by the receiver thread when a GAMESTART status is not 1; the dialog goes
				// through displayError, so it is deferred if the activity is in the background.
				String w_msg = SharedApplication.getInstance().getString(R.string.error_gamestart_fail);
				String w_title = ErrorCodeManager.getCommonErrorTitle();
				StreamingModeActivity.mStreamingModeActivity.displayError(w_title, w_msg);
			}
			break;
			case MESSAGE_TYPE_FAIL_START_OTHER:	// ゲームのネーム間違い
				// Sent by the receiver thread when the INPUTCONFIG game name is neither the
				// expected title nor "ribbon".
				String w_msg = SharedApplication.getInstance().getString(R.string.error_message_gamename);
				String w_title = ErrorCodeManager.getCommonErrorTitle();
				StreamingModeActivity.mStreamingModeActivity.displayError(w_title, w_msg);
				break;

			case MESSAGE_TYPE_CLOSEMENU:
			{
				// Lets the controller close the options menu through the handler.
				mStreamingModeActivity.closeOptionsMenu();
			}
			break;
			default:
				break;
			}
		}
	};

	/* ***************************************************************************************************
	 * Activity Override-Method
	 * ***************************************************************************************************
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// onCreate wires the screen and starts the connection; its order matters because
		// commonInit creates gcclientBuffuerView only when the intent parameters are valid.
		super.onCreate(savedInstanceState);
		Log.d(TAG, "onCreate");

		mStreamingModeActivity = this;

		changeContext = false;

		// Frame that stacks the buffer view under the gamepad view; views added later draw on top.
		customLayout = new GamepadViewGroup(mStreamingModeActivity);

		gamepad_name = null;

		// ゲームパッドのレイアウト。無ければ標準レイアウトを使う
		int gamepad_resourceId = getResources().getIdentifier("squareenixffxiii2", "layout", getPackageName());
		// getIdentifier returns 0 when no layout has that name, and then both views fall back to
		// streaming_gamepad.
		int gamepadsub_resourceId = getResources().getIdentifier("squareenixffxiii2_2", "layout", getPackageName());
		if(gamepad_resourceId != 0){
			gamepadView = getLayoutInflater().inflate(gamepad_resourceId, null);
		}else{
			gamepadView = getLayoutInflater().inflate(R.layout.streaming_gamepad, null);
		}
		if(gamepadsub_resourceId != 0){
			gamepadViewSub = getLayoutInflater().inflate(gamepadsub_resourceId,null);
		}else{
			gamepadViewSub = getLayoutInflater().inflate(R.layout.streaming_gamepad, null);
		}

		// The progress dialog is shown before connecting and is dismissed by
		// clientConnectedCallback, or later by onResume when mProgressDlg reaches 2.
		showProgressDialog();
		mProgressDlg = 1;
		commonInit();

		setTheme(android.R.style.Theme_NoTitleBar_Fullscreen);

		// Add the buffer view
		if (gcclientBuffuerView != null) {
			customLayout.addView(gcclientBuffuerView);
		}

		// Display the gamepad
		if (savedInstanceState == null) {
			// The gamepad-mode preference defaults to true, which picks the main layout and
			// mStreamingUiControl.
			boolean w_mode = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getBoolean("streaming_gamepad_mode_checkbox_key", true);
			// フラグメント実行
			FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
			if(w_mode){
				customLayout.addView(gamepadView);
				setContentView(customLayout);
				mStreamingUiControl = new StreamingUiControl();
				mStreamingUiControl.StreamingUiControlInit(customLayout, gamepadView, mHandler);
				// The controller is added as a fragment without a container; it gets its views
				// through StreamingUiControlInit.
				transaction.add(mStreamingUiControl, null);
			}else{
				customLayout.addView(gamepadViewSub);
				setContentView(customLayout);
				mStreamingUiControlSub= new StreamingUiControl();
				mStreamingUiControlSub.StreamingUiControlInit(customLayout, gamepadViewSub, mHandler);
				transaction.add(mStreamingUiControlSub, null);

			}
			// Work is done only on a fresh start; after a restore, savedInstanceState is non-null
			// and this whole block is skipped.
			transaction.commit();

			gamepad_mode = w_mode;

			// Start the renderer thread
			if (gcclientBuffuerView != null) {
				// The renderer starts only when commonInit built the buffer view, that is when the
				// session parameters passed the checks in startSession.
				gcclientBuffuerView.startRenderer();
			}

			// Makes the first window focus change call FocusChange for the new controller.
			changeContext = true;

			// ゲーム中は画面スリープ無効
			{
				getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
				customLayout.setKeepScreenOn(true);
			}
		}

		//ブロードキャスト登録
		IntentFilter filter = new IntentFilter(StreamingModeActivity.STOP_SESSION_BROADCAST_NAME);
		// Both receivers live from here until onDestroy unregisters them.
		registerReceiver(this.bloadcastReceiver, filter);

		//ブロードキャスト登録
		IntentFilter refilter = new IntentFilter(StreamingModeActivity.RESUME_SESSION_BROADCAST_NAME);
		registerReceiver(this.rebloadcastReceiver, refilter);



	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		Log.d(TAG, "onWindowFocusChanged");
		// Runs FocusChange when a refresh is pending or once a game name is known, clearing the
		// pending flag each time.
		if(changeContext || StreamingModeActivity.gamepad_name != null){
			changeContext = false;
			StreamingModeActivity.this.FocusChange();
		}
	}
	@Override
	public void onContentChanged() {
		super.onContentChanged();
		// Unlike onWindowFocusChanged, this leaves changeContext set, so the next focus change or
		// touch refreshes again.
		if(changeContext){
			StreamingModeActivity.this.FocusChange();
		}
	}
	private void FocusChange() {
		// Picks the controller from the stored preference, not from gamepad_mode, so it follows
		// the preference value at call time.
		boolean w_mode = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getBoolean("streaming_gamepad_mode_checkbox_key", true);
		if(w_mode){
			mStreamingUiControl.WindowFocusChanged();
		}else{
			mStreamingUiControlSub.WindowFocusChanged();
		}
	}
	@Override
	protected void onUserLeaveHint() {
		Log.d(TAG, "onUserLeaveHint");
		super.onUserLeaveHint();

		if (!transitToPreference) {
		}
	}
	@Override
	protected void onPause() {
		Log.d(TAG, "onPause");
		super.onPause();

		boolean w_mode = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getBoolean("streaming_gamepad_mode_checkbox_key", true);
		// Records that a pause happened so onResume knows to send the wake code and resume
		// drawing.
		isPauseSend |= PAUSE_SEND;
		// Android GLSurfaceView pause
		if (gcclientBuffuerView != null) {
			gcclientBuffuerView.onPause();
		}
		// 停止通知でonPauseが先に動いていれば、そのアイドルタイマは止めてから作り直す
		if (mBackgroundedIdleTimer != null) {
			mBackgroundedIdleTimer.cancel();
		}

		// Not finishing means the app went to the background or to settings; both start the idle
		// timer, but only the first also puts the game to sleep.
		if (!isFinishing()) {
			// バックグランド待機
			Log.d(TAG, "isFinishing");
			if (!StreamingModeActivity.this.transitToPreference) {
				// バックグランドに送る
				setClientRunningNotification(true);
				sendSleepToGame(1);
				GCGamePad.AudioPause(1);
				mBackgroundedIdleTimer = new Timer("BackgroundedIdleTimer", true);
				mBackgroundedIdleTimer.schedule(new TimerTask() {
					@Override
					public void run() {
						// Runs on the daemon timer thread after 900000 ms: when connected it
						// appends "timeout" to LOCAL_FILE (failures are ignored), then stops the
						// session and finishes.
						if (gameServerConnected == true) {
							try {
								{
									String write_error = "timeout";
									OutputStream out = openFileOutput(LOCAL_FILE, Context.MODE_APPEND);
									out.write(write_error.getBytes());
									out.close();
								}

							}
							catch (FileNotFoundException ex) {

							}
							catch (IOException e) {

							}
						}
						stopSession();

						finish();
					}
				}, BACKGROUND_IDLE_TIMEOUT);
			} else {
				// preference設定
				Log.d(TAG, "not transitToPreference!");
				// Opening settings: the flag is consumed here and only the idle timer is started,
				// so the game keeps running while settings are open.
				StreamingModeActivity.this.transitToPreference = false;

				mBackgroundedIdleTimer = new Timer("BackgroundedIdleTimer", true);
				mBackgroundedIdleTimer.schedule(new TimerTask() {
					@Override
					public void run() {
						if (gameServerConnected == true) {
							try {
								{
									String write_error = "timeout";
									OutputStream out = openFileOutput(LOCAL_FILE, Context.MODE_APPEND);
									out.write(write_error.getBytes());
									out.close();
								}

							}
							catch (FileNotFoundException ex) {

							}
							catch (IOException e) {

							}
						}
						stopSession();
						finish();
					}
				}, BACKGROUND_IDLE_TIMEOUT);
			}
		}
		else {
			Log.d(TAG, "not isFinishing");
			// Start the idle timer

			mBackgroundedIdleTimer = new Timer("BackgroundedIdleTimer", true);
			mBackgroundedIdleTimer.schedule(new TimerTask() {
				@Override
				public void run() {
					Log.d(TAG, "check condition");
					if (gameServerConnected == true) {
						Log.d(TAG, "Server already connected");
						try {
							if (gameServerConnected == true) {
								String write_error = "timeout";
								OutputStream out = openFileOutput(LOCAL_FILE, Context.MODE_APPEND);
								out.write(write_error.getBytes());
								out.close();
							}
						}
						catch (FileNotFoundException ex) {

						}
						catch (IOException e) {

						}
					}
					stopSession();

					finish();

				}
			}, BACKGROUND_IDLE_TIMEOUT);

			Log.d(TAG, "onPause finish");

		}
		// From here on dialogs are deferred through mErrorFlag and mProgressDlg until onResume.
		isForeground = false;
	}
	// ゲームへスリープ(1)/復帰(0)のボタンを送る
	private void sendSleepToGame(int w_flag){
		// Non-zero means sleep: it presses code 116 and releases it 150 ms later on a daemon
		// timer; zero presses and releases code 117 the same way. The release is scheduled only
		// when the press send returned true, and audio is paused or resumed either way.
		if(w_flag != 0){
			final TimerTask sendPauseButton  = new TimerTask() {
				@Override
				public void run() {
					GCGamePad.sendInput(116, 0);
				}
			};
			if(GCGamePad.sendInput(116, 1)){
				final Timer waitTimer = new Timer("PauseButtonReleaseTimer", true);
				waitTimer.schedule(sendPauseButton, 150);
			}
			GCGamePad.AudioPause(1);
		}else{

			final TimerTask sendPauseButton  = new TimerTask() {
				@Override
				public void run() {
					GCGamePad.sendInput(117, 0);			
				}
			};
			if(GCGamePad.sendInput(117, 1)){
				final Timer waitTimer = new Timer("PauseButtonReleaseTimer", true);
				waitTimer.schedule(sendPauseButton, 150);
			}
			GCGamePad.AudioPause(0);

		}
	}
	@Override
	protected void onNewIntent(Intent intent) {
		Log.d(TAG, "onNewIntent");

		// setIntent makes a later commonInit read the extras of this new intent.
		super.onNewIntent(intent);

		// Update the intent that's saved as our activity's intent
		setIntent(intent);
	}
	@Override
	protected void onResume() {
		super.onResume();
		Log.d(TAG, "onResume");
		// Returning cancels the pending 15-minute idle timer, so the session is not stopped.
		if (mBackgroundedIdleTimer != null) {
			mBackgroundedIdleTimer.cancel();
			mBackgroundedIdleTimer.purge();
			mBackgroundedIdleTimer = null;
		}
		// Removes the ongoing notification shown while backgrounded.
		setClientRunningNotification(false);

		SharedPreferences preference = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		// ゲームパッドモードが変わったらレイアウトの切り替えを行う
		boolean w_mode = preference.getBoolean("streaming_gamepad_mode_checkbox_key", true);
		// The preference differs from the layout on screen, usually because it was changed in
		// settings, so the layout and controller are swapped.
		if(gamepad_mode != w_mode){
			// フラグメント実行
			FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
			// The buffer view is added back first so it stays beneath the gamepad view.
			customLayout.removeAllViews();
			customLayout.addView(gcclientBuffuerView);
			if(w_mode){
				customLayout.addView(gamepadView);
				// ここでもう一度初期化する
				mStreamingUiControl = new StreamingUiControl();
				mStreamingUiControl.StreamingUiControlInit(customLayout, gamepadView, mHandler);
				transaction.remove(mStreamingUiControlSub);
				transaction.add(mStreamingUiControl, null);
				transaction.commit();
			}else{
				customLayout.addView(gamepadViewSub);
				// ここでもう一度初期化する
				mStreamingUiControlSub = new StreamingUiControl();
				mStreamingUiControlSub.StreamingUiControlInit(customLayout, gamepadViewSub, mHandler);
				transaction.remove(mStreamingUiControl);
				transaction.add(mStreamingUiControlSub, null);
				transaction.commit();
			}
			try {
				// Blocks the UI thread for 100 ms after commit before the mode is recorded.
				Thread.sleep(100);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			gamepad_mode = w_mode;
			// The swap changes window focus, and the pending flag makes that change call
			// FocusChange on the new controller.
			changeContext = true; // フォーカスが切り替わるとonWindowchangeが呼ばれる
		}
		showGamepad = preference.getBoolean("streaming_gamepad_show_checkbox_key", true);
		// Input-only mode always shows the gamepad, whatever the show-gamepad preference says.
		if (m_bInputonly)		// inputonly時は常に表示
		{
			showGamepad = true;
		}

		// Update the gamepad visiblity
		RelativeLayout gamepadLayout = (RelativeLayout)findViewById(R.id.gamepad_layout);
		if (gamepadLayout != null) {
			if (showGamepad) {
				gamepadLayout.setVisibility(View.VISIBLE);
			}
			else {
				gamepadLayout.setVisibility(View.INVISIBLE);
			}
		}

		// Runs only when onPause set the pause bit; the stop bit alone does not trigger a wake.
		if ((isPauseSend & PAUSE_SEND) != 0) {
			if ((isPauseSend & STOP_STATUS) != 0) {
			}

			isPauseSend = NOT_SEND;

			// 再開処理
			sendSleepToGame(0);
			GCGamePad.AudioPause(0);
			if (gcclientBuffuerView != null) {
				// Resume drawing
				gcclientBuffuerView.onResume();
			}
			isForeground = true;
		}

		// 未接続かつ開始処理中でなければ再初期化
		if ((!gameServerConnected) && (sessionStartTaskProcessing == false)) {
			commonInit();
		}

		// Display deferred UI if active
		if (isForeground) {
			if (mErrorFlag != 0) {
				displayErrorDialog();
			}
			if (mProgressDlg == 2) {
				dismissProgressDialog();
				mProgressDlg = 0;
			}
		}

	}

	private void setClientRunningNotification(boolean enable) {
		// Only on API 11 and above; on older versions no notification is shown or removed here.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			mNotificationManager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
			if (enable) {
				Intent notificationIntent = new Intent(this.getApplicationContext(), StreamingModeActivity.class);
				// Tapping the notification brings back this activity; SINGLE_TOP lets an existing
				// instance get onNewIntent instead of a new one.
				notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP
						| Intent.FLAG_EXCLUDE_STOPPED_PACKAGES);
				PendingIntent contentIntent = PendingIntent.getActivity(this.getApplicationContext(), 0, notificationIntent, 0);
				android.support.v4.app.NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this).setSmallIcon(R.drawable.notification_icon)
						.setContentTitle(getResources().getString(R.string.app_title))
						.setContentText(getResources().getString(R.string.notification_message)).setOngoing(true)
						.setTicker(getResources().getString(R.string.notification_ticker)).setContentIntent(contentIntent);
				// The string resource id doubles as the notification id.
				mNotificationManager.notify(R.string.notification_message, mBuilder.build());

			} else {
				// cancelAll removes every notification this app posted, not only the one above.
				mNotificationManager.cancelAll();
			}
		}
	}

	@Override
	protected void onStop() {
		Log.d(TAG, "onStop");
		super.onStop();
		// Adds the stop bit next to the pause bit; onResume clears both.
		isPauseSend |= STOP_STATUS;
	}

	@Override
	protected void onDestroy() {
		Log.d(TAG, "onDestroy");

		// The progress dialog is dismissed only in the foreground; mProgressDlg is reset either
		// way.
		if (isForeground) {
			dismissProgressDialog();
		}
		mProgressDlg = 0;
		setClientRunningNotification(false);
		unregisterReceiver(this.bloadcastReceiver);
		unregisterReceiver(this.rebloadcastReceiver);
		if (mNotificationManager != null) {
			mNotificationManager.cancelAll();
		}

		gameServerConnected = false;
		clientNativeThread = null;
		if (localSocketReceiverThread != null) {
			try {
				// The receiver thread's server socket is closed from here; the thread waits 100 ms
				// after its own close so the two can overlap.
				if (localSocketReceiverThread.localSocket_server!= null)
				{
					localSocketReceiverThread.localSocket_server.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			localSocketReceiverThread = null;
		}
		gcclientBuffuerView = null;

		// プロセスごと終了する
		android.os.Process.killProcess(android.os.Process.myPid());
		super.onDestroy();
	}
	
	@Override
	public boolean dispatchGenericMotionEvent(MotionEvent ev){
		boolean handled = false;
		// mGamepadDeviceHandler exists only on API 12 and above after startClient; until then
		// events go straight to the framework.
		if (mGamepadDeviceHandler != null){
			handled = mGamepadDeviceHandler.dispatchGenericMotionEvent(ev);
		}
		//  ショートカット内で処理してtrueの場合は、以下処理しない。
		if(!handled)
		{
			handled = super.dispatchGenericMotionEvent(ev);
		}
		return handled;
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent e){
		boolean handled = false;
		if (mGamepadDeviceHandler != null){
			// A physical controller gets the key first; only unhandled keys go on to the end-call
			// check and the framework.
			handled = mGamepadDeviceHandler.dispatchKeyEvent(e);
		}

		//  ショートカット内で処理してtrueの場合は、以下処理しない。
		if(!handled)
		{
			if(e.getAction() == KeyEvent.ACTION_DOWN){
				Log.d("KeyCode", "KeyCode:6="+e.getKeyCode());
				// The end-call key stops the session on key down, but the event still goes on to
				// the framework.
				if(KeyEvent.KEYCODE_ENDCALL == e.getKeyCode()){
					stopSession();
				}
			}

			handled = super.dispatchKeyEvent(e);
		}

		return handled;
	}


	/*****************************************************************
	 * 初期化処理
	 *****************************************************************
	 */
	private void commonInit() {
		Log.d(TAG, "commonInit");
		// Marks a start in progress; the native thread clears it after CreateClient succeeds, and
		// stopSession clears it too.
		sessionStartTaskProcessing = true;

		String hostname = null;
		int port = 0;
		String securitytoken = null;
		long starttime = 0;
		// Input-only mode is derived again on every start from the current token.
		m_bInputonly = false;

		// Get the input parameter
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		// With no extras the values stay null or 0 and startSession shows the common error.
		if (bundle != null) {
			hostname = bundle.getString("hostname");
			port = bundle.getInt("port");
			securitytoken = bundle.getString("securitytoken");
			starttime = bundle.getLong("starttime");
			mUserId =bundle.getString("userinfo");
			mPurchased = bundle.getBoolean("purchase");
			mPlaytime = bundle.getInt("playtime");
			Log.d(TAG, "Client playtime " + mPlaytime);
			// Any token that contains "INPUTONLY", e.g. "xINPUTONLYy", turns on input-only mode:
			// no frame rendering, always-visible gamepad and browser return on exit.
			if (securitytoken != null && securitytoken.indexOf("INPUTONLY") != -1) {
				m_bInputonly = true;
			}
		}

		startSession(hostname, port, securitytoken, starttime);

	}

	/*****************************************************************
	 * セッション開始・ハンドリング
	 *****************************************************************
	 */
	private void startSession(String hostname, int port, String token, long start_time)
	{

		// The session must start within 5 s of start_time: with now = 100000, time_line = 95000,
		// so start_time 96000 passes and 94000 is too old; a missing start_time of 0 always fails.
		long time_line = System.currentTimeMillis() - 5000;
		boolean w_timeover = false;
		Log.d(TAG, "startSession hostname:" + hostname + " port:" + String.valueOf(port) + " start_time" + String.valueOf(start_time) + " time_line" + String.valueOf(time_line));
		// 開始時刻が現在時刻-5秒より前ならタイムオーバー
		if (time_line > start_time) {
			w_timeover = true;
		}

		// All of host, non-zero port, token and a fresh start time are needed; otherwise the
		// common error dialog is shown and nothing connects.
		if ((hostname != null) && (port != 0) && (token != null) && (w_timeover == false)) {
			startClient(hostname, port, token);
			// The buffer view is created after the threads start; onCreate adds it to the layout
			// and starts its renderer.
			gcclientBuffuerView = new GCClientBufferView(SharedApplication.getInstance().getApplicationContext());
		}
		else {
			String w_msg = ErrorCodeManager.getCommonErrorMessage();
			String w_title = ErrorCodeManager.getCommonErrorTitle();
			displayError(w_title, w_msg);
		}
	}

	private void Sleep(int i) {
		try {
			// Waits on the calling thread and ignores interruption.
			Thread.sleep(i);
		} catch (InterruptedException e) {

		}
	}
	/*****************************************************************
	 * クライアント開始処理
	 *****************************************************************
	 */
	public void startClient(String hostname, int port, String securitytoken) {

		// Defaults used below API 17; on API 17 and above they are replaced by the device's
		// reported output sample rate and frames per buffer.
		int isampleRate = 44100;	// OPEN SL/ESの初期値
		int isize = 1024;			// OPEN SL/ESの初期値

		Log.d(TAG, "startClient");

		//  Thread生成でCallBack Func処理を行う。
		localSocketReceiverThread = new LocalSocketReceiverThread(LOCAL_SOCKET_NAME);
		localSocketReceiverThread.start();

		clientNativeThread = new GCClientNativeThread();

		GCGamePad.setLocalSocketName(LOCAL_SOCKET_NAME);
		GCGamePad.setServerAddress(hostname, port);
		GCGamePad.setSecurityToken(securitytoken);

		// Android4.2以降属性が追加された
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			AudioManager am = (AudioManager)getSystemService(AUDIO_SERVICE);
			// properties of hardware
			String sampleRate = am.getProperty(AudioManager.PROPERTY_OUTPUT_SAMPLE_RATE);
			String size = am.getProperty(AudioManager.PROPERTY_OUTPUT_FRAMES_PER_BUFFER);
			if (sampleRate != null)
				isampleRate = Integer.parseInt(sampleRate);
			if (size != null)
				isize = Integer.parseInt(size);
		}
		GCGamePad.setOpenslesAudio(isampleRate, isize);

		{	// ローカルソケットの準備待ち
			// Polls every 10 ms and gives up when the counter passes 20, i.e. after about 21 waits
			// (~210 ms); the native thread is started either way.
			int w_time = 0;
			while (!isReadyLocalSocket) {
				Sleep(10);	// ミリ秒ウェイト
				w_time++;
				if (w_time > 20)	// 最大待ち時間
					break;
				Log.w(TAG, "waiting isReadyLocalSocket==TRUE");
			}
		}
		// CreateClient and ReceiverClient run on this thread; when it ends, onStopNativeThread
		// runs on the UI thread.
		clientNativeThread.start();

		// Android3.1以降でモーションイベント呼び出しを行う
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1) {
			//  デバイスハンドラ初期化
			mGamepadDeviceHandler = new GamepadHandler(this);
		}

	}

	protected void onStopNativeThread() {
		int w_endcode = 0;
		int w_closekey = 0;

		Log.d(TAG, "onStopNativeThread");
		// The close reason and key come from the native client after ReceiverClient has returned.
		w_endcode = GCGamePad.getServerSideCloseReason();
		w_closekey = GCGamePad.getServerSideCloseKey();
		Log.d("endcode = " + Integer.toString(w_endcode) + "closekey =" + Integer.toString(w_closekey));

		// Input-only: unspecified reason with key -1 before any game start and without a
		// system-menu exit means the connection dropped early and gets a connect-fail dialog.
		if (m_bInputonly) {
			if (!m_bSystemEnd && !m_bstartingGame && w_endcode == GCGamePad.CR_UNSPECIFIED && w_closekey == -1) {
				// セッション開始前に接続が切れた場合
				String w_msg = getResources().getString(R.string.error_message_connect_fail);
				String w_title = ErrorCodeManager.getCommonErrorTitle();
				displayError(w_title, w_msg);
			}
			else {
				// A crash, a stuck connection, or an unspecified reason with a close key gets the
				// normal error; any other close returns without a dialog.
				if (w_endcode == GCGamePad.CR_GAME_CRASHED || w_endcode == GCGamePad.CR_STUCK_CONNECTION
						|| (w_endcode == GCGamePad.CR_UNSPECIFIED && w_closekey != -1)) {
					String w_msg = getResources().getString(R.string.error_normal);
					String w_title = ErrorCodeManager.getCommonErrorTitle();
					displayError(w_title, w_msg);
				}
				else {	// 画面表示なしでブラウザに戻す
					{
						stopSession();
					}

					returntoBrowserForInputOnly();

				}
			}
		}
		else {
			// Normal mode: idle timeout and game crash show the common error, whose OK button
			// stops and finishes; every other close stops and finishes at once.
			if (w_endcode == GCGamePad.CR_IDLE_TIMEOUT || w_endcode == GCGamePad.CR_GAME_CRASHED) {
				String w_msg = ErrorCodeManager.getCommonErrorMessage();
				String w_title = ErrorCodeManager.getCommonErrorTitle();
				displayError(w_title, w_msg);
			}
			else {
				{
					stopSession();
				}
				finish();
			}
		}
	}

	public void displayError(String title, String message) {
		// Can be called from timer and socket threads: it stores the text, then either posts the
		// dialog to the UI thread or sets mErrorFlag so onResume shows it.
		setErrorDialog(title,message);

		if (isForeground) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					displayErrorDialog();
				}
			});
		} else {
			mErrorFlag = 1;
		}
	}

	protected void onStopLocalSocketReceiverThread() {
		Log.d(TAG, "onStopLocalSocketReceiverThread");
		{
			// Runs after the receiver thread has left its loop, whatever the reason, so the
			// session is always torn down.
			stopSession();
		}
	}

	/*****************************************************************
	 * セッションストップ
	 *****************************************************************
	 */
	private void stopSession()
	{


		Log.d("stopSession(StreamingMode)");
		//ブロードキャスト送信
		String bloadcastNames[] = {"jp.gcluster.browser.stopWebSession"};
		for (String bloadcastName: bloadcastNames) {
			Intent intent = new Intent(bloadcastName);
			sendBroadcast(intent);
		}

		if (isForeground) {
			dismissProgressDialog();
		}
		else {
			// In the background a dismissal is recorded for later instead of touching the dialog.
			mProgressDlg = 1;
		}

		if (clientNativeThread != null) {
			// The native client is stopped first, as the comment below requires, before the socket
			// receiver is told to stop.
			GCGamePad.stopClient();
			clientNativeThread = null;
		}

		// ローカルソケット受信停止
		// 先にclientNativeThreadをクローズする
		if (localSocketReceiverThread != null) {
			// Clears the receiver's loop flag and blocks the caller for 500 ms; the loop checks
			// the flag only after its current read returns.
			localSocketReceiverThread.stopLocalSocket();
		}

		if (gcclientBuffuerView != null) {
			gcclientBuffuerView.exitView();
			gcclientBuffuerView = null;
		}

		// Stops the controller that matches the current preference.
		boolean w_mode = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getBoolean("streaming_gamepad_mode_checkbox_key", true);
		if(w_mode){
			mStreamingUiControl.stopSession();
		}else{
			mStreamingUiControlSub.stopSession();
		}
		// Clearing both flags lets a later onResume start a new session through commonInit.
		gameServerConnected = false;
		sessionStartTaskProcessing = false;
		mNotificationManager.cancelAll();

	}

	/*****************************************************************
	 * エラーダイアログ表示
	 *****************************************************************
	 */
	private void setErrorDialog(String title, String message) {
		mErrorMessage = message;
		mErrorTitle = title;
	}

	private void displayErrorDialog() {
		// Any progress dialog is removed before the error dialog is shown.
		dismissProgressDialog();
		mProgressDlg = 0;
		// Missing texts fall back to the common title and, by mode, the connect-fail or common
		// message.
		if (mErrorTitle == null) mErrorTitle = ErrorCodeManager.getCommonErrorTitle();
		if (mErrorMessage == null) {
			if (m_bInputonly) {
				mErrorMessage = getResources().getString(R.string.error_message_connect_fail);
			}
			else {
				mErrorMessage = ErrorCodeManager.getCommonErrorMessage();
			}
		}

		// ダイアログを表示し、OKボタンを押したらセッションを止めて終了する
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(mErrorTitle);
		builder.setMessage(mErrorMessage);
		builder.setIcon(R.drawable.icon);
		// OK and cancel (back key) do the same thing: stop the session, then return to the browser
		// in input-only mode or finish otherwise.
		builder.setPositiveButton(getResources().getString(R.string.general_ok), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int item) {
				dialog.dismiss();
				stopSession();

				if (m_bInputonly) {
					returntoBrowserForInputOnly();
				}
				else {
					finish();
				}
			}
		});
		builder.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				dialog.dismiss();
				stopSession();

				if (m_bInputonly) {
					returntoBrowserForInputOnly();
				}
				else {
					finish();
				}
			}
		});
		AlertDialog alert = builder.create();


		// The dialog is tied to this activity; it is called on the UI thread by displayError and
		// onResume.
		alert.setOwnerActivity(this);
		alert.show();

	}

	@SuppressWarnings("unused")
	private void transition(final Intent intent) {
		// start activity.
		startActivity(intent);
		finish();
	}

	// 設定ボタンから設定画面へ遷移
	private void transitToPreference() {
		// Opens the input-only or normal settings screen; gamepadmode is 1 only when m_game_title
		// is MURDEREDSOULSUSPECT. changeContext makes the next focus change refresh the
		// controller.
		if (m_bInputonly) {
			changeContext = true;
			Intent i = new Intent(getApplicationContext(), StreamingModeInputOnlyPreferenceActivity.class);// 設定画面を開く
			if (m_game_title == MURDEREDSOULSUSPECT) {
				i.putExtra("gamepadmode", 1);
			}
			else {
				i.putExtra("gamepadmode", 0);
			}
			i.putExtra("userinfo", mUserId);
			i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(i);// Intentに従ってアクティビティを開始する(遷移)
		}
		else {
			changeContext = true;
			Intent i = new Intent(getApplicationContext(), StreamingModePreferenceActivity.class);// 設定画面を開く
			if (m_game_title == MURDEREDSOULSUSPECT) {
				i.putExtra("gamepadmode", 1);
			}
			else {
				i.putExtra("gamepadmode", 0);
			}
			i.putExtra("userinfo", mUserId);
			i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(i);// Intentに従ってアクティビティを開始する(遷移)

		}
	}


	/*****************************************************************
	 * ネイティブスレッドコールバックイベント
	 *****************************************************************
	 */
	public void onNewApplicationMessage(byte[] messageBuffer, int len) {
	}

	/*********************************************************
		接続完了通知
	**********************************************************/
	public void clientConnectedCallback() {
		// Called on the receiver thread for a 'c' record; dialog work is done now in the
		// foreground or deferred with mProgressDlg = 2.
		gameServerConnected = true;
		// Display deferred UI if active
		if (isForeground) {
			dismissProgressDialog();
			mProgressDlg = 0;
		} else {
			mProgressDlg = 2;
		}

		Log.d(TAG, "Mori connect with network");
		// Daemon timer that shows the common error after 10000 ms unless renderCallback cancels it
		// on the first 'r' record.
		mRenderTimer = new Timer("RenderTimer", true);	// スレッド上でタイマを動かす
		mRenderTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				// 画像データが10秒もこなければエラーにする
				String w_msg = ErrorCodeManager.getCommonErrorMessage();
				String w_title = ErrorCodeManager.getCommonErrorTitle();
				displayError(w_title, w_msg);
			}
		}, RENDER_TIMEOUT);

		// A pending idle timer means onPause already ran, so after 500 ms the game is put to
		// sleep, unless the pause was for the settings screen.
		if (mBackgroundedIdleTimer != null) {
			// バックグラウンド中に接続した場合は待ってからリモートスリープを行う
			try {
				Thread.sleep(500);
			} catch (InterruptedException e) {
				Log.stackTrace(e);
			}
			Log.d(TAG, "Mori connect with network   STOP");	// リモートスリープ発動
			if (!transitToPreference) {
				Log.d(TAG, "Mori connect with network   STOP EXEC");	// リモートスリープ発動
				setClientRunningNotification(true);
				sendSleepToGame(1);
				GCGamePad.AudioPause(1);
			}
		}
	}

	public void renderCallback() {
		// 画像処理到達を確認
		if (mRenderTimer != null) {
			mRenderTimer.cancel();
			mRenderTimer.purge();
			mRenderTimer = null;
		}

		// Frames are drawn only while connected with a buffer view, and never in input-only mode.
		if ((gameServerConnected == true) && (gcclientBuffuerView != null)) {
			if (!m_bInputonly)
				gcclientBuffuerView.requestRender();
		}
	}

	/*********************************************************
			buttonClick Event Callback
	**********************************************************/
    @Override
	public void onClick(View view) 
	{
		// Every click reaches the controller; the settings button is handled here only after the
		// native client has been created.
		boolean w_mode = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getBoolean("streaming_gamepad_mode_checkbox_key", true);
    	if(w_mode){
    		mStreamingUiControl.Click(view);
    	}else{
    		mStreamingUiControlSub.Click(view);
    	}
    	if (!sessionStartTaskProcessing) {

    		switch (view.getId()) {
     		case R.id.settings:
     			if(w_mode){
     	    		mStreamingUiControl.vibration();
     	    	}else{
     	    		mStreamingUiControlSub.vibration();
     	    	}
     			// The flag is set after startActivity, which is still before the onPause this
     			// causes, so onPause takes the settings branch.
     			transitToPreference();
     			transitToPreference = true;
     			return;
    		default:
    			break;
    		}
    	}
         
        return;
 	}
    @Override
	public boolean onCreateOptionsMenu(Menu menu) {
    	Log.d("onCreateOptionsMenu");
		MenuInflater inflater = getMenuInflater();

		// Before connecting a reduced menu is used; once connected the menu depends on input-only
		// mode.
		if (gameServerConnected) {
			if (m_bInputonly) {
				inflater.inflate(R.menu.client_menu_inputonly, menu);
			}
			else {
				inflater.inflate(R.menu.client_menu, menu);
			}
		}
		else {
			inflater.inflate(R.menu.client_stb_menu, menu);
		}
		return true;
	}
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		Log.d("onPrepareOptionsMenu");
		return super.onPrepareOptionsMenu(menu);
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		Log.d("onOptionsItemSelected");
		boolean handled = true;
		switch (item.getItemId()) {
		//  オプションメニュー　システム
		case R.id.system_menu:
		{
			// Presses code 20, holds it for 100 ms on the UI thread, then releases it.
			GCGamePad.sendInput(20, 1);
			try {
				Thread.sleep(100);
			} catch (InterruptedException e1) {
			}
			GCGamePad.sendInput(20, 0);
		}
		break;
		//  オプションメニュー　配信設定
		case R.id.settings:
		{
			// Same steps as the settings button in onClick: vibrate, open settings, mark the
			// transition for onPause.
			boolean w_mode = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getBoolean("streaming_gamepad_mode_checkbox_key", true);
			if(w_mode){
				mStreamingUiControl.vibration();
			}else{
				mStreamingUiControlSub.vibration();
			}
			transitToPreference();
			transitToPreference = true;
		}
		break;
		//    オプションメニュー　インプットオンリー用のメニュー
		case R.id.exit_menu:
		{
			//「完全終了」の確認
			Resources res = getResources();
			// Asks before exiting; OK stops the session, destroys the native client so a later
			// connection can create one, and finishes.
			new AlertDialog.Builder(this)
			.setTitle("")//何も書かない
			.setMessage(res.getString(R.string.inputonly_gamepad_exit))
			.setPositiveButton(res.getString(R.string.general_ok), new DialogInterface.OnClickListener() {
				// OKボタンが押された時の処理
				@Override
				public void onClick(DialogInterface dialog, int which) {
					stopSession();
					GCGamePad.DestroyClient(); // 次を接続できるように解放
					finish();
				}
			}).setNegativeButton(res.getString(R.string.general_cancel), null)
			.show();
		}
		break;
		default:
			handled = super.onOptionsItemSelected(item);
			break;
		}
		return handled;
	}
	private void sendSelectToGame() {

		// Presses button 9 and, only if that send returned true, releases it 100 ms later on a
		// daemon timer.
		final TimerTask sendSelectButton = new TimerTask() {
			@Override
			public void run() {
				GCGamePad.sendInput(GC_AXIS_BUTTON_9, 0);
			}
		};

		if(GCGamePad.sendInput(GC_AXIS_BUTTON_9, 1)){
			final Timer waitTimer = new Timer("PauseButtonReleaseTimer", true);
			waitTimer.schedule(sendSelectButton, 100);
		}
	}

	private void sendPauseToGame() {
		// Same press-and-release pattern on the pause button, released after 100 ms.
		final TimerTask sendPauseButton = new TimerTask() {
			@Override
			public void run() {
				GCGamePad.sendInput(GC_AXIS_PAUSE_BUTTON, 0);
			}
		};
		if(GCGamePad.sendInput(GC_AXIS_PAUSE_BUTTON, 1)){
			final Timer waitTimer = new Timer("PauseButtonReleaseTimer", true);
			waitTimer.schedule(sendPauseButton, 100);
		}
	}
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// A pending refresh is handled on the first touch as well as on focus changes.
		if(changeContext){
			changeContext = false;
			StreamingModeActivity.this.FocusChange();
		}
		// Touches go to the active controller and are always consumed, so the framework never sees
		// them.
		boolean w_mode = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getBoolean("streaming_gamepad_mode_checkbox_key", true);
    	if(w_mode){
    		mStreamingUiControl.onTouchEvent(event);
    	}else{
    		mStreamingUiControlSub.onTouchEvent(event);
    	}
		// 基底クラスのメソッドをコールしない
		return true;
	}

	/*****************************************************************
	 * ゲーム起動メッセージ送信
	 *****************************************************************
	 */
	private boolean sendStartGameMsg ()
	{
		boolean w_ret = false;
		String w_start_msg = "";

		// Sent at most once and only in input-only mode; a second call returns false without
		// sending.
		if (m_bStartGameMsg == false && m_bInputonly) {
			m_bStartGameMsg = true;
			if (mPurchased) {
				// Purchased gives "GAMESTART:SquareEnixFFXIII2;p<userId>;1;-1;"; free gives the
				// play time instead, e.g. mPlaytime 3600 gives ";0;3600;".
				w_start_msg = String.format("GAMESTART:%s;p%s;1;-1;", "SquareEnixFFXIII2", mUserId);
			}
			else {
				// Freeの場合には累積プレイ時間を設定する
				w_start_msg = String.format("GAMESTART:%s;p%s;0;%d;", "SquareEnixFFXIII2", mUserId, mPlaytime);
			}
			Log.d(w_start_msg);
			// Returns the result of sendAppMessage.
			w_ret = GCGamePad.sendAppMessage(w_start_msg);
		}
		return w_ret;
	}

	/*****************************************************************
	 * inputonly時にミニブラウザにもどる
	 *****************************************************************
	 */
	private void returntoBrowserForInputOnly () {
		Intent intent = new Intent(getApplicationContext(), GCBrowserActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// finish() ends this activity.
		finish();
	}
	/*  入力値0を送る
	 */
	public void sendMessage() {
		// Sends value 0 on axis 0.
		GCGamePad.sendInput(0,0);
	}
	/**
	 * Same dispatch as mHandler but runs on the caller's thread at once; the DPAD and analog cases
	 * write the release value or clamped values back into the caller's array.
	 */
	public void sendMessage(int msg_type,int[] sendvalue) {

		// MESSAGE TYPEから処理分け
		switch (msg_type) {
		case MESSAGE_TYPE_DPAD:		// Dpadのみ
		{
			// 押してるかどうか
			int w_check = sendvalue[1];
			// 離された時
			if(w_check == 0){
				// -1を送る
				sendvalue[0] = RemoteControllerSendValueConstant.DPAD_RELEASE;
			}
			GCGamePad.sendInput(10000, sendvalue[0]);
		}
		break;
		case MESSAGE_TYPE_KEY:	// ボタン
		{
			GCGamePad.sendInput(sendvalue[0], sendvalue[1]);
		}
		break;
		case MESSAGE_TYPE_MOUSE_BUTTONL:		// マウス左ボタン
		{
			// マウス位置が0以上ならマウス位置も送る
			if (sendvalue[0] >= 0 && sendvalue[1] >= 0) {
				GCGamePad.sendMouse(GC_AXIS_MOUSE_X, sendvalue[0], GC_AXIS_MOUSE_Y, sendvalue[1]);
			}
			GCGamePad.sendInput(GC_AXIS_MOUSE_BUTTON_LEFT, sendvalue[2]);
		}
		break;
		case MESSAGE_TYPE_MOUSE_POS:	// マウス位置
		{
			if (sendvalue[0] >= 0 && sendvalue[1] >= 0) {
				GCGamePad.sendMouse(GC_AXIS_MOUSE_X, sendvalue[0], GC_AXIS_MOUSE_Y, sendvalue[1]);
			}
		}
		break;
		case MESSAGE_TYPE_ANALOGL:	// 左アナログスティック
		{
			if (sendvalue[0] > ANALOG_MAX_DATA) {
				sendvalue[0] = ANALOG_MAX_DATA;
			}
			if (sendvalue[0] < ANALOG_MIN_DATA) {
				sendvalue[0] = ANALOG_MIN_DATA;
			}
			if (sendvalue[1] > ANALOG_MAX_DATA) {
				sendvalue[1] = ANALOG_MAX_DATA;
			}
			if (sendvalue[1] < ANALOG_MIN_DATA) {
				sendvalue[1] = ANALOG_MIN_DATA;
			}
			GCGamePad.sendInput(GC_AXIS_ANALOGL_X, sendvalue[0]);
			GCGamePad.sendInput(GC_AXIS_ANALOGL_Y, sendvalue[1]);
		}
		break;
		case MESSAGE_TYPE_ANALOGR:	// 右アナログスティック
		{

			if (sendvalue[0] > ANALOG_MAX_DATA) {
				sendvalue[0] = ANALOG_MAX_DATA;
			}
			if (sendvalue[0] < ANALOG_MIN_DATA) {
				sendvalue[0] = ANALOG_MIN_DATA;
			}
			if (sendvalue[1] > ANALOG_MAX_DATA) {
				sendvalue[1] = ANALOG_MAX_DATA;
			}
			if (sendvalue[1] < ANALOG_MIN_DATA) {
				sendvalue[1] = ANALOG_MIN_DATA;
			}
			GCGamePad.sendInput(GC_AXIS_ANALOGR_X, sendvalue[0]);
			GCGamePad.sendInput(GC_AXIS_ANALOGR_Y, sendvalue[1]);
		}
		break;
		default:
			break;
		}
	}
	// ボタンを一回押して離す
	private void sendKeyWithOnePushButton(int sendValue){
		// 押される
		int[] sendvalue = new int[2];
		// Press then release on the calling thread, 100 ms apart, reusing one array; called on the
		// UI thread it blocks it for that time.
		sendvalue[0] = sendValue;
		sendvalue[1] = 1;
		sendMessage(MESSAGE_TYPE_KEY, sendvalue);
		try {
			Thread.sleep(100);
		} catch (InterruptedException e) {
		}
		// 離される
		sendvalue[0] = sendValue;
		sendvalue[1] = 0;
		sendMessage(MESSAGE_TYPE_KEY, sendvalue);
	}
	public Boolean isInputOnly(){
		return m_bInputonly;
	}



	/**
	 * Runs the blocking native client loop; when it ends, for any reason, onStopNativeThread runs
	 * on the UI thread.
	 */
	public class	GCClientNativeThread extends Thread {
		boolean endClient = false;

		public GCClientNativeThread() {
			setName("StreamingModeNativeThread");				// for DDMS
		}

		@Override
		public void run() {

			// A result of 0 means the client was created; any other value skips straight to the
			// disconnect callback.
			if (GCGamePad.CreateClient() == 0) {	// クライアント作成待ち
				try {
					sessionStartTaskProcessing = false;
					endClient = false;
					// Sets the touch input name 500 ms after creation unless ReceiverClient has
					// already returned by then.
					new Thread(new Runnable() {
						@Override
						public void run() {
							try {
								Thread.sleep(500);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
							if (!endClient) {
								GCGamePad.setTouchInputName(INPUT_DEVICE_VALUE);		// 接続後に設定する値を設定
							}
						}
					}).start();

					// Blocks until the server connection ends.
					GCGamePad.ReceiverClient();
					Log.d("streaming", "Mori Disconnect from network");
					endClient = true;
				}
				catch (Exception e) {
					Log.stackTrace(e);
				}
			}

			// Handle the network disconnection on the main thread.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Log.d("streaming", "StreamingModeNativeThread callback");
					onStopNativeThread();
				}
			});

		}	// end of run()

	}

	/**
	 * Owns the single local server socket the native client connects to and parses the records it
	 * writes.
	 */
	private class	LocalSocketReceiverThread extends Thread {

		/**
		 * Public so onDestroy can close it from the UI thread.
		 */
		public LocalServerSocket localSocket_server = null ;
		private String localSocketName;
		private boolean keepLocalSocketFlag;	// 接続待ち中断フラグ


		public LocalSocketReceiverThread(String localSocketName) {
			this.localSocketName = localSocketName;
		}
		public void stopLocalSocket()
		{
			// ローカルソケット受信待ちスレッド停止
			Log.d("stopLocalSocket mori");
			keepLocalSocketFlag = false;
			try {
				sleep(500);
			} catch (InterruptedException e) {
				Log.stackTrace(e);
			}
		}

		@Override
		public void run() {

			keepLocalSocketFlag = true;

			try {

				Log.d(TAG, "LocalSocketName : " + localSocketName);
				// ソケット通信　受信
				localSocket_server = new LocalServerSocket(localSocketName);
				Log.d(TAG, "localSocket_server.accept in...");
				// Set before accept so startClient's poll can release and start the native client,
				// which is what makes accept return.
				isReadyLocalSocket = true;
				// Accepts one connection only; every record for the session comes through it.
				LocalSocket receiver = localSocket_server.accept();
				Log.d(TAG, "localSocket_server.accept out...");

				if (receiver != null) {
					final InputStream input = receiver.getInputStream();
					final byte[] msg = new byte[2048 * 1];

					Log.d(TAG, "Running LocalSocket thread");
					do {
						// The buffer is zeroed before each read so stale bytes from a longer
						// earlier read aren't parsed.
						for (int i = 0; i < msg.length; i++) {
							msg[i] = 0;
						}
						final int len = input.read(msg);

						int i=0;
						// Parses records from the start of the buffer: 'a' + up to 4 digit length
						// + payload + one more byte, or 3-byte 'b', 'c', 'r' records. For
						// "a5hello" plus one byte, i goes 0 to 2, copies bytes 2..6, then ends at
						// 8.
						while(i< len-1){
							String w_msg;
							// 先頭一文字でメッセージ種別を判別する
							switch (msg[i]) {
							case 'a':
							{
								//  アプリメッセージ受信
								byte[] applen = new byte[4];
								i++;
								// 続く最大4桁の数字がメッセージ長
								int next_access = 0;
								// Reads up to 4 ASCII digits; none means a malformed record, and
								// the rest of the buffer is dropped.
								for( ; next_access < 4 && i < len && ('0' <= msg[i] && msg[i] <= '9');i++,next_access++){
									applen[next_access] = msg[i];
								}
								if (next_access == 0) {
									i = len;
									break;
								}
								int msg_len = Integer.parseInt(new String(applen,0,next_access,"ISO-8859-1"));
								Log.d("LEN "+msg_len);
								// A length longer than what remains also drops the rest of the
								// buffer.
								if (msg_len > len - i) {
									i = len;
									break;
								}

								byte[] w_msgbuf = new byte[msg_len];

								for (next_access = 0; next_access < msg_len;i++,next_access++) {
									w_msgbuf[next_access] = msg[i];
								}
								i++;

								w_msg = new String(w_msgbuf,"UTF-8");
								Log.d("APPMSG:["+w_msg+"]");

								// コントローラコンフィグゲーム名取得
								int index_game_connect = w_msg.indexOf("INPUTCONFIG:SquareEnixFFXIII2");
								int index_ribbon_connect = w_msg.indexOf("INPUTCONFIG:ribbon");
								int index_input_config = w_msg.indexOf("INPUTCONFIG:");
								// ゲーム起動結果の通知
								int index_game_start = w_msg.indexOf("GAMESTART:");

								if (index_game_connect != -1 || index_ribbon_connect != -1) {
									Log.d("game " + index_game_connect + " ribbon " + index_ribbon_connect );
									m_bstartingGame = true;
								}
								if (index_input_config != -1) {
									// A portal config starts the game the first time; continue
									// goes to the next record without posting the message to the
									// UI thread.
									int index_game_portal = w_msg.indexOf("portal");
									// ポータルの場合
									if (index_game_portal != -1) {
										if (m_bstartingGame == false) {
											sendStartGameMsg();
											m_bstartingGame = true;
											continue;
										}
										// すでにゲーム起動済みなら自分を終了する
										finish();
									}
									// InputConfigからゲーム名を取得する
									int index_game_end = -1;
									// "PUTCONFIG:" is found inside "INPUTCONFIG:"; the name runs
									// to the next ':' e.g. "INPUTCONFIG:ribbon:..." gives
									// "ribbon", mapped to "SquareEnixFFXIII2". With no trailing
									// ':' the name stays unchanged.
									int index_game_str = w_msg.indexOf("PUTCONFIG:");
									if (index_game_str != -1) {
										index_game_str += "PUTCONFIG:".length();
										index_game_end = w_msg.indexOf(":", index_game_str);
									}
									if (index_game_str != -1 && index_game_end != -1) {
										StreamingModeActivity.gamepad_name = w_msg.substring(index_game_str, index_game_end);
										if (StreamingModeActivity.gamepad_name.equals("ribbon")) {
											StreamingModeActivity.gamepad_name = "SquareEnixFFXIII2";
										}
										if (!StreamingModeActivity.gamepad_name.equals("SquareEnixFFXIII2")) {
											Message hdl_msg = mHandler.obtainMessage(MESSAGE_TYPE_FAIL_START_OTHER);
											mHandler.sendMessage(hdl_msg);
											continue;
										}
										// The config message is posted only on the first matching
										// connection.
										if (m_bConnectGame == false) {	// 最初の接続時のみ送信する
											Bundle bundle = new Bundle();
											int[] sendValue = new int[2];
											bundle.putIntArray(MESSAGE_KEY, sendValue);
											Message hdl_msg = mHandler.obtainMessage(MESSAGE_TYPE_GAME_CONFIG);
											hdl_msg.setData(bundle);
											mHandler.sendMessage(hdl_msg);
											m_bConnectGame = true;
										}
									}
								}
								// ゲーム起動イベントメッセージ　成功：1
								if (index_game_start != -1) {
									Log.d("GAME START " + w_msg);
									// Takes the status between "GAMESTART:" and ';':
									// "GAMESTART:1;" is success, while "GAMESTART:-2;" posts
									// MESSAGE_TYPE_FAIL_START with -2.
									Pattern p = Pattern.compile("GAMESTART:([-|\\d]+);");
									Matcher m = p.matcher(w_msg);
									if (m.find() == true) {
										Integer status = Integer.parseInt(m.group(1));
										if (status != 1)	// ゲーム起動に失敗
										{
											Bundle bundle = new Bundle();
											bundle.putInt(MESSAGE_ERROR, status);
											Message hdl_msg = mHandler.obtainMessage(MESSAGE_TYPE_FAIL_START);
											hdl_msg.setData(bundle);
											mHandler.sendMessage(hdl_msg);
											continue;
										}
									}
								}
								// Records a system-menu exit so onStopNativeThread treats the
								// close as intended.
								if (w_msg.indexOf("GC_ExitFromSystemMenuConfirmation") != -1) {
									// システムメニューからの終了
									m_bSystemEnd = true;	// セッションの後始末に使用
								}

								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										// The whole read buffer and length are handed over.
										onNewApplicationMessage(msg,len);
									}});
								break;
							}
							case 'b':
								// Skips a 3-byte 'b' record.
								i += 3;
								break;
							case 'c':
								// 接続通知
								clientConnectedCallback();
								i += 3;// headerを飛ばす
								break;
							case 'r':
								//  画像データ到着
								renderCallback();
								i += 3;// headerを飛ばす
								break;
							default:
								w_msg = new String(msg,"UTF-8");
								Log.d("LocalSocket Error  len:"+len+"i "+i+"msg "+msg[i]+" "+w_msg);
								// A zero byte advances one position; any other unknown byte drops
								// the rest of the buffer.
								if(msg[i] == 0){
									i++;
								}else{
									i+=len;
								}
								break;
							}
						}

						try {
							// Short pause between reads; the loop ends when the first byte is -1
							// or stopLocalSocket cleared the flag.
							sleep(10);
						} catch (InterruptedException e) {
							Log.stackTrace(e);
						}
					} while (msg[0] != -1 && keepLocalSocketFlag);

					input.close();
					localSocket_server.close();
					Log.d("localSocket_server.close");
					try {
						// Waits 100 ms after closing before the field is cleared, since onDestroy
						// may close the same socket.
						Thread.sleep(100);	// onDestroyのクローズを待ち合わせ
					} catch (InterruptedException e) {
						e.printStackTrace();
					}

					localSocket_server = null;
				}
			} catch (IOException e) {
				Log.stackTrace(e);
				// ネットワークエラーに置き換える
				String w_msg = ErrorCodeManager.getCommonErrorMessage();
				String w_title = ErrorCodeManager.getCommonErrorTitle();
				displayError(w_title, w_msg);
			}
			// Always reached, after a normal end or an I/O error, so stopSession runs on the UI
			// thread.
			runOnUiThread(new Runnable() {

				// This needs to happen on the main thread
				@Override
				public void run() {
					Log.d("streaming", "LocalSocket callback");
					onStopLocalSocketReceiverThread();
				}
			});
		}
	}

	private class GamepadViewGroup extends FrameLayout {

		public GamepadViewGroup(Context context) {
			// Built on the application context instead of the activity.
			super(context.getApplicationContext());
		}

		@Override
		protected void onLayout(boolean changed, int left, int top, int right,
				int bottom) {
			super.onLayout(changed, left, top, right, bottom);
		}
	}

	/* ***************************************************************************************************
	 * AncillaryClass
	 * ***************************************************************************************************
	 */
	class StopSessionBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			Log.d("StopSessionBroadcastReceiver#onReceive(Streaming)");
			// Calls onPause directly, so a broadcast runs the same sleep, notification and
			// idle-timer steps without a real lifecycle change.
			onPause();  
		}  
	}  
	class ResumeSessionBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			Log.d("ResumeSessionBroadcastReceiver#onReceive(Streaming)");
			// Calls onResume directly: cancels the idle timer and, if a pause was recorded, sends
			// the wake code.
			onResume();  
		}  
	}  
}
