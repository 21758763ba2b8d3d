/*
 * Turns touches on an on-screen gamepad into messages posted to a Handler: d-pad directions, key
 * presses, analog stick vectors, and mouse presses or moves for touches that hit no control. A
 * layout is set up in order: a ViewInit variant lists view names, the names are resolved to
 * resource ids (onActivityCreated does this for the first pair), the matching GamePadInit variant
 * hands the ids out in that same order, and WindowFocusChanged measures each control. onTouchEvent
 * routes each pointer through down, move and up handlers that keep per-pointer state in arrays
 * indexed by pointer id, so a finger stays bound to the control it pressed. Background threads
 * fade the gamepad and close the menu after idle periods, reading timestamps the handlers update.
 */
package jp.co.zaldarix.game.activity;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;

import jp.co.zaldarix.game.ff13_2.R;
import jp.gcluster.util.Log;

/**
 * Uses the Fragment lifecycle only; it adds no view of its own. StreamingUiControlInit must supply
 * the layout, the gamepad view and the Handler before onActivityCreated runs, because view setup,
 * hit testing and every send go through them.
 */
public class StreamingUiControl extends Fragment {

	private final String TAG = "Streaming UI";
	/**
	 * Same key as the literal string the fade-out start methods read.
	 */
	private final String PREFERENCE_KEY_FADEOUT_GAMEPAD = "streaming_gamepad_fadeout_checkbox_key";

	/**
	 * Pointer ids at or above this are ignored by the down, move and up handlers, since every
	 * per-pointer array below has this many slots.
	 */
	private final int MAX_POINTERS = 12;

	/**
	 * Per pointer id: DPAD_OUT_RANGE when the pointer is not on the d-pad, DPAD_CENTER while it is
	 * held in the d-pad dead zone, otherwise the angle code last sent (0, 9000, 18000 or 27000).
	 */
	private int[] dpadIndex = new int[MAX_POINTERS];
	/**
	 * Per pointer id: index into gameButtons of the button that pointer holds, or
	 * GAMEBUTTON_OUT_RANGE.
	 */
	private int[] gameButtonIndex = new int[MAX_POINTERS];
	/**
	 * Per pointer id: the last stick x and y sent for the L, R and R2 areas, both ANALOG_OUT_RANGE
	 * while that pointer does not hold the stick. The move handler compares against these so it
	 * sends only changed values, and the up handler uses them to decide which stick to release.
	 */
	private int[][] analoglIndex = new int[MAX_POINTERS][2];
	private int[][] analogrIndex = new int[MAX_POINTERS][2];
	private int[][] analogr2Index = new int[MAX_POINTERS][2];

	private final int ANALOG_X = 0;
	private final int ANALOG_Y = 1;

	private int dpadCenterX = 0;
	private int dpadCenterY = 0;
	/**
	 * Squared d-pad radius and squared dead-zone radius, set by WindowFocusChanged; comparing
	 * squared distances avoids a square root. Example: a 200 px tall d-pad gives 100*100 = 10000
	 * and 10000/32 = 312, so a touch within about 17 px of the centre counts as centre.
	 */
	private int mHalfSizePow2 = 0;
	private int mDeadzone = 0;

	/**
	 * Both markers are negative, so value >= DPAD_CENTER means "centre or a direction" and value <
	 * 0 means "not a direction".
	 */
	private final int DPAD_OUT_RANGE = -2;
	private final int DPAD_CENTER = -1;

	private final int GAMEBUTTON_OUT_RANGE = -1;

	/**
	 * ANALOGMODE_MOVE, set by ViewInit5 and ViewInit6, makes a press in a stick area move that
	 * stick's origin to the touch point instead of sending a value, and skips all arrow image
	 * updates; ANALOGMODE_NORMAL keeps the fixed centre and switches the arrow images.
	 */
	private final int ANALOGMODE_NORMAL = 0;
	private final int ANALOGMODE_MOVE = 1;
	private final int ANALOGMODE_DOUBLE = 2;
	private int analogModeType = ANALOGMODE_NORMAL;

	/**
	 * Origin that L stick offsets and directions are measured from. WindowFocusChanged sets it to
	 * the area centre; in ANALOGMODE_MOVE a press moves it to the touch point, while the divisors
	 * keep using the fixed centre and start below.
	 */
	private int analoglCentFX = 0;
	private int analoglCentFY = 0;

	/**
	 * Screen rectangle of the L area (start to end, both inclusive) and its fixed centre.
	 * analoglCenterY doubles as a flag: WindowFocusChanged measures the area only while it is 0,
	 * and the GamePadInit variants set it to 1 for layouts without this area.
	 */
	private int analoglCenterX = 0;
	private int analoglCenterY = 0;
	private int  analoglStartX = 0;
	private int  analoglStartY = 0;
	private int 	analoglEndX = 0;
	private int 	analoglEndY = 0;

	/**
	 * Squared half height of the L area and its dead zone (one 32nd of that), used by
	 * getAnalogValue.
	 */
	private int 	analoglmHalfSizePow2 = 0;
	private int    analoglmDeadzone = 0;

	/**
	 * Half the distance from start to centre. Subtracting it from the half size leaves a quarter
	 * of the area as the divisor, so a touch a quarter of the area away from the origin already
	 * gives ANALOG_MAX_DATA.
	 */
	private int START_PADDINGLX = 0;
	private int START_PADDINGLY = 0;

	/**
	 * Set while some pointer holds the L stick; the move handler clamps a pointer to the L
	 * rectangle only if this flag and that pointer's analoglIndex entry are both set.
	 */
	private boolean 	analoglflag = false;

	/**
	 * Same roles as the L fields above, for the R area.
	 */
	private int analogrCentFX = 0;
	private int analogrCentFY = 0;

	private int analogrCenterX = 0;
	private int analogrCenterY = 0;
	private int  analogrStartX = 0;
	private int  analogrStartY = 0;
	private int 	analogrEndX = 0;
	private int 	analogrEndY = 0;

	private int 	analogrmHalfSizePow2 = 0;
	private int    analogrmDeadzone = 0;

	private int START_PADDINGRX = 0;
	private int START_PADDINGRY = 0;

	private boolean 	analogrflag = false;

	/**
	 * Same roles for the R2 area, which only GamePadInit5 leaves to be measured; it reports
	 * through MESSAGE_TYPE_ANALOGR like R.
	 */
	private int analogr2CentFX = 0;
	private int analogr2CentFY = 0;

	private int analogr2CenterX = 0;
	private int analogr2CenterY = 0;
	private int  analogr2StartX = 0;
	private int  analogr2StartY = 0;
	private int 	analogr2EndX = 0;
	private int 	analogr2EndY = 0;

	private int 	analogr2mHalfSizePow2 = 0;
	private int    analogr2mDeadzone = 0;

	private int START_PADDINGR2X = 0;
	private int START_PADDINGR2Y = 0;

	private boolean 	analogr2flag = false;

	/**
	 * Scale of a stick message along each axis: an offset of a quarter of the area's size on that
	 * axis gives this value.
	 */
	private final int ANALOG_MAX_DATA = 0xFFFF;
	/**
	 * Negative markers that sit below every direction code (0..7 ORed with area bits), so range
	 * tests can tell them apart; getAnalogValue ORs the two centre codes with an area bit.
	 */
	private final int ANALOG_OUT_RANGE = -3843;
	private final int ANALOGL_CENTER = -3842;
	private final int ANALOGR_CENTER = -3841;

	/**
	 * Set between the first and second release of a button whose code carries DOUBLE_DEFINE in its
	 * upper bits; while set, that button's image stays pressed. One flag serves all such buttons.
	 */
	private boolean Double_Flag  = false;

	/**
	 * Passed straight to setEnabled by switchGamebuttonImage, so a pressed control is shown by
	 * disabling its view and a released one by enabling it.
	 */
	private final boolean TAP = false;
	private final boolean RELEASE = true;
	/**
	 * View names for the layout built by ViewInit and GamePadInit; each row pairs a name with the
	 * resource type given to getIdentifier. Row order must match buttonIndex, whose entry at the
	 * same position is the code that view sends.
	 */
	private final String buttonTable[][] = {
			{ "gamepad_1_button", "id" },
			{ "gamepad_2_button", "id" },
			{ "gamepad_3_button", "id" },
			{ "gamepad_4_button", "id" },
			{ "gamepad_l_button", "id" },
			{ "gamepad_r_button", "id" },
			{ "gamepad_ll_button", "id" },
			{ "gamepad_rr_button", "id" },
			{ "gamepad_start", "id" },
			{ "gamepad_back", "id" },
			{ "gamepad_r_area_rt", "id" }};

	// index3
	private final String buttonTable3[][] = {
			{ "gamepad_3_button", "id" },
			{ "gamepad_4_button", "id" },
			{ "gamepad_start", "id" },
			{ "gamepad_back", "id" }};

	// index4
	private final String buttonTable4[][] = {
			{ "gamepad_1_button", "id" },
			{ "gamepad_2_button", "id" },
			{ "gamepad_3_button", "id" },
			{ "gamepad_4_button", "id" },
			{ "gamepad_l_button", "id" },
			{ "gamepad_r_button", "id" },
			{ "gamepad_lt_button", "id" },
			{ "gamepad_rt_button", "id" },
			{ "gamepad_rr_button", "id" },
			{ "gamepad_start", "id" },
			{ "gamepad_back", "id" }};

	// index5
	private final String buttonTable5[][] = {
			{ "gamepad_menu_button", "id" },
			{ "gamepad_back", "id" },
			{ "gamepad_start", "id" },
			{ "gamepad_l_button", "id" },
			{ "gamepad_rr_button", "id" },
			{ "gamepad_r_button", "id" },
			{ "gamepad_1_button", "id" },
			{ "gamepad_2_button", "id" },
			{ "gamepad_3_button", "id" },
			{ "gamepad_4_button", "id" },
			{ "gamepad_rt_button", "id" }};

	// index6
	private final String buttonTable6[][] = {
			{ "gamepad_menu_button", "id" },
			{ "gamepad_sub_back", "id" },
			{ "gamepad_sub_start", "id" },
			{ "gamepad_sub_l_button", "id" },
			{ "gamepad_sub_r_button", "id" },
			{ "gamepad_sub_lt_menu_button", "id" },
			{ "gamepad_sub_rt_menu_button", "id" },
			{ "gamepad_sub_1_button", "id" },
			{ "gamepad_sub_2_button", "id" },
			{ "gamepad_sub_3_button", "id" },
			{ "gamepad_sub_4_button", "id" }};

	// index7
	private final String buttonTable7[][] = {
			{ "gamepad_3_button", "id" },
			{ "gamepad_4_button", "id" },
			{ "gamepad_l_button", "id" },
			{ "gamepad_r_button", "id" },
			{ "gamepad_start", "id" },
			{ "gamepad_back", "id" }};

	/**
	 * Order must stay up, down, right, left, because the RESOURCEID_DPAD_* constants index
	 * dpadResourceId in that order.
	 */
	private final String dpadTable[][] = {
			{ "gamepad_dpad_up", "id" },
			{ "gamepad_dpad_down", "id" },
			{ "gamepad_dpad_right", "id" },
			{ "gamepad_dpad_left", "id" }};

	/**
	 * Entry 0 is the R area and entry 1 the L area; WindowFocusChanged reads analogResourceId[0]
	 * as R, [1] as L and [2] as R2, so each variant table keeps those slots.
	 */
	private final String analogTable[][] = {
			{ "gamepad_r_area", "id" },
			{ "gamepad_l_area", "id" }};

	// index3
	private final String analogTable3[][] = {
			{ "gamepad_r_dummy", "id" },
			{ "gamepad_l_area", "id" }};

	// index5
	private final String analogTable5[][] = {
			{ "gamepad_r_area_bg", "id" },
			{ "gamepad_l_area", "id" },
			{ "gamepad_r2_area_bg", "id" }};

	// index6
	private final String analogTable6[][] = {
			{ "gamepad_l_area", "id" }};


	/**
	 * Arrow views of the L stick in RESOURCEID_ANALOG_* order, which is also the order of the
	 * direction codes getAnalogValue returns.
	 */
	private final String analoglTable[][] = {
			{ "gamepad_l_area_up", "id" },
			{ "gamepad_l_area_down", "id" },
			{ "gamepad_l_area_right", "id" },
			{ "gamepad_l_area_left", "id" },
			{ "gamepad_l_area_right_up", "id" },
			{ "gamepad_l_area_right_down", "id" },
			{ "gamepad_l_area_left_up", "id" },
			{ "gamepad_l_area_left_down", "id" }};
	/**
	 * Arrow views of the R stick, in the same order as the L table.
	 */
	private final String analogrTable[][] = {
			{ "gamepad_r_area_up", "id" },
			{ "gamepad_r_area_down", "id" },
			{ "gamepad_r_area_right", "id" },
			{ "gamepad_r_area_left", "id" },
			{ "gamepad_r_area_right_up", "id" },
			{ "gamepad_r_area_right_down", "id" },
			{ "gamepad_r_area_left_up", "id" },
			{ "gamepad_r_area_left_down", "id" }};

	/**
	 * Indices into dpadResourceId, matching the row order of dpadTable.
	 */
	private final int RESOURCEID_DPAD_UP = 0;
	private final int RESOURCEID_DPAD_DOWN = 1;
	private final int RESOURCEID_DPAD_RIGHT = 2;
	private final int RESOURCEID_DPAD_LEFT = 3;

	/**
	 * Filled by the GamePadInit variants that include a d-pad; switchDpadImage looks the arrow
	 * views up by these ids.
	 */
	private int[] dpadResourceId = new int[dpadTable.length];

	/**
	 * Slots of analogResourceId that WindowFocusChanged reads for each area.
	 */
	private final int ANALOG_RIGHT = 0;
	private final int ANALOG_LEFT = 1;
	private final int ANALOG_RIGHT2 = 2;

	/**
	 * Direction codes 0..7 from getAnalogValue, also indices into the arrow id arrays.
	 */
	private final int RESOURCEID_ANALOG_UP = 0;
	private final int RESOURCEID_ANALOG_DOWN = 1;
	private final int RESOURCEID_ANALOG_RIGHT = 2;
	private final int RESOURCEID_ANALOG_LEFT = 3;
	private final int RESOURCEID_ANALOG_RIGHT_UP = 4;
	private final int RESOURCEID_ANALOG_RIGHT_DOWN = 5;
	private final int RESOURCEID_ANALOG_LEFT_UP = 6;
	private final int RESOURCEID_ANALOG_LEFT_DOWN = 7;
	/**
	 * Area bits ORed above the low byte of an analog value: masking with 0xff00 recovers the areas
	 * and masking with 0xFF the direction.
	 */
	private final int RESOURCEID_ANALOGL = 0x100;
	private final int RESOURCEID_ANALOGR = 0x200;
	private final int RESOURCEID_ANALOGR1 = 0x400;
	private final int RESOURCEID_ANALOGR2 = 0x800;

	// index5
	private int[] analogResourceId = new int[analogTable5.length];

	private int[] analogResourceId3 = new int[analogTable3.length];

	private int[] analoglResourceId = new int[analoglTable.length];
	private int[] analogrResourceId = new int[analogrTable.length];

	/**
	 * Codes sent for the gameButtons, one per row of buttonTable at the same position;
	 * buttonIndex2 also pairs with buttonTable, and buttonIndex3 to buttonIndex7 pair with
	 * buttonTable3 to buttonTable7.
	 */
	private final int[] buttonIndex = { 3, 4, 1, 2, 5, 6, 10, 11, 19, 9, 7 };
	private final int[] buttonIndex2 = { 3, 4, 1, 2, 5, 6, 7, 8, 19, 9, 7 };
	private final int[] buttonIndex3 = { 1, 2, 19, 9 };
	private final int[] buttonIndex4 = { 3, 4, 1, 2, 5, 6, 7, 8, 11, 19, 9 };
	/**
	 * The DUMMY entry marks the mode-switch button: pressing it sends MESSAGE_TYPE_MODECHG instead
	 * of a key and releases every held control.
	 */
	private final int[] buttonIndex5 = { RemoteControllerSendValueConstant.DUMMY, 9, 19, 5, 11, RemoteControllerSendValueConstant.DOUBLE_RB_BUTTON, 3, 4, 1, 2, 8 };
	private final int[] buttonIndex6 = { RemoteControllerSendValueConstant.DUMMY, 9, 19, 5, 6, 7, 8, 3, 4, 1, 2 };
	private final int[] buttonIndex7 = { 1, 2, 5, 6, 19, 9 };

	/**
	 * Number of live entries in gameButtons; each GamePadInit variant sets it to its table length,
	 * and getGamebuttonIndex and WindowFocusChanged loop only that far.
	 */
	private int buttonTable_length = buttonTable.length + 2;
	/**
	 * Sized for the longest button table (11) plus two; entries past buttonTable_length can still
	 * hold buttons from an earlier layout but are not searched.
	 */
	private GameButton gameButtons[] = new GameButton[buttonTable.length + 2];

	/**
	 * Set to 1 by a first-finger down that stops the fade thread, and back to 0 when the last
	 * finger lifts and the thread is restarted.
	 */
	private int gamepadFadeoutCount = 0;
	// ゲームパッドにタッチしなかった場合にフェードアウトするまでの時間(ミリ秒)
	private long startFadeOutIdolMilliSeconds = 5000;
	/**
	 * Idle time before GamepadFadeoutUnusualThread dims gameButtons 6 to 9.
	 */
	private long startFadeOutUnusualIdolMilliSeconds = 10000;
	/**
	 * Written by every touch handler and read by GamepadFadeoutThread on another thread to time
	 * the idle fade.
	 */
	private long lastTouchMilliSeconds;
	/**
	 * Reset only when GamepadFadeoutUnusualThread starts or when a touch restores its dimmed
	 * buttons, so the dimming comes 10 s after that, whatever other touches happen.
	 */
	private long lastTouchUnusualMilliSeconds;
	private GamepadFadeoutThread gamepadFadeoutThread;
	private GamepadFadeoutUnusualThread gamepadFadeoutUnusualThread;
	private long AnalogLArealastTouchMilliSeconds;
	/**
	 * Time of the previous down in the R area, for the double-tap test.
	 */
	private long AnalogRArealastTouchMilliSeconds;

	/**
	 * Longest gap between two downs in the R area that still counts as a double tap.
	 */
	private long AnalogAreaDoubleTouchIdolMilliSeconds = 500;

	/**
	 * Set when an L press in ANALOGMODE_MOVE sent LT_BUTTON down; an L release inside the area or
	 * keyDownCanel sends the matching up and clears it.
	 */
	private boolean AnalogLAreaDoubleSendFlag = false;
	/**
	 * Set when a double tap in the R area sent RT_BUTTON down; any R release or keyDownCanel sends
	 * the matching up and clears it.
	 */
	private boolean AnalogRAreaDoubleSendFlag = false;

	private ViewGroup customLayout;
	private View gamepadView;
	private StreamingModeActivity mActivity;
	/**
	 * Receives every message this class produces; each payload is an int array stored under the
	 * key sendValue.
	 */
	private Handler mhandler;
	/**
	 * True only when both the show-gamepad and vibration preferences are on, as read in onAttach
	 * and onResume.
	 */
	private boolean vibrationEnabled = false;
	private final long VIBRATION_TIME = 30;
	/**
	 * Flipped by each press of the AXIS_FOR_PAUSE_BUTTON code and cleared by BACK_BUTTON; read
	 * through isSendStatus.
	 */
	private boolean m_send_pause = false;

	/**
	 * Hit-tested before any gamepad control, even when the gamepad is hidden; its value is never
	 * sent, a press only opens the options menu.
	 */
	private GameButton menuButton = new GameButton(R.id.gamepad_menu_button, GAMEBUTTON_OUT_RANGE);
	private MenuFadeoutThread menuFadeoutThread;
	private long lasttouchMenuMilliSeconds;
	// メニューを開いてから自動で閉じるまでの時間(ミリ秒)
	private long startMenuFadeOutIdolMilliSeconds = 2000;

	/**
	 * Last fade-out preference read; when true the whole-pad fade thread runs, when false the
	 * button-dimming thread runs instead.
	 */
	private boolean mgamepadFadeout = true;

	/**
	 * Message kinds posted to mhandler. Payloads: DPAD {angle or DPAD_CENTER, 1 press / 0
	 * release}, KEY {code, 1/0}, ANALOGL and ANALOGR {x, y}, MOUSE_BUTTONL {x, y, 1/0}, MOUSE_POS
	 * {x, y}; MODECHG carries the pressed button's bundle and CLOSEMENU has no data.
	 */
	private final int MESSAGE_TYPE_DPAD = 1;
	private final int MESSAGE_TYPE_KEY = 2;
	private final int MESSAGE_TYPE_MOUSE_BUTTONL = 3;
	private final int MESSAGE_TYPE_MOUSE_POS = 4;
	private final int MESSAGE_TYPE_ANALOGL = 5;
	private final int MESSAGE_TYPE_ANALOGR = 6;
	private final int MESSAGE_TYPE_MODECHG = 7;
	private final int MESSAGE_TYPE_CLOSEMENU = 20;
	private final String MESSAGE_KEY = "sendValue";

	/**
	 * Buttons whose top edge is at or above this y get their hit rectangle moved to start at y 0.
	 */
	private static int yOffset;

	/**
	 * Must run before onActivityCreated: ViewInit, WindowFocusChanged and the image switches look
	 * views up in customLayout, the fade threads animate gamepadView, and every send goes through
	 * mhandler.
	 */
	public void StreamingUiControlInit(ViewGroup layout, View mview, Handler handler)
	{
		customLayout = layout;
		gamepadView = mview;
		mhandler = handler;
	}

	/**
	 * The host must be a StreamingModeActivity or the cast throws. Vibration needs both the show
	 * and vibration preferences, and the fade threads start only when the gamepad is shown and the
	 * activity is not in input-only mode.
	 */
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mActivity = (StreamingModeActivity) activity;

		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(mActivity
				.getApplicationContext());
		boolean showGamepad = pref.getBoolean("streaming_gamepad_show_checkbox_key", true);
		vibrationEnabled = showGamepad
				&& pref.getBoolean("streaming_vibration_checkbox_key", false);
		if (showGamepad && !mActivity.isInputOnly()) {
			startGamepadFadeoutThread(showGamepad);
			startGamepadFadeoutUnusualThread(showGamepad);
		}
	}

	/**
	 * Returns the Fragment default, which is null, so this fragment adds no view; the gamepad
	 * lives in the layout passed to StreamingUiControlInit.
	 */
	public View onCreateView(
			LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState)
	{
		return super.onCreateView(inflater, container, savedInstanceState);
	}


	/**
	 * Builds the first layout: ViewInit writes names in a fixed order, each is resolved with
	 * getIdentifier against the app package, and GamePadInit consumes the ids in that same order,
	 * so the two must change together. A name with no matching resource resolves to 0.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		//-----------------------------------------------
		// ViewInitメソッドで各ボタンに対応するResouceIdを作成.
		//-----------------------------------------------
		String[][] viewdata = new String[50][2];
		int viewCnt = 0;
		// The longest list, from ViewInit or ViewInit4, is 11 + 4 + 2 + 8 + 8 = 33 rows, within
		// the 50 allocated.
		viewCnt = ViewInit(customLayout, gamepadView, viewdata);
		int resouceid[] = new int[viewCnt];

		for (int i = 0; i < viewCnt; i++) {
			resouceid[i] = getResources().getIdentifier(viewdata[i][0], viewdata[i][1], mActivity.getPackageName());
		}

		//-----------------------------------------------
		// GamePadInitメソッドで各ボタンに対応するResouceIdを作成.
		//-----------------------------------------------
		GamePadInit(resouceid);
	}

	/**
	 * Halts the fade threads, restoring the pad first if it is faded, but only outside input-only
	 * mode where they were started; the menu thread is halted in every mode.
	 */
	@Override
	public void onPause() {
		super.onPause();

		if (!mActivity.isInputOnly()) {
			stopGamepadFadeoutThread();
			stopGamepadFadeoutUnusualThread();
		}
		stopMenuFadeoutThread();

	}

	/**
	 * Repeats the preference reads of onAttach so changes made while paused take effect. Both
	 * start methods halt a running thread before making a new one, so the calls from onAttach and
	 * onResume leave at most one instance of each.
	 */
	@Override
	public void onResume() {
		super.onResume();

		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(mActivity
				.getApplicationContext());
		boolean showGamepad = pref.getBoolean("streaming_gamepad_show_checkbox_key", true);
		vibrationEnabled = showGamepad
				&& pref.getBoolean("streaming_vibration_checkbox_key", false);
		if (showGamepad && !mActivity.isInputOnly()) {
			startGamepadFadeoutThread(showGamepad);
			startGamepadFadeoutUnusualThread(showGamepad);
		}
	}

	/**
	 * Resets every measured geometry value and dead zone to 0, which makes the next
	 * WindowFocusChanged measure again, then writes name/type rows into viewString and returns how
	 * many. Unlike the other variants it keeps customLayout as set by StreamingUiControlInit. Row
	 * order is buttons, d-pad, stick areas, L arrows, R arrows, the order GamePadInit reads.
	 */
	public int ViewInit(ViewGroup layout, View mview, String [][]viewString) {


		int w_total_cnt = 0;

		gamepadFadeoutCount = 0;
		gamepadView = mview;

		analogModeType = ANALOGMODE_NORMAL;
		dpadCenterX = 0;
		dpadCenterY = 0;
		mHalfSizePow2 = 0;
		mDeadzone = 0;

		analoglCentFX = 0;
		analoglCentFY = 0;
		analoglCenterX = 0;
		analoglCenterY = 0;
		analoglStartX = 0;
		analoglStartY = 0;
		analoglEndX = 0;
		analoglEndY = 0;
		analoglmHalfSizePow2 = 0;
	    analoglmDeadzone = 0;
		START_PADDINGLX = 0;
		START_PADDINGLY = 0;
		analoglflag = false;

		analogrCentFX = 0;
		analogrCentFY = 0;
		analogrCenterX = 0;
		analogrCenterY = 0;
		analogrStartX = 0;
		analogrStartY = 0;
		analogrEndX = 0;
		analogrEndY = 0;
		analogrmHalfSizePow2 = 0;
	    analogrmDeadzone = 0;
		START_PADDINGRX = 0;
		START_PADDINGRY = 0;
		analogrflag = false;

		analogr2CentFX = 0;
		analogr2CentFY = 0;
		analogr2CenterX = 0;
		analogr2CenterY = 0;
		analogr2StartX = 0;
		analogr2StartY = 0;
		analogr2EndX = 0;
		analogr2EndY = 0;
		analogr2mHalfSizePow2 = 0;
	    analogr2mDeadzone = 0;
		START_PADDINGR2X = 0;
		START_PADDINGR2Y = 0;
		analogr2flag = false;

		// Each loop appends one table; w_total_cnt is both the next free row and the final count
		// returned.
		int i;
		for (i = 0; i < buttonTable.length; i++)
		{
			viewString[w_total_cnt][0] = buttonTable[i][0];
			viewString[w_total_cnt][1] = buttonTable[i][1];
			w_total_cnt++;
		}
		for (i = 0; i < dpadTable.length; i++)
		{
			viewString[w_total_cnt][0] = dpadTable[i][0];
			viewString[w_total_cnt][1] = dpadTable[i][1];
			w_total_cnt++;
		}

		for (i = 0; i < analogTable.length; i++)
		{
			viewString[w_total_cnt][0] = analogTable[i][0];
			viewString[w_total_cnt][1] = analogTable[i][1];
			w_total_cnt++;
		}

		for (i = 0; i < analoglTable.length; i++)
		{
			viewString[w_total_cnt][0] = analoglTable[i][0];
			viewString[w_total_cnt][1] = analoglTable[i][1];
			w_total_cnt++;
		}

		for (i = 0; i < analogrTable.length; i++)
		{
			viewString[w_total_cnt][0] = analogrTable[i][0];
			viewString[w_total_cnt][1] = analogrTable[i][1];
			w_total_cnt++;
		}

		return w_total_cnt;
	}

	/**
	 * Same reset as ViewInit, and it also stores the layout; the list stops after the L arrows
	 * because GamePadInit2 reads no R arrow ids.
	 */
	public int ViewInit2(ViewGroup layout, View mview, String [][]viewString) {

		int i;
		int w_total_cnt = 0;

		gamepadFadeoutCount = 0;

		customLayout =  layout;
		gamepadView = mview;

		analogModeType = ANALOGMODE_NORMAL;
		dpadCenterX = 0;
		dpadCenterY = 0;
		mHalfSizePow2 = 0;
		mDeadzone = 0;

		analoglCentFX = 0;
		analoglCentFY = 0;
		analoglCenterX = 0;
		analoglCenterY = 0;
		analoglStartX = 0;
		analoglStartY = 0;
		analoglEndX = 0;
		analoglEndY = 0;
		analoglmHalfSizePow2 = 0;
	    analoglmDeadzone = 0;
		START_PADDINGLX = 0;
		START_PADDINGLY = 0;
		analoglflag = false;

		analogrCentFX = 0;
		analogrCentFY = 0;
		analogrCenterX = 0;
		analogrCenterY = 0;
		analogrStartX = 0;
		analogrStartY = 0;
		analogrEndX = 0;
		analogrEndY = 0;
		analogrmHalfSizePow2 = 0;
	    analogrmDeadzone = 0;
		START_PADDINGRX = 0;
		START_PADDINGRY = 0;
		analogrflag = false;

		analogr2CentFX = 0;
		analogr2CentFY = 0;
		analogr2CenterX = 0;
		analogr2CenterY = 0;
		analogr2StartX = 0;
		analogr2StartY = 0;
		analogr2EndX = 0;
		analogr2EndY = 0;
	    analogr2mHalfSizePow2 = 0;
	    analogr2mDeadzone = 0;
		START_PADDINGR2X = 0;
		START_PADDINGR2Y = 0;
		analogr2flag = false;

		for (i = 0; i < buttonTable.length; i++)
		{
			viewString[w_total_cnt][0] = buttonTable[i][0];
			viewString[w_total_cnt][1] = buttonTable[i][1];
			w_total_cnt++;
		}
		for (i = 0; i < dpadTable.length; i++)
		{
			viewString[w_total_cnt][0] = dpadTable[i][0];
			viewString[w_total_cnt][1] = dpadTable[i][1];
			w_total_cnt++;
		}

		for (i = 0; i < analogTable.length; i++)
		{
			viewString[w_total_cnt][0] = analogTable[i][0];
			viewString[w_total_cnt][1] = analogTable[i][1];
			w_total_cnt++;
		}

		for (i = 0; i < analoglTable.length; i++)
		{
			viewString[w_total_cnt][0] = analoglTable[i][0];
			viewString[w_total_cnt][1] = analoglTable[i][1];
			w_total_cnt++;
		}

		return w_total_cnt;
	}

	/**
	 * Lists buttonTable3, the two analogTable3 areas and the L arrows, with no d-pad, in the order
	 * GamePadInit3 reads them.
	 */
	public int ViewInit3(ViewGroup layout, View mview, String [][]viewString) {

		int i;
		int w_total_cnt = 0;

		gamepadFadeoutCount = 0;

		customLayout =  layout;
		gamepadView = mview;

		analogModeType = ANALOGMODE_NORMAL;
		dpadCenterX = 0;
		dpadCenterY = 0;
		mHalfSizePow2 = 0;
		mDeadzone = 0;

		analoglCentFX = 0;
		analoglCentFY = 0;
		analoglCenterX = 0;
		analoglCenterY = 0;
		analoglStartX = 0;
		analoglStartY = 0;
		analoglEndX = 0;
		analoglEndY = 0;
		analoglmHalfSizePow2 = 0;
	    analoglmDeadzone = 0;
		START_PADDINGLX = 0;
		START_PADDINGLY = 0;
		analoglflag = false;

		analogrCentFX = 0;
		analogrCentFY = 0;
		analogrCenterX = 0;
		analogrCenterY = 0;
		analogrStartX = 0;
		analogrStartY = 0;
		analogrEndX = 0;
		analogrEndY = 0;
		analogrmHalfSizePow2 = 0;
	    analogrmDeadzone = 0;
		START_PADDINGRX = 0;
		START_PADDINGRY = 0;
		analogrflag = false;

		analogr2CentFX = 0;
		analogr2CentFY = 0;
		analogr2CenterX = 0;
		analogr2CenterY = 0;
		analogr2StartX = 0;
		analogr2StartY = 0;
		analogr2EndX = 0;
		analogr2EndY = 0;
	    analogr2mHalfSizePow2 = 0;
	    analogr2mDeadzone = 0;
		START_PADDINGR2X = 0;
		START_PADDINGR2Y = 0;
		analogr2flag = false;

		for (i = 0; i < buttonTable3.length; i++)
		{
			viewString[w_total_cnt][0] = buttonTable3[i][0];
			viewString[w_total_cnt][1] = buttonTable3[i][1];
			w_total_cnt++;
		}

		for (i = 0; i < analogTable3.length; i++)
		{
			viewString[w_total_cnt][0] = analogTable3[i][0];
			viewString[w_total_cnt][1] = analogTable3[i][1];
			w_total_cnt++;
		}

		for (i = 0; i < analoglTable.length; i++)
		{
			viewString[w_total_cnt][0] = analoglTable[i][0];
			viewString[w_total_cnt][1] = analoglTable[i][1];
			w_total_cnt++;
		}

		return w_total_cnt;
	}

	/**
	 * Same list shape as ViewInit but with buttonTable4 for the buttons, matching GamePadInit4.
	 */
	public int ViewInit4(ViewGroup layout, View mview, String [][]viewString) {

		int i;
		int w_total_cnt = 0;

		gamepadFadeoutCount = 0;

		customLayout =  layout;
		gamepadView = mview;

		analogModeType = ANALOGMODE_NORMAL;
		dpadCenterX = 0;
		dpadCenterY = 0;
		mHalfSizePow2 = 0;
		mDeadzone = 0;

		analoglCentFX = 0;
		analoglCentFY = 0;
		analoglCenterX = 0;
		analoglCenterY = 0;
		analoglStartX = 0;
		analoglStartY = 0;
		analoglEndX = 0;
		analoglEndY = 0;
		analoglmHalfSizePow2 = 0;
	    analoglmDeadzone = 0;
		START_PADDINGLX = 0;
		START_PADDINGLY = 0;
		analoglflag = false;

		analogrCentFX = 0;
		analogrCentFY = 0;
		analogrCenterX = 0;
		analogrCenterY = 0;
		analogrStartX = 0;
		analogrStartY = 0;
		analogrEndX = 0;
		analogrEndY = 0;
		analogrmHalfSizePow2 = 0;
	    analogrmDeadzone = 0;
		START_PADDINGRX = 0;
		START_PADDINGRY = 0;
		analogrflag = false;

		analogr2CentFX = 0;
		analogr2CentFY = 0;
		analogr2CenterX = 0;
		analogr2CenterY = 0;
		analogr2StartX = 0;
		analogr2StartY = 0;
		analogr2EndX = 0;
		analogr2EndY = 0;
	    analogr2mHalfSizePow2 = 0;
	    analogr2mDeadzone = 0;
		START_PADDINGR2X = 0;
		START_PADDINGR2Y = 0;
		analogr2flag = false;

		for (i = 0; i < buttonTable4.length; i++)
		{
			viewString[w_total_cnt][0] = buttonTable4[i][0];
			viewString[w_total_cnt][1] = buttonTable4[i][1];
			w_total_cnt++;
		}
		for (i = 0; i < dpadTable.length; i++)
		{
			viewString[w_total_cnt][0] = dpadTable[i][0];
			viewString[w_total_cnt][1] = dpadTable[i][1];
			w_total_cnt++;
		}

		for (i = 0; i < analogTable.length; i++)
		{
			viewString[w_total_cnt][0] = analogTable[i][0];
			viewString[w_total_cnt][1] = analogTable[i][1];
			w_total_cnt++;
		}

		for (i = 0; i < analoglTable.length; i++)
		{
			viewString[w_total_cnt][0] = analoglTable[i][0];
			viewString[w_total_cnt][1] = analoglTable[i][1];
			w_total_cnt++;
		}

		for (i = 0; i < analogrTable.length; i++)
		{
			viewString[w_total_cnt][0] = analogrTable[i][0];
			viewString[w_total_cnt][1] = analogrTable[i][1];
			w_total_cnt++;
		}


		return w_total_cnt;
	}

	/**
	 * Switches to ANALOGMODE_MOVE and clears Double_Flag; lists buttonTable5 and the three
	 * analogTable5 areas (R, L, R2) with no d-pad or arrow views, for GamePadInit5.
	 */
	public int ViewInit5(ViewGroup layout, View mview, String [][]viewString) {

		int i;
		int w_total_cnt = 0;

		gamepadFadeoutCount = 0;
		Double_Flag = false;

		customLayout =  layout;
		gamepadView = mview;

		analogModeType = ANALOGMODE_MOVE;
		dpadCenterX = 0;
		dpadCenterY = 0;
		mHalfSizePow2 = 0;
		mDeadzone = 0;

		analoglCentFX = 0;
		analoglCentFY = 0;
		analoglCenterX = 0;
		analoglCenterY = 0;
		analoglStartX = 0;
		analoglStartY = 0;
		analoglEndX = 0;
		analoglEndY = 0;
		analoglmHalfSizePow2 = 0;
	    analoglmDeadzone = 0;
		START_PADDINGLX = 0;
		START_PADDINGLY = 0;
		analoglflag = false;

		analogrCentFX = 0;
		analogrCentFY = 0;
		analogrCenterX = 0;
		analogrCenterY = 0;
		analogrStartX = 0;
		analogrStartY = 0;
		analogrEndX = 0;
		analogrEndY = 0;
		analogrmHalfSizePow2 = 0;
	    analogrmDeadzone = 0;
		START_PADDINGRX = 0;
		START_PADDINGRY = 0;
		analogrflag = false;

		analogr2CentFX = 0;
		analogr2CentFY = 0;
		analogr2CenterX = 0;
		analogr2CenterY = 0;
		analogr2StartX = 0;
		analogr2StartY = 0;
		analogr2EndX = 0;
		analogr2EndY = 0;
	    analogr2mHalfSizePow2 = 0;
	    analogr2mDeadzone = 0;
		START_PADDINGR2X = 0;
		START_PADDINGR2Y = 0;
		analogr2flag = false;

		for (i = 0; i < buttonTable5.length; i++)
		{
			viewString[w_total_cnt][0] = buttonTable5[i][0];
			viewString[w_total_cnt][1] = buttonTable5[i][1];
			w_total_cnt++;
		}

		for (i = 0; i < analogTable5.length; i++)
		{
			viewString[w_total_cnt][0] = analogTable5[i][0];
			viewString[w_total_cnt][1] = analogTable5[i][1];
			w_total_cnt++;
		}

		return w_total_cnt;
	}

	/**
	 * Also ANALOGMODE_MOVE; lists buttonTable6 then the d-pad and no stick areas, matching
	 * GamePadInit6.
	 */
	public int ViewInit6(ViewGroup layout, View mview, String [][]viewString) {

		int i;
		int w_total_cnt = 0;

		gamepadFadeoutCount = 0;

		customLayout =  layout;
		gamepadView = mview;

		analogModeType = ANALOGMODE_MOVE;
		dpadCenterX = 0;
		dpadCenterY = 0;
		mHalfSizePow2 = 0;
		mDeadzone = 0;

		analoglCentFX = 0;
		analoglCentFY = 0;
		analoglCenterX = 0;
		analoglCenterY = 0;
		analoglStartX = 0;
		analoglStartY = 0;
		analoglEndX = 0;
		analoglEndY = 0;
		analoglmHalfSizePow2 = 0;
	    analoglmDeadzone = 0;
		START_PADDINGLX = 0;
		START_PADDINGLY = 0;
		analoglflag = false;

		analogrCentFX = 0;
		analogrCentFY = 0;
		analogrCenterX = 0;
		analogrCenterY = 0;
		analogrStartX = 0;
		analogrStartY = 0;
		analogrEndX = 0;
		analogrEndY = 0;
		analogrmHalfSizePow2 = 0;
	    analogrmDeadzone = 0;
		START_PADDINGRX = 0;
		START_PADDINGRY = 0;
		analogrflag = false;

		analogr2CentFX = 0;
		analogr2CentFY = 0;
		analogr2CenterX = 0;
		analogr2CenterY = 0;
		analogr2StartX = 0;
		analogr2StartY = 0;
		analogr2EndX = 0;
		analogr2EndY = 0;
	    analogr2mHalfSizePow2 = 0;
	    analogr2mDeadzone = 0;
		START_PADDINGR2X = 0;
		START_PADDINGR2Y = 0;
		analogr2flag = false;

		for (i = 0; i < buttonTable6.length; i++)
		{
			viewString[w_total_cnt][0] = buttonTable6[i][0];
			viewString[w_total_cnt][1] = buttonTable6[i][1];
			w_total_cnt++;
		}

		for (i = 0; i < dpadTable.length; i++)
		{
			viewString[w_total_cnt][0] = dpadTable[i][0];
			viewString[w_total_cnt][1] = dpadTable[i][1];
			w_total_cnt++;
		}

		return w_total_cnt;
	}

	/**
	 * Lists buttons only, from buttonTable7, for GamePadInit7.
	 */
	public int ViewInit7(ViewGroup layout, View mview, String [][]viewString) {

		int i;
		int w_total_cnt = 0;

		gamepadFadeoutCount = 0;

		customLayout =  layout;
		gamepadView = mview;
		analogModeType = ANALOGMODE_NORMAL;
		dpadCenterX = 0;
		dpadCenterY = 0;
		mHalfSizePow2 = 0;
		mDeadzone = 0;

		analoglCentFX = 0;
		analoglCentFY = 0;
		analoglCenterX = 0;
		analoglCenterY = 0;
		analoglStartX = 0;
		analoglStartY = 0;
		analoglEndX = 0;
		analoglEndY = 0;
		analoglmHalfSizePow2 = 0;
	    analoglmDeadzone = 0;
		START_PADDINGLX = 0;
		START_PADDINGLY = 0;
		analoglflag = false;

		analogrCentFX = 0;
		analogrCentFY = 0;
		analogrCenterX = 0;
		analogrCenterY = 0;
		analogrStartX = 0;
		analogrStartY = 0;
		analogrEndX = 0;
		analogrEndY = 0;
		analogrmHalfSizePow2 = 0;
	    analogrmDeadzone = 0;
		START_PADDINGRX = 0;
		START_PADDINGRY = 0;
		analogrflag = false;

		analogr2CentFX = 0;
		analogr2CentFY = 0;
		analogr2CenterX = 0;
		analogr2CenterY = 0;
		analogr2StartX = 0;
		analogr2StartY = 0;
		analogr2EndX = 0;
		analogr2EndY = 0;
	    analogr2mHalfSizePow2 = 0;
	    analogr2mDeadzone = 0;
		START_PADDINGR2X = 0;
		START_PADDINGR2Y = 0;
		analogr2flag = false;

		for (i = 0; i < buttonTable7.length; i++)
		{
			viewString[w_total_cnt][0] = buttonTable7[i][0];
			viewString[w_total_cnt][1] = buttonTable7[i][1];
			w_total_cnt++;
		}


		return w_total_cnt;
	}

	/**
	 * Clears every per-pointer slot, then walks resoucid in ViewInit's order: the first
	 * buttonTable.length ids become GameButtons paired by position with buttonIndex codes, the
	 * next four fill dpadResourceId, then the two area ids and the L and R arrow ids. The array
	 * must hold at least 33 ids or indexing throws.
	 */
	public void GamePadInit(int resoucid[]) {
		int w_total_cnt = 0;
		int i;
		for (i = 0; i < dpadIndex.length; i++)
		{
			dpadIndex[i] = DPAD_OUT_RANGE;
		}

		for (i = 0; i < gameButtonIndex.length; i++)
		{
			gameButtonIndex[i] = GAMEBUTTON_OUT_RANGE;
		}

		for (i = 0; i < analoglIndex.length; i++)
		{
			analoglIndex[i][0] = ANALOG_OUT_RANGE;
			analoglIndex[i][1] = ANALOG_OUT_RANGE;
		}
		for (i = 0; i < analogrIndex.length; i++)
		{
			analogrIndex[i][0] = ANALOG_OUT_RANGE;
			analogrIndex[i][1] = ANALOG_OUT_RANGE;
		}
		for (i = 0; i < analogr2Index.length; i++)
		{
			analogr2Index[i][0] = ANALOG_OUT_RANGE;
			analogr2Index[i][1] = ANALOG_OUT_RANGE;
		}

		// Sets how many gameButtons are live for hit tests and measuring.
		buttonTable_length = buttonTable.length;
		for (i = 0; i < buttonTable_length; i++)
		{
			gameButtons[w_total_cnt] = new GameButton(resoucid[i], buttonIndex[i]);
			w_total_cnt++;
		}

		for (i = 0; i < dpadTable.length; i++)
		{
			dpadResourceId[i] = resoucid[w_total_cnt];
			w_total_cnt++;
		}
		for (i = 0; i < analogTable.length; i++)
		{
			analogResourceId[i] = resoucid[w_total_cnt];
			w_total_cnt++;
		}


		for (i = 0; i < analoglTable.length; i++)
		{
			analoglResourceId[i] = resoucid[w_total_cnt];
			w_total_cnt++;
		}

		for (i = 0; i < analogrTable.length; i++)
		{
			analogrResourceId[i] = resoucid[w_total_cnt];
			w_total_cnt++;
		}
		//-----------------------------------------------
		// 未使用ボタン分扱いにする.
		//-----------------------------------------------
		dpadCenterY = 0;
		// A centre Y of 0 asks WindowFocusChanged to measure that control, 1 marks it absent so it
		// is skipped. Here the d-pad, R and L are measured and R2 is not.
		analogrCenterY = 0;
		analogr2CenterY = 1;
		analoglCenterY = 0;
	}

	/**
	 * Like GamePadInit but with buttonIndex2 codes and no R arrow ids; the R area id is stored but
	 * R is marked absent.
	 */
	public void GamePadInit2(int resoucid[]) {
		int w_total_cnt = 0;
		int i;
		for (i = 0; i < dpadIndex.length; i++)
		{
			dpadIndex[i] = DPAD_OUT_RANGE;
		}

		for (i = 0; i < gameButtonIndex.length; i++)
		{
			gameButtonIndex[i] = GAMEBUTTON_OUT_RANGE;
		}

		for (i = 0; i < analoglIndex.length; i++)
		{
			analoglIndex[i][0] = ANALOG_OUT_RANGE;
			analoglIndex[i][1] = ANALOG_OUT_RANGE;
		}

		for (i = 0; i < analogrIndex.length; i++)
		{
			analogrIndex[i][0] = ANALOG_OUT_RANGE;
			analogrIndex[i][1] = ANALOG_OUT_RANGE;
		}

		for (i = 0; i < analogr2Index.length; i++)
		{
			analogr2Index[i][0] = ANALOG_OUT_RANGE;
			analogr2Index[i][1] = ANALOG_OUT_RANGE;
		}

		buttonTable_length = buttonTable.length;
		for (i = 0; i < buttonTable_length; i++)
		{
			gameButtons[w_total_cnt] = new GameButton(resoucid[i], buttonIndex2[i]);
			w_total_cnt++;
		}

		for (i = 0; i < dpadTable.length; i++)
		{
			dpadResourceId[i] = resoucid[w_total_cnt];
			w_total_cnt++;
		}
		for (i = 0; i < analogTable.length; i++)
		{
			analogResourceId[i] = resoucid[w_total_cnt];
			w_total_cnt++;
		}


		for (i = 0; i < analoglTable.length; i++)
		{
			analoglResourceId[i] = resoucid[w_total_cnt];
			w_total_cnt++;
		}

		//-----------------------------------------------
		// 未使用ボタン分扱いにする.
		//-----------------------------------------------
		dpadCenterY = 0;
		analogrCenterY = 1;
		analogr2CenterY = 1;
		analoglCenterY = 0;
	}

	/**
	 * Reads buttonTable3 ids with buttonIndex3 codes, then the analogTable3 ids into
	 * analogResourceId and the L arrows. Only the L area is left to be measured; the d-pad is
	 * marked absent.
	 */
	public void GamePadInit3(int resoucid[]) {
		int w_total_cnt = 0;
		int i;
		for (i = 0; i < dpadIndex.length; i++)
		{
			dpadIndex[i] = DPAD_OUT_RANGE;
		}

		for (i = 0; i < gameButtonIndex.length; i++)
		{
			gameButtonIndex[i] = GAMEBUTTON_OUT_RANGE;
		}

		for (i = 0; i < analoglIndex.length; i++)
		{
			analoglIndex[i][0] = ANALOG_OUT_RANGE;
			analoglIndex[i][1] = ANALOG_OUT_RANGE;
		}

		for (i = 0; i < analogrIndex.length; i++)
		{
			analogrIndex[i][0] = ANALOG_OUT_RANGE;
			analogrIndex[i][1] = ANALOG_OUT_RANGE;
		}

		for (i = 0; i < analogr2Index.length; i++)
		{
			analogr2Index[i][0] = ANALOG_OUT_RANGE;
			analogr2Index[i][1] = ANALOG_OUT_RANGE;
		}

		buttonTable_length = buttonTable3.length;
		for (i = 0; i < buttonTable_length; i++)
		{
			gameButtons[w_total_cnt] = new GameButton(resoucid[i], buttonIndex3[i]);
			w_total_cnt++;
		}

		for (i = 0; i < analogTable3.length; i++)
		{
			analogResourceId[i] = resoucid[w_total_cnt];
			w_total_cnt++;
		}


		for (i = 0; i < analoglTable.length; i++)
		{
			analoglResourceId[i] = resoucid[w_total_cnt];
			w_total_cnt++;
		}

		//-----------------------------------------------
		// 未使用ボタン分扱いにする.
		//-----------------------------------------------
		dpadCenterY = 1;
		analogrCenterY = 1;
		analogr2CenterY = 1;
		analoglCenterY = 0;
	}

	/**
	 * Same walk as GamePadInit, with buttonTable4 ids paired with buttonIndex4 codes; measured
	 * controls are the d-pad, R and L.
	 */
	public void GamePadInit4(int resoucid[]) {
		int w_total_cnt = 0;
		int i;
		for (i = 0; i < dpadIndex.length; i++)
		{
			dpadIndex[i] = DPAD_OUT_RANGE;
		}

		for (i = 0; i < gameButtonIndex.length; i++)
		{
			gameButtonIndex[i] = GAMEBUTTON_OUT_RANGE;
		}

		for (i = 0; i < analoglIndex.length; i++)
		{
			analoglIndex[i][0] = ANALOG_OUT_RANGE;
			analoglIndex[i][1] = ANALOG_OUT_RANGE;
		}

		for (i = 0; i < analogrIndex.length; i++)
		{
			analogrIndex[i][0] = ANALOG_OUT_RANGE;
			analogrIndex[i][1] = ANALOG_OUT_RANGE;
		}

		for (i = 0; i < analogr2Index.length; i++)
		{
			analogr2Index[i][0] = ANALOG_OUT_RANGE;
			analogr2Index[i][1] = ANALOG_OUT_RANGE;
		}

		buttonTable_length = buttonTable4.length;
		for (i = 0; i < buttonTable_length; i++)
		{
			gameButtons[w_total_cnt] = new GameButton(resoucid[i], buttonIndex4[i]);
			w_total_cnt++;
		}


		for (i = 0; i < dpadTable.length; i++)
		{
			dpadResourceId[i] = resoucid[w_total_cnt];
			w_total_cnt++;
		}
		for (i = 0; i < analogTable.length; i++)
		{
			analogResourceId[i] = resoucid[w_total_cnt];
			w_total_cnt++;
		}


		for (i = 0; i < analoglTable.length; i++)
		{
			analoglResourceId[i] = resoucid[w_total_cnt];
			w_total_cnt++;
		}
		for (i = 0; i < analogrTable.length; i++)
		{
			analogrResourceId[i] = resoucid[w_total_cnt];
			w_total_cnt++;
		}
		//-----------------------------------------------
		// 未使用ボタン分扱いにする.
		//-----------------------------------------------
		dpadCenterY = 0;
		analogrCenterY = 0;
		analogr2CenterY = 1;
		analoglCenterY = 0;
	}

	/**
	 * Buttons with buttonIndex5 codes, then the R, L and R2 area ids; all three areas are measured
	 * and the d-pad is marked absent. Arrow id arrays are not filled, which fits ANALOGMODE_MOVE,
	 * where switchAnalogImage is never called.
	 */
	public void GamePadInit5(int resoucid[]) {
		int w_total_cnt = 0;
		int i;
		for (i = 0; i < dpadIndex.length; i++)
		{
			dpadIndex[i] = DPAD_OUT_RANGE;
		}

		for (i = 0; i < gameButtonIndex.length; i++)
		{
			gameButtonIndex[i] = GAMEBUTTON_OUT_RANGE;
		}

		for (i = 0; i < analoglIndex.length; i++)
		{
			analoglIndex[i][0] = ANALOG_OUT_RANGE;
			analoglIndex[i][1] = ANALOG_OUT_RANGE;
		}
		for (i = 0; i < analogrIndex.length; i++)
		{
			analogrIndex[i][0] = ANALOG_OUT_RANGE;
			analogrIndex[i][1] = ANALOG_OUT_RANGE;
		}

		for (i = 0; i < analogr2Index.length; i++)
		{
			analogr2Index[i][0] = ANALOG_OUT_RANGE;
			analogr2Index[i][1] = ANALOG_OUT_RANGE;
		}

		buttonTable_length = buttonTable5.length;
		for (i = 0; i < buttonTable_length; i++)
		{
			gameButtons[w_total_cnt] = new GameButton(resoucid[i], buttonIndex5[i]);
			w_total_cnt++;
		}

		for (i = 0; i < analogTable5.length; i++)
		{
			analogResourceId[i] = resoucid[w_total_cnt];
			w_total_cnt++;
		}

		//-----------------------------------------------
		// 未使用ボタン分扱いにする.
		//-----------------------------------------------
		dpadCenterY = 1;
		analogrCenterY = 0;
		analogr2CenterY = 0;
		analoglCenterY = 0;
	}

	/**
	 * Buttons with buttonIndex6 codes, then the d-pad arrows; all three stick areas are marked
	 * absent, so only the d-pad is measured.
	 */
	public void GamePadInit6(int resoucid[]) {
		int w_total_cnt = 0;
		int i;
		for (i = 0; i < dpadIndex.length; i++)
		{
			dpadIndex[i] = DPAD_OUT_RANGE;
		}

		for (i = 0; i < gameButtonIndex.length; i++)
		{
			gameButtonIndex[i] = GAMEBUTTON_OUT_RANGE;
		}

		for (i = 0; i < analoglIndex.length; i++)
		{
			analoglIndex[i][0] = ANALOG_OUT_RANGE;
			analoglIndex[i][1] = ANALOG_OUT_RANGE;
		}
		for (i = 0; i < analogrIndex.length; i++)
		{
			analogrIndex[i][0] = ANALOG_OUT_RANGE;
			analogrIndex[i][1] = ANALOG_OUT_RANGE;
		}

		for (i = 0; i < analogr2Index.length; i++)
		{
			analogr2Index[i][0] = ANALOG_OUT_RANGE;
			analogr2Index[i][1] = ANALOG_OUT_RANGE;
		}

		buttonTable_length = buttonTable6.length;
		for (i = 0; i < buttonTable_length; i++)
		{
			gameButtons[w_total_cnt] = new GameButton(resoucid[i], buttonIndex6[i]);
			w_total_cnt++;
		}

		for (i = 0; i < dpadTable.length; i++)
		{
			dpadResourceId[i] = resoucid[w_total_cnt];
			w_total_cnt++;
		}


		//-----------------------------------------------
		// 未使用ボタン分扱いにする.
		//-----------------------------------------------
		dpadCenterY = 0;
		analogrCenterY = 1;
		analogr2CenterY = 1;
		analoglCenterY = 1;
	}

	/**
	 * Buttons only, paired with buttonIndex7 codes; the stick areas are marked absent, and the
	 * d-pad background is looked up by its fixed id in WindowFocusChanged.
	 */
	public void GamePadInit7(int resoucid[]) {
		int w_total_cnt = 0;
		int i;

		for (i = 0; i < gameButtonIndex.length; i++)
		{
			gameButtonIndex[i] = GAMEBUTTON_OUT_RANGE;
		}

		for (i = 0; i < analoglIndex.length; i++)
		{
			analoglIndex[i][0] = ANALOG_OUT_RANGE;
			analoglIndex[i][1] = ANALOG_OUT_RANGE;
		}
		for (i = 0; i < analogrIndex.length; i++)
		{
			analogrIndex[i][0] = ANALOG_OUT_RANGE;
			analogrIndex[i][1] = ANALOG_OUT_RANGE;
		}

		for (i = 0; i < analogr2Index.length; i++)
		{
			analogr2Index[i][0] = ANALOG_OUT_RANGE;
			analogr2Index[i][1] = ANALOG_OUT_RANGE;
		}

		buttonTable_length = buttonTable7.length;
		for (i = 0; i < buttonTable_length; i++)
		{
			gameButtons[w_total_cnt] = new GameButton(resoucid[i], buttonIndex7[i]);
			w_total_cnt++;
		}
		//-----------------------------------------------
		// 未使用ボタン分扱いにする.
		//-----------------------------------------------
		dpadCenterY = 0;
		analogrCenterY = 1;
		analogr2CenterY = 1;
		analoglCenterY = 1;
	}

	/**
	 * Must run after a GamePadInit variant and after layout, when view positions and sizes are
	 * known. Each control whose centre Y is still 0 gets its centre, rectangle and squared radii;
	 * the new centre Y is then non-zero, so later calls keep that measurement until a ViewInit
	 * variant resets it. Positions come from getLocationOnScreen and are compared directly with
	 * MotionEvent coordinates.
	 */
	public void WindowFocusChanged() {
		ImageView iv = (ImageView) customLayout.findViewById(R.id.gamepad_dpad_bg);
		if (iv != null) {
			int locide[] = new int[2];
			iv.getLocationOnScreen(locide);
			if (dpadCenterY == 0) {
				dpadCenterX = locide[0] + iv.getWidth() / 2;
				dpadCenterY = locide[1] + iv.getHeight() / 2;

				// The d-pad circle uses half the background's height as radius, whatever its
				// width.
				int halfSize = iv.getHeight() / 2;
				mHalfSizePow2 = halfSize * halfSize;
				mDeadzone = mHalfSizePow2 / 32;
			}
		}

		// Button rectangles are re-measured on every call, unlike the centred controls below.
		for (int i = 0; i < buttonTable_length; i++) {
			gameButtons[i].setButtonSize();
		}

		if (menuButton != null) {
			menuButton.setButtonSize();
		}

		iv = (ImageView) customLayout.findViewById(analogResourceId[0]);
		if (iv != null) {
			int locidea[] = new int[2];
			iv.getLocationOnScreen(locidea);
			if (analogrCenterY == 0) {
				analogrStartX = locidea[0];
				analogrStartY = locidea[1];

				analogrCenterX = locidea[0] + (iv.getWidth() / 2);
				analogrCenterY = locidea[1] + (iv.getHeight() / 2);
				analogrCentFX = analogrCenterX;
				analogrCentFY = analogrCenterY;
				analogrEndX = locidea[0] + iv.getWidth();
				analogrEndY = locidea[1] + iv.getHeight();

				// Example: an R area at screen x 100 and 200 px wide gives start 100, centre 200,
				// end 300 and padding (200-100)/2 = 50; stick x is then divided by 100 - 50 = 50,
				// so a touch at x 225 sends 65535*25/50 = 32767 and one at x 250 sends 65535.
				START_PADDINGRX = (analogrCenterX - analogrStartX)/2;
				START_PADDINGRY = (analogrCenterY - analogrStartY)/2;

				int halfSize = iv.getHeight() / 2;
				analogrmHalfSizePow2 = halfSize * halfSize;
				analogrmDeadzone = analogrmHalfSizePow2 / 32;
			}
		}

		// Slot 2 holds an id only after GamePadInit5; the other variants set analogr2CenterY to 1,
		// so the measuring block is skipped for them.
		iv = (ImageView) customLayout.findViewById(analogResourceId[2]);
		if (iv != null) {
			int locidear2[] = new int[2];
			iv.getLocationOnScreen(locidear2);
			if (analogr2CenterY == 0) {
				analogr2StartX = locidear2[0];
				analogr2StartY = locidear2[1];

				analogr2CenterX = locidear2[0] + (iv.getWidth() / 2);
				analogr2CenterY = locidear2[1] + (iv.getHeight() / 2);
				analogr2CentFX = analogr2CenterX;
				analogr2CentFY = analogr2CenterY;
				analogr2EndX = locidear2[0] + iv.getWidth();
				analogr2EndY = locidear2[1] + iv.getHeight();

				START_PADDINGR2X = (analogr2CenterX - analogr2StartX)/2;
				START_PADDINGR2Y = (analogr2CenterY - analogr2StartY)/2;

				int halfSize = iv.getHeight() / 2;
				analogr2mHalfSizePow2 = halfSize * halfSize;
				analogr2mDeadzone = analogr2mHalfSizePow2 / 32;
			}
		}
			// The L area is measured the same way as R; its rectangle also bounds the clamping in
			// the move handler.
			iv = (ImageView) customLayout.findViewById(analogResourceId[1]);
			int locidel[] = new int[2];
			if (iv != null) {
				iv.getLocationOnScreen(locidel);
				if (analoglCenterY == 0) {
					analoglStartX = locidel[0];
					analoglStartY = locidel[1];

					analoglCenterX = locidel[0] + (iv.getWidth() / 2);
					analoglCenterY = locidel[1] + (iv.getHeight() / 2);
					analoglCentFX = analoglCenterX;
					analoglCentFY = analoglCenterY;
					analoglEndX = locidel[0] + iv.getWidth();
					analoglEndY = locidel[1] + iv.getHeight();

					START_PADDINGLX = (analoglCenterX - analoglStartX)/2;
					START_PADDINGLY = (analoglCenterY - analoglStartY)/2;

					int halfSize = iv.getHeight() / 2;
					analoglmHalfSizePow2 = halfSize * halfSize;
					analoglmDeadzone = analoglmHalfSizePow2 / 32;
				}
			}
	}


	/**
	 * Re-reads the fade-out preference on each call. When it is on, any running thread is halted
	 * and a fresh one started, whose constructor also resets lastTouchMilliSeconds; when off, the
	 * thread is only halted.
	 */
	private void startGamepadFadeoutThread(boolean showGamepad) {
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(mActivity
				.getApplicationContext());
		// フェードアウトの設定を読み込む
		mgamepadFadeout = pref.getBoolean("streaming_gamepad_fadeout_checkbox_key", false);

		if (mgamepadFadeout) {

			Log.d(TAG, "**************FadeOut ON");
			stopGamepadFadeoutThread();
			gamepadFadeoutThread = new GamepadFadeoutThread();
			gamepadFadeoutThread.start();

		} else {
			stopGamepadFadeoutThread();
			Log.d(TAG, "**************FadeOut OFF");
		}
	}

	/**
	 * Follows the same preference the opposite way: with fade-out off it restarts the
	 * button-dimming thread, with it on it only halts that thread.
	 */
	private void startGamepadFadeoutUnusualThread(boolean showGamepad) {

		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(mActivity
				.getApplicationContext());
		// フェードアウトの設定を読み込む
		mgamepadFadeout = pref.getBoolean("streaming_gamepad_fadeout_checkbox_key", false);

		if (mgamepadFadeout) {

			Log.d(TAG, "**************FadeOut ON");
			stopGamepadFadeoutUnusualThread();
		} else {

			Log.d(TAG, "**************FadeOut OFF");
			stopGamepadFadeoutUnusualThread();
			gamepadFadeoutUnusualThread = new GamepadFadeoutUnusualThread();
			gamepadFadeoutUnusualThread.start();
		}
	}
	/**
	 * If the pad is faded, a fade-in is queued and the caller sleeps 50 ms so the worker, which
	 * polls every 10 ms, can post the fade-in before it is halted; otherwise the pad could stay
	 * hidden. The sleep blocks whichever thread calls this, including each first-finger touch.
	 */
	private void stopGamepadFadeoutThread() {
		Log.d(TAG, "stopGamepadFadeoutThread");
		if (gamepadFadeoutThread != null) {
			if (gamepadFadeoutThread.isFadeouted()) {
				gamepadFadeoutThread.fadein();
			}
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}

			gamepadFadeoutThread.halt();
			gamepadFadeoutThread = null;
		}
	}

	/**
	 * Same handshake as stopGamepadFadeoutThread, for the dimmed buttons.
	 */
	private void stopGamepadFadeoutUnusualThread() {
		Log.d(TAG, "stopGamepadFadeoutUnusualThread");
		if (gamepadFadeoutUnusualThread != null) {
			if (gamepadFadeoutUnusualThread.isFadeouted()) {
				gamepadFadeoutUnusualThread.fadein();
			}
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}

			gamepadFadeoutUnusualThread.halt();
			gamepadFadeoutUnusualThread = null;
		}
	}

	/**
	 * Creates the menu thread once and reuses it; each call reopens the options menu and restarts
	 * its 2000 ms timer through open.
	 */
	private void startMenuFadeoutThread() {
		if (menuFadeoutThread == null) {
			menuFadeoutThread = new MenuFadeoutThread();
			menuFadeoutThread.start();
		}
		menuFadeoutThread.open();
	}

	/**
	 * Halts and drops the thread, so the next menu press creates a new one.
	 */
	private void stopMenuFadeoutThread() {
		if (menuFadeoutThread != null) {
			menuFadeoutThread.halt();
		}
		menuFadeoutThread = null;
	}

	/**
	 * Same shutdown as onPause, for the owner to call when the session ends.
	 */
	public void stopSession() {
		Log.d("stopSession(StreamingMode)");

		if (!mActivity.isInputOnly()) {
			stopGamepadFadeoutThread();
			stopGamepadFadeoutUnusualThread();
		}
		stopMenuFadeoutThread();

	}

	/**
	 * Restores only one faded state per call, the whole-pad fade taking priority, and resets that
	 * state's idle timer.
	 */
	public void Click(View v) {

		if (gamepadFadeoutThread != null && gamepadFadeoutThread.isFadeouted()) {
			// キャンバスをタッチしたらゲームパッドを再表示させる
			gamepadFadeoutThread.fadein();
			lastTouchMilliSeconds = System.currentTimeMillis();
		} else if (gamepadFadeoutUnusualThread != null && gamepadFadeoutUnusualThread.isFadeouted()) {
			// キャンバスをタッチしたらゲームパッドを再表示させる
			gamepadFadeoutUnusualThread.fadein();
			lastTouchUnusualMilliSeconds = System.currentTimeMillis();
		}
	}

	// キャンバスをタッチしたときの実行メソッド
	public boolean onTouchEvent(MotionEvent event) {

		// Returns true only when the touch is used to restore the faded pad, in which case no
		// input at all is sent for it; otherwise the action is dispatched and false is returned.
		boolean consumed = true;

		if (gamepadFadeoutThread != null && gamepadFadeoutThread.isFadeouted()) {
			// キャンバスをタッチしたらゲームパッドを再表示させる
			gamepadFadeoutThread.fadein();
			lastTouchMilliSeconds = System.currentTimeMillis();
		} else {

			SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(mActivity
					.getApplicationContext());
			// ゲームパッド表示の設定を読み込む
			boolean showGamepad = pref.getBoolean("streaming_gamepad_show_checkbox_key", true);

			// ACTION_MASK drops the pointer index bits so downs and ups of extra fingers match the
			// cases below.
			switch (event.getAction() & MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_DOWN: {
				onActionDown(event, showGamepad);

				// Input-only mode never starts the fade threads, so only outside it is the running
				// thread stopped for the touch and a later restart flagged.
				if (!mActivity.isInputOnly()) {
					stopGamepadFadeoutThread();
					// フェードアウトの有効無効に関わらずgamepadFadeoutCountに1を設定する
					gamepadFadeoutCount = 1;

				}
				break;
			}
			case MotionEvent.ACTION_POINTER_DOWN: {
				onActionPointerDown(event, showGamepad);
				break;
			}

			case MotionEvent.ACTION_POINTER_UP: {

				onActionPointerUp(event, showGamepad);
				break;
			}

			// A cancel runs the same release path as the last finger lifting, so held keys and
			// sticks are let go.
			case MotionEvent.ACTION_CANCEL:
			case MotionEvent.ACTION_UP: {

				onActionUp(event, showGamepad);
				// The restart happens only after ACTION_UP, the last pointer, or a cancel. Lifting
				// one of several fingers leaves fading off.
				if (showGamepad && gamepadFadeoutCount != 0) {
					gamepadFadeoutCount = 0;
					if (!mActivity.isInputOnly()) {
						startGamepadFadeoutThread(showGamepad);
					}
				}
				break;
			}
			case MotionEvent.ACTION_MOVE: {
				onActionMove(event, showGamepad);
				break;
			}
			default:
				break;
			}
			consumed = false;
		}

		return consumed;
	}

	/**
	 * The first finger is at pointer index 0, so its id and position come from index 0.
	 */
	private void onActionDown(MotionEvent event, boolean showGamepad) {
		int id = event.getPointerId(0);
		int x = (int)event.getX();
		int y = (int)event.getY();

		handleOnScreenGamepadDown(x, y, id, showGamepad);
	}

	/**
	 * A later finger is the one at getActionIndex; its id, not its index, keys the per-pointer
	 * arrays, since indices shift as fingers lift.
	 */
	private void onActionPointerDown(MotionEvent event, boolean showGamepad) {
		int pointerIndex = event.getActionIndex();
		int id = event.getPointerId(pointerIndex);
		int x = (int)event.getX(pointerIndex);
		int y = (int)event.getY(pointerIndex);

		handleOnScreenGamepadDown(x, y, id, showGamepad);
	}

	/**
	 * MOVE carries every pointer, so each is routed separately; the d-pad, stick and button paths
	 * send only on change, while an unbound pointer's position is sent on each move.
	 */
	private void onActionMove(MotionEvent event, boolean showGamepad) {
			for ( int i = 0; i < event.getPointerCount(); i++ ) {
				int id = event.getPointerId(i);
				int x = (int)event.getX(i);
				int y = (int)event.getY(i);
				handleOnScreenGamepadMove(x, y, id, showGamepad);
		    }
	}
	private void onActionPointerUp(MotionEvent event, boolean showGamepad) {
		int pointerIndex = event.getActionIndex();
		int id = event.getPointerId(pointerIndex);
		int x = (int)event.getX(pointerIndex);
		int y = (int)event.getY(pointerIndex);

		handleOnScreenGamepadUp(x, y, id, showGamepad);
	}
	private void onActionUp(MotionEvent event, boolean showGamepad) {
		int id = event.getPointerId(0);
		int x = (int)event.getX();
		int y = (int)event.getY();

		handleOnScreenGamepadUp(x, y, id, showGamepad);
	}

	/**
	 * Tries controls in a fixed order and stops at the first hit: menu button, d-pad, stick areas,
	 * game buttons, then a left mouse press at the touch point. The menu check runs even with the
	 * gamepad hidden, the others need showGamepad. The pointer's entry in the matching state array
	 * is recorded so move and up events reach the same control.
	 */
	private void handleOnScreenGamepadDown(int x, int y, int pointerId, boolean showGamepad) {
		Log.d("handleOnScreenGamepadDown");
		lastTouchMilliSeconds = System.currentTimeMillis();

		if (pointerId < MAX_POINTERS) {
			if (menuButton.inArea(x, y)) {
				startMenuFadeoutThread();
				return;
			}


			if (showGamepad) {
				int value = getDpadValue(x, y);
				// 中央にタッチした時も動作を続ける
				if (value >= DPAD_CENTER) {

					Log.d("handleOnScreenGamepadDown DPAD_CENTER");
					switchDpadImage(value, TAP);

					Bundle data = new Bundle();
					int[] sendvalue = { value, 1 };
					data.putIntArray("sendValue", sendvalue);
					Message msg = mhandler.obtainMessage(MESSAGE_TYPE_DPAD);
					msg.setData(data);
					mhandler.sendMessage(msg);
					// Binds the pointer to the d-pad even in the dead zone, so sliding out to a
					// direction later presses it.
					dpadIndex[pointerId] = value;
					vibration();
					return;
				}

				// Outside every area getAnalogValue returns ANALOG_OUT_RANGE; ORing an area bit
				// into a centre code can only raise it, so every other value passes the test
				// below.
				value = getAnalogValue(x, y);
				if (value >= ANALOGL_CENTER) {
					Log.d("handleOnScreenGamepadDown ANALOGL_CENTER");
					if (analogModeType == ANALOGMODE_NORMAL) {
						switchAnalogImage(value, TAP);
					}

					// Keeps the area bits; for a dead-zone value the bit of its area is among
					// them, so the area checks below work for both value forms.
					int analog_flag = (value & 0xff00);

					// Two downs in the R area within AnalogAreaDoubleTouchIdolMilliSeconds (500
					// ms) send key 0x08 down and show button 10 pressed. AnalogRAreaDoubleSendFlag
					// makes the matching release send 0x08 up.
					if ((analog_flag & RESOURCEID_ANALOGR) != 0) {
						// 右エリアのダブルタップ判定
						long Time;
						// Example: downs at 1000 ms and 1400 ms differ by 400, at most 500, so the
						// second sends RT_BUTTON down; a third at 2000 ms is 600 after the
						// previous and does not. The time is stored on every R down, double tap or
						// not.
						Time = System.currentTimeMillis();
						if ((Time - AnalogRArealastTouchMilliSeconds)
							<= AnalogAreaDoubleTouchIdolMilliSeconds)
						{
							Bundle data = new Bundle();
							int[] sendvalue = { RemoteControllerSendValueConstant.RT_BUTTON, 1 };
							data.putIntArray("sendValue", sendvalue);
							Message msg = mhandler.obtainMessage(MESSAGE_TYPE_KEY);
							msg.setData(data);
							mhandler.sendMessage(msg);

							switchGamebuttonImage(10, TAP);

							AnalogRAreaDoubleSendFlag = true;
						}
						AnalogRArealastTouchMilliSeconds = Time;
					}

					if (value <= ANALOGR_CENTER) {
						if (analogModeType == ANALOGMODE_MOVE && value == ANALOGL_CENTER)
						{
							Bundle data = new Bundle();
							int[] sendvalue = { RemoteControllerSendValueConstant.LT_BUTTON, 1 };
							data.putIntArray("sendValue", sendvalue);
							Message msg = mhandler.obtainMessage(MESSAGE_TYPE_KEY);
							msg.setData(data);
							mhandler.sendMessage(msg);
						}
						return;
					}
					int sendx, sendy;

							// For R and R2, a MOVE-mode press only sets the new origin and sends
							// nothing, so the first value goes out on the next move; in NORMAL
							// mode the offset from the fixed centre is scaled and sent at once.
							if ((analog_flag & RESOURCEID_ANALOGR) != 0) {

								if (analogModeType == ANALOGMODE_MOVE)
								{
									analogrCentFX = x;
									analogrCentFY = y;
									return;

								}
								int tmpx = x - analogrCenterX;
								int tmpy = y - analogrCenterY;

								// Integer division truncates toward zero, so offsets just either
								// side of the centre both send 0.
								sendx = ANALOG_MAX_DATA * tmpx / (analogrCenterX - analogrStartX - START_PADDINGRX);
								sendy = ANALOG_MAX_DATA * tmpy / (analogrCenterY - analogrStartY - START_PADDINGRY);
						        Bundle data = new Bundle();
						        int[] sendvalue = { sendx, sendy };

						        data.putIntArray("sendValue", sendvalue);
						        Message msg = mhandler.obtainMessage(MESSAGE_TYPE_ANALOGR);
						        msg.setData(data);
						        mhandler.sendMessage(msg);

						        analogrflag = true;
								// Recording the sent pair marks this pointer as holding the R
								// stick, which routes its later moves and its release to the R
								// paths.
								analogrIndex[pointerId][ANALOG_X] = sendx;
								analogrIndex[pointerId][ANALOG_Y] = sendy;
							}

							if ((analog_flag & RESOURCEID_ANALOGR2) != 0) {

								if (analogModeType == ANALOGMODE_MOVE)
								{
									analogr2CentFX = x;
									analogr2CentFY = y;
									return;

								}
								int tmpx = x - analogr2CenterX;
								int tmpy = y - analogr2CenterY;

								sendx = ANALOG_MAX_DATA * tmpx / (analogr2CenterX - analogr2StartX - START_PADDINGR2X);
								sendy = ANALOG_MAX_DATA * tmpy / (analogr2CenterY - analogr2StartY - START_PADDINGR2Y);
						        Bundle data = new Bundle();
						        int[] sendvalue = { sendx, sendy };

						        data.putIntArray("sendValue", sendvalue);
						        Message msg = mhandler.obtainMessage(MESSAGE_TYPE_ANALOGR);
						        msg.setData(data);
						        mhandler.sendMessage(msg);

						        analogr2flag = true;
								analogr2Index[pointerId][ANALOG_X] = sendx;
								analogr2Index[pointerId][ANALOG_Y] = sendy;
							}


							if ((analog_flag & RESOURCEID_ANALOGL) != 0) {

								if (analogModeType == ANALOGMODE_MOVE)
								{
									analoglCentFX = x;
									analoglCentFY = y;

									// In MOVE mode an L press also holds LT_BUTTON down, and
									// AnalogLAreaDoubleSendFlag makes the L release send the up.
									// The pointer's L slot is not recorded here, so the first move
									// or the release inside the area picks it up.
									Bundle data = new Bundle();
									int[] sendvalue = { RemoteControllerSendValueConstant.LT_BUTTON, 1 };
									data.putIntArray("sendValue", sendvalue);
									Message msg = mhandler.obtainMessage(MESSAGE_TYPE_KEY);
									msg.setData(data);
									mhandler.sendMessage(msg);
									AnalogLAreaDoubleSendFlag = true;
									return;
								}

								int tmpx = x - analoglCenterX;
								int tmpy = y - analoglCenterY;

								sendx = ANALOG_MAX_DATA * tmpx / (analoglCenterX - analoglStartX - START_PADDINGLX);
								sendy = ANALOG_MAX_DATA * tmpy / (analoglCenterY - analoglStartY - START_PADDINGLY);
						        Bundle data = new Bundle();
						        int[] sendvalue = { sendx, sendy };

						        data.putIntArray("sendValue", sendvalue);
						        Message msg = mhandler.obtainMessage(MESSAGE_TYPE_ANALOGL);
						        msg.setData(data);
						        mhandler.sendMessage(msg);

						        analoglflag = true;
								analoglIndex[pointerId][ANALOG_X] = sendx;
								analoglIndex[pointerId][ANALOG_Y] = sendy;
							}



					return;
				}

				// Buttons are searched in table order and the first rectangle that holds the point
				// wins.
				int bindex = getGamebuttonIndex(x, y);
				if (bindex >= 0) {
					Log.d("handleOnScreenGamepadDown getGamebuttonIndex");
					// Indices 6 and up include the four buttons (6 to 9) that
					// GamepadFadeoutUnusualThread dims; touching one while they are dimmed
					// restores them and restarts its 10 s timer, and the press still goes through.
					if (bindex >= 6) {

						if (gamepadFadeoutUnusualThread != null && gamepadFadeoutUnusualThread.isFadeouted()) {
							// キャンバスをタッチしたらゲームパッドを再表示させる
							gamepadFadeoutUnusualThread.fadein();
							lastTouchUnusualMilliSeconds = System.currentTimeMillis();
						}

					}

					switchGamebuttonImage(bindex, TAP);

					Bundle data = new Bundle();
					// The code sent is the button's buttonIndex entry at the same table position.
					int[] sendvalue = { gameButtons[bindex].getValue(), 1 };
					data.putIntArray("sendValue", sendvalue);

					// DUMMY is the mode-switch entry in buttonIndex5 and buttonIndex6. It
					// sends MESSAGE_TYPE_MODECHG and then releases every held key, so no key stays
					// down across the switch.
					if ( sendvalue[0] == RemoteControllerSendValueConstant.DUMMY ) { // モード切替送信＋押下中キーの解除
							Message msg = mhandler.obtainMessage(MESSAGE_TYPE_MODECHG);
					        msg.setData(data);
						    mhandler.sendMessage(msg);

					        // 他ボタンの入れっ放しキーをUP送信で解除する
					        keyDownCanel();
					}else {
					        if ( sendvalue[0] == RemoteControllerSendValueConstant.AXIS_FOR_PAUSE_BUTTON ) { // Pauseボタン
					            // Each press flips the pause flag; the key message is still sent
					            // below.
					            if (!m_send_pause) {
					                m_send_pause = true;
					            }
					            else {
					                m_send_pause = false;
					            }
					        }

					        // ポーズ状態を解除する
					        if ( sendvalue[0] == RemoteControllerSendValueConstant.BACK_BUTTON ) {
					            m_send_pause = false;
					        }


							Message msg = mhandler.obtainMessage(MESSAGE_TYPE_KEY);
					        msg.setData(data);
						    mhandler.sendMessage(msg);
					}
					// Recorded after keyDownCanel so the mode-switch button itself is not swept up
					// by that release.
					gameButtonIndex[pointerId] = bindex;
					vibration();
					return;
				}
			}
			// Touches that hit no control, or any touch when the gamepad is hidden, become a left
			// mouse press at the raw touch position.
			Log.d("handleOnScreenGamepadDown else");
			Bundle data = new Bundle();

			int[] sendvalue = { x, y, 1 };
			data.putIntArray("sendValue", sendvalue);

			Message msg = mhandler.obtainMessage(MESSAGE_TYPE_MOUSE_BUTTONL);
			msg.setData(data);
			mhandler.sendMessage(msg);

		}
	}

	/**
	 * Keeps each pointer on the control it pressed: a d-pad pointer only changes direction, a
	 * stick pointer is clamped to its area, and a button pointer that slides onto another button
	 * releases the old one and presses the new. A pointer bound to nothing reports its position as
	 * a mouse move.
	 */
	private void handleOnScreenGamepadMove(int x, int y, int pointerId, boolean showGamepad) {

		lastTouchMilliSeconds = System.currentTimeMillis();

		if (pointerId < MAX_POINTERS) {

			if (showGamepad) {
				if (dpadIndex[pointerId] >= DPAD_CENTER) {
					int value = getDpadValue(x, y);

					// value < 0 covers both the dead zone and leaving the circle. The pointer is
					// released through the up handler and then set to DPAD_CENTER rather than
					// DPAD_OUT_RANGE, so it stays bound and sliding back out to a direction
					// presses again.
					if (value < 0) {
						switchDpadImage(value, RELEASE);

						handleOnScreenGamepadUp(x, y, pointerId, showGamepad);

						Bundle data = new Bundle();
						int[] sendvalue = { DPAD_CENTER, 0 };
						data.putIntArray("sendValue", sendvalue);
						Message msg = mhandler.obtainMessage(MESSAGE_TYPE_DPAD);
						msg.setData(data);
						mhandler.sendMessage(msg);
						dpadIndex[pointerId] = DPAD_CENTER;
						return;
					}

					// Only a change of direction is sent; moves within one sector send nothing.
					if (value != dpadIndex[pointerId]) {

						switchDpadImage(value, TAP);

						Bundle data = new Bundle();
						int[] sendvalue = { value, 1 };
						data.putIntArray("sendValue", sendvalue);
						Message msg = mhandler.obtainMessage(MESSAGE_TYPE_DPAD);
						msg.setData(data);
						mhandler.sendMessage(msg);
						dpadIndex[pointerId] = value;
					}
					return;
				}

				// Clamping pulls a held stick's point back onto its rectangle, so dragging past
				// the area keeps it classified in the area with a capped offset instead of
				// dropping out. Example: with analoglEndX 300, x 350 becomes 300.
				if ( analoglflag == true && analoglIndex[pointerId][ANALOG_X] != ANALOG_OUT_RANGE) {
					if (analoglStartX > x)
					{
						x = analoglStartX;
					}
					if (analoglStartY > y)
					{
						y = analoglStartY;
					}

					if (analoglEndX < x)
					{
						x = analoglEndX;
					}
					if (analoglEndY < y)
					{
						y = analoglEndY;
					}
				}

				if ( analogrflag == true && analogrIndex[pointerId][ANALOG_X] != ANALOG_OUT_RANGE) {

					if (analogrStartX > x)
					{
						x = analogrStartX;
					}
					if (analogrStartY > y)
					{
						y = analogrStartY;
					}

					if (analogrEndX < x)
					{
						x = analogrEndX;
					}
					if (analogrEndY < y)
					{
						y = analogrEndY;
					}

				}


				if ( analogr2flag == true && analogr2Index[pointerId][ANALOG_X] != ANALOG_OUT_RANGE) {

					if (analogr2StartX > x)
					{
						x = analogr2StartX;
					}
					if (analogr2StartY > y)
					{
						y = analogr2StartY;
					}

					if (analogr2EndX < x)
					{
						x = analogr2EndX;
					}
					if (analogr2EndY < y)
					{
						y = analogr2EndY;
					}

				}


				int value = getAnalogValue(x, y);
				Log.d("handleOnScreenGamepadUp analogValue = " + Integer.toString(value));
				if (value >= ANALOGL_CENTER)
				{
					if (analogModeType == ANALOGMODE_NORMAL) {
						switchAnalogImage(value, TAP);
					}
					if (value <= ANALOGR_CENTER) {
						return;
					}

					int sendx, sendy;

					int analog_flag = (value & 0xff00);

					// Offsets are taken from CentFX and CentFY, the origin a MOVE-mode press may
					// have shifted, while the divisor stays the fixed half size minus padding.
					if ((analog_flag & RESOURCEID_ANALOGR) != 0) {
						int tmpx = x - analogrCentFX;
						int tmpy = y - analogrCentFY;
						sendx = ANALOG_MAX_DATA * tmpx / (analogrCenterX - analogrStartX - START_PADDINGRX);
						sendy = ANALOG_MAX_DATA * tmpy / (analogrCenterY - analogrStartY - START_PADDINGRY);
						// Sending only on change keeps a still finger from flooding the handler;
						// the compared pair belongs to this pointer only.
						if (sendx != analogrIndex[pointerId][ANALOG_X]
							|| sendy != analogrIndex[pointerId][ANALOG_Y] ) {

							Bundle data = new Bundle();
							int[] sendvalue = { sendx, sendy };
							data.putIntArray("sendValue", sendvalue);
							Message msg = mhandler.obtainMessage(MESSAGE_TYPE_ANALOGR);
							msg.setData(data);
							mhandler.sendMessage(msg);
							analogrIndex[pointerId][ANALOG_X] = sendx;
							analogrIndex[pointerId][ANALOG_Y] = sendy;
							analogrflag = true;
						}
					}

					if ((analog_flag & RESOURCEID_ANALOGR2) != 0) {
						int tmpx = x - analogr2CentFX;
						int tmpy = y - analogr2CentFY;
						sendx = ANALOG_MAX_DATA * tmpx / (analogr2CenterX - analogr2StartX - START_PADDINGR2X);
						sendy = ANALOG_MAX_DATA * tmpy / (analogr2CenterY - analogr2StartY - START_PADDINGR2Y);
						if (sendx != analogr2Index[pointerId][ANALOG_X]
							|| sendy != analogr2Index[pointerId][ANALOG_Y] ) {

							Bundle data = new Bundle();
							int[] sendvalue = { sendx, sendy };
							data.putIntArray("sendValue", sendvalue);
							Message msg = mhandler.obtainMessage(MESSAGE_TYPE_ANALOGR);
							msg.setData(data);
							mhandler.sendMessage(msg);
							analogr2Index[pointerId][ANALOG_X] = sendx;
							analogr2Index[pointerId][ANALOG_Y] = sendy;
							analogr2flag = true;
						}
					}


					if ((analog_flag & RESOURCEID_ANALOGL) != 0) {
						int tmpx = x - analoglCentFX;
						int tmpy = y - analoglCentFY;
						sendx = ANALOG_MAX_DATA * tmpx / (analoglCenterX - analoglStartX - START_PADDINGLX);
						sendy = ANALOG_MAX_DATA * tmpy / (analoglCenterY - analoglStartY - START_PADDINGLY);
						if (sendx != analoglIndex[pointerId][ANALOG_X]
							|| sendy != analoglIndex[pointerId][ANALOG_Y] ) {

							Bundle data = new Bundle();
							int[] sendvalue = { sendx, sendy };
							Log.d("X value = " + Integer.toString(sendx) + "Y value = " + Integer.toString(sendy));
							data.putIntArray("sendValue", sendvalue);
							Message msg = mhandler.obtainMessage(MESSAGE_TYPE_ANALOGL);
							msg.setData(data);
							mhandler.sendMessage(msg);
							analoglIndex[pointerId][ANALOG_X] = sendx;
							analoglIndex[pointerId][ANALOG_Y] = sendy;
							analoglflag = true;
						}
					}

					return;

				}
				// A button pointer with a new hit index is released from its old button first; if
				// it landed on another button it is pressed there, with vibration, and if on
				// nothing it stays unbound, so later moves become mouse moves.
				if (gameButtonIndex[pointerId] >= 0) {
					int bindex = getGamebuttonIndex(x, y);
					if (bindex != gameButtonIndex[pointerId]) {
						handleOnScreenGamepadUp(x, y, pointerId, showGamepad);
						if (bindex >= 0) {
							handleOnScreenGamepadDown(x, y, pointerId, showGamepad);
						}
					}
					return;
				}
			}
			// Reached by pointers held by no control, and by every move while the gamepad is
			// hidden.
			Bundle data = new Bundle();

			int[] sendvalue = { x, y };
			data.putIntArray("sendValue", sendvalue);
			Message msg = mhandler.obtainMessage(MESSAGE_TYPE_MOUSE_POS);
			msg.setData(data);
			mhandler.sendMessage(msg);

		}
	}

	/**
	 * Releases what the pointer holds, checked in order: L stick, R stick, R2 stick, a stick area
	 * under the lift point, d-pad, game button, and otherwise a left mouse release. Each stick
	 * release sends a (0, 0) vector so the remote stick recentres, and clears the pointer's slot.
	 */
	private void handleOnScreenGamepadUp(int x, int y, int pointerId, boolean showGamepad) {

		Log.d("handleOnScreenGamepadUp");

		Bundle data;
		Message msg;

		lastTouchMilliSeconds = System.currentTimeMillis();

		if (pointerId < MAX_POINTERS) {

			if (showGamepad) {
				if ( analoglIndex[pointerId][ANALOG_X] != ANALOG_OUT_RANGE) {
					Log.d("handleOnScreenGamepadUp analoglflag");
					int analog = RESOURCEID_ANALOGL;
					if (analogModeType == ANALOGMODE_NORMAL) {
						switchAnalogImage(analog, RELEASE);
					}
			        data = new Bundle();
			        int[] sendvalue = { 0, 0 };

			        data.putIntArray("sendValue", sendvalue);
			        msg = mhandler.obtainMessage(MESSAGE_TYPE_ANALOGL);
			        msg.setData(data);
			        mhandler.sendMessage(msg);

					analoglflag = false;
					analoglIndex[pointerId][ANALOG_X] = ANALOG_OUT_RANGE;
					analoglIndex[pointerId][ANALOG_Y] = ANALOG_OUT_RANGE;
					return;
				}

				if ( analogrIndex[pointerId][ANALOG_X] != ANALOG_OUT_RANGE) {
					Log.d("handleOnScreenGamepadUp analogrflag");
					int analog = RESOURCEID_ANALOGR;
					if (analogModeType == ANALOGMODE_NORMAL) {
						switchAnalogImage(analog, RELEASE);
					}

					// An RT_BUTTON held by a double tap is released first; the 100 ms sleep on the
					// calling thread spaces the key-up from the stick reset.
					if (AnalogRAreaDoubleSendFlag) {
						data = new Bundle();
						int[] sendvalue = { RemoteControllerSendValueConstant.RT_BUTTON, 0 };
						data.putIntArray("sendValue", sendvalue);
						msg = mhandler.obtainMessage(MESSAGE_TYPE_KEY);
						msg.setData(data);
						mhandler.sendMessage(msg);
						switchGamebuttonImage(10, RELEASE);
						AnalogRAreaDoubleSendFlag = false;
						try {
							Thread.sleep(100);
						} catch (InterruptedException ex) {
						}
					}


			        data = new Bundle();
			        int[] sendvalue = { 0, 0 };

			        data.putIntArray("sendValue", sendvalue);
			        msg = mhandler.obtainMessage(MESSAGE_TYPE_ANALOGR);
			        msg.setData(data);
			        mhandler.sendMessage(msg);

					analogrflag = false;
					analogrIndex[pointerId][ANALOG_X] = ANALOG_OUT_RANGE;
					analogrIndex[pointerId][ANALOG_Y] = ANALOG_OUT_RANGE;
					return;
				}


				// R2 release uses the R image set and the MESSAGE_TYPE_ANALOGR message, as R2
				// moves do.
				if ( analogr2Index[pointerId][ANALOG_X] != ANALOG_OUT_RANGE) {
					Log.d("handleOnScreenGamepadUp analogrflag");
					int analog = RESOURCEID_ANALOGR;
					if (analogModeType == ANALOGMODE_NORMAL) {
						switchAnalogImage(analog, RELEASE);
					}

			        data = new Bundle();
			        int[] sendvalue = { 0, 0 };

			        data.putIntArray("sendValue", sendvalue);
			        msg = mhandler.obtainMessage(MESSAGE_TYPE_ANALOGR);
			        msg.setData(data);
			        mhandler.sendMessage(msg);

					analogr2flag = false;
					analogr2Index[pointerId][ANALOG_X] = ANALOG_OUT_RANGE;
					analogr2Index[pointerId][ANALOG_Y] = ANALOG_OUT_RANGE;
					return;
				}


				// Reached by pointers holding no stick slot, such as a MOVE-mode press that only
				// moved the origin; lifting inside a stick area still sends the reset and any
				// pending LT or RT up.
				int value = getAnalogValue(x, y);

				if (value >= ANALOGL_CENTER)
				{
					Log.d("handleOnScreenGamepadUp ANALOGL_CENTER");
					int analog = (value & 0xff00);
					if (analogModeType == ANALOGMODE_NORMAL) {
						switchAnalogImage(value, RELEASE);
					}

					if (value <= ANALOGR_CENTER) {
						return;
					}

					if ((analog & RESOURCEID_ANALOGR) != 0) {
						if (AnalogRAreaDoubleSendFlag) {
							Bundle data1 = new Bundle();
							int[] sendvalue = { RemoteControllerSendValueConstant.RT_BUTTON, 0 };
							data1.putIntArray("sendValue", sendvalue);
							Message msg1 = mhandler.obtainMessage(MESSAGE_TYPE_KEY);
							msg1.setData(data1);
							mhandler.sendMessage(msg1);
							switchGamebuttonImage(10, RELEASE);
							AnalogRAreaDoubleSendFlag = false;
							try {
								Thread.sleep(100);
							} catch (InterruptedException ex) {
							}
						}

						Bundle data1 = new Bundle();
						int[] sendvalue = { 0, 0 };
						data1.putIntArray("sendValue", sendvalue);
						Message msg1 = mhandler.obtainMessage(MESSAGE_TYPE_ANALOGR);
						msg1.setData(data1);
						mhandler.sendMessage(msg1);
						analogrflag = false;
						analogrIndex[pointerId][ANALOG_X] = ANALOG_OUT_RANGE;
						analogrIndex[pointerId][ANALOG_Y] = ANALOG_OUT_RANGE;
						return;
					}

					if ((analog & RESOURCEID_ANALOGR2) != 0) {
				        Bundle data1 = new Bundle();
				        int[] sendvalue = { 0, 0 };

				        data1.putIntArray("sendValue", sendvalue);
						Message msg1 = mhandler.obtainMessage(MESSAGE_TYPE_ANALOGR);
						msg1.setData(data1);
						mhandler.sendMessage(msg1);

						analogr2flag = false;
						analogr2Index[pointerId][ANALOG_X] = ANALOG_OUT_RANGE;
						analogr2Index[pointerId][ANALOG_Y] = ANALOG_OUT_RANGE;
						return;
					}

					if ((analog & RESOURCEID_ANALOGL) != 0) {

						if (AnalogLAreaDoubleSendFlag) {
							Bundle data1 = new Bundle();
							int[] sendvalue = { RemoteControllerSendValueConstant.LT_BUTTON, 0 };
							data1.putIntArray("sendValue", sendvalue);
							Message msg1 = mhandler.obtainMessage(MESSAGE_TYPE_KEY);
							msg1.setData(data1);
							mhandler.sendMessage(msg1);
							AnalogLAreaDoubleSendFlag = false;
							try {
								Thread.sleep(100);
							} catch (InterruptedException ex) {
							}
						}

						Bundle data1 = new Bundle();
						int[] sendvalue = { 0, 0 };
						data1.putIntArray("sendValue", sendvalue);
						Message msg1 = mhandler.obtainMessage(MESSAGE_TYPE_ANALOGL);
						msg1.setData(data1);
						mhandler.sendMessage(msg1);
						analoglflag = false;
						analoglIndex[pointerId][ANALOG_X] = ANALOG_OUT_RANGE;
						analoglIndex[pointerId][ANALOG_Y] = ANALOG_OUT_RANGE;
						return;

					}

				}

				// The d-pad release is always sent as DPAD_CENTER with 0, whatever direction was
				// held, and the pointer is unbound.
				if (dpadIndex[pointerId] >= DPAD_CENTER) {

					Log.d("handleOnScreenGamepadUp DPAD_CENTER");
					switchDpadImage(dpadIndex[pointerId], RELEASE);

					Bundle data2 = new Bundle();
					int[] sendvalue = { DPAD_CENTER, 0 };
					data2.putIntArray("sendValue", sendvalue);
					Message msg2 = mhandler.obtainMessage(MESSAGE_TYPE_DPAD);
					msg2.setData(data2);
					mhandler.sendMessage(msg2);
					dpadIndex[pointerId] = DPAD_OUT_RANGE;
					return;
				}

				if (gameButtonIndex[pointerId] >= 0) {
					Log.d("handleOnScreenGamepadUp gameButtonIndex");

					switchGamebuttonImage(gameButtonIndex[pointerId], RELEASE);

					Bundle data2 = new Bundle();
					int[] sendvalue = { gameButtons[gameButtonIndex[pointerId]].getValue(), 0 };
					// Buttons whose code carries DOUBLE_DEFINE in the bits under UPPER32_MASK
					// latch: the first release keeps the image pressed, sends nothing and leaves
					// the pointer bound; the next release sends the up and clears Double_Flag.
					if ( ((sendvalue[0] & RemoteControllerSendValueConstant.UPPER32_MASK) ) == RemoteControllerSendValueConstant.DOUBLE_DEFINE)
					{
						if (Double_Flag != true ) {
							switchGamebuttonImage(gameButtonIndex[pointerId], TAP);
							Double_Flag = true;
						} else {
							Double_Flag = false;
							data2.putIntArray("sendValue", sendvalue);
							Message msg2 = mhandler.obtainMessage(MESSAGE_TYPE_KEY);
							msg2.setData(data2);
							mhandler.sendMessage(msg2);
							gameButtonIndex[pointerId] = GAMEBUTTON_OUT_RANGE;
						}
					} else if ( sendvalue[0] == RemoteControllerSendValueConstant.DUMMY )
					{
						// 何もしない
					}
					else {
						data2.putIntArray("sendValue", sendvalue);
						Message msg2 = mhandler.obtainMessage(MESSAGE_TYPE_KEY);
						msg2.setData(data2);
						mhandler.sendMessage(msg2);
						gameButtonIndex[pointerId] = GAMEBUTTON_OUT_RANGE;
					}
					return;
				}
			}
			// Also reached for every lift while the gamepad is hidden; it ends the mouse press
			// started on down.
			Log.d("handleOnScreenGamepadUp else");
			Bundle data3 = new Bundle();

			int[] sendvalue = { x, y, 0 };
			data3.putIntArray("sendValue", sendvalue);

			Message msg3 = mhandler.obtainMessage(MESSAGE_TYPE_MOUSE_BUTTONL);
			msg3.setData(data3);
			mhandler.sendMessage(msg3);


		}
	}

	/**
	 * Sends a release for every held control in all pointer slots, so nothing stays pressed across
	 * a mode switch: R and R2 sticks with any double-tap RT, the d-pad, game buttons, then the L
	 * stick with any LT. Each slot is reset as it is handled.
	 */
	private void keyDownCanel() {

		Bundle data;
		int w_cnt;
		int[] sendvalue;
		Message msg;

        // R and R2 slots are checked together and reset together with one (0, 0) ANALOGR message,
        // since both report through that type.
        for ( w_cnt=0; w_cnt < analogrIndex.length; w_cnt++ ) {
			if ( analogrIndex[w_cnt][ANALOG_X] != ANALOG_OUT_RANGE
				|| analogrIndex[w_cnt][ANALOG_Y] != ANALOG_OUT_RANGE
				|| analogr2Index[w_cnt][ANALOG_X] != ANALOG_OUT_RANGE
				|| analogr2Index[w_cnt][ANALOG_Y] != ANALOG_OUT_RANGE ) {

				if (AnalogRAreaDoubleSendFlag) {
					data = new Bundle();
					sendvalue = new int[] { RemoteControllerSendValueConstant.RT_BUTTON, 0 };
					data.putIntArray("sendValue", sendvalue);
					msg = mhandler.obtainMessage(MESSAGE_TYPE_KEY);
					msg.setData(data);
					mhandler.sendMessage(msg);

					AnalogRAreaDoubleSendFlag = false;
					try {
						Thread.sleep(100);
					} catch (InterruptedException e) {
					}
				}

			    data = new Bundle();
			    sendvalue = new int[] { 0, 0 };

			    data.putIntArray("sendValue", sendvalue);
			    msg = mhandler.obtainMessage(MESSAGE_TYPE_ANALOGR);
			    msg.setData(data);
			    mhandler.sendMessage(msg);

				analogrIndex[w_cnt][ANALOG_X] = ANALOG_OUT_RANGE;
				analogrIndex[w_cnt][ANALOG_Y] = ANALOG_OUT_RANGE;

				analogr2Index[w_cnt][ANALOG_X] = ANALOG_OUT_RANGE;
				analogr2Index[w_cnt][ANALOG_Y] = ANALOG_OUT_RANGE;

				analogrflag = false;
				analogr2flag = false;

			}
		}

	       for ( w_cnt=0; w_cnt < dpadIndex.length; w_cnt++ ) {

				if (dpadIndex[w_cnt] >= DPAD_CENTER) {
					Log.d("handleOnScreenGamepadUp DPAD_CENTER");
					switchDpadImage(dpadIndex[w_cnt], RELEASE);

					Bundle data2 = new Bundle();
					sendvalue = new int[] { DPAD_CENTER, 0 };
					data2.putIntArray("sendValue", sendvalue);
					Message msg2 = mhandler.obtainMessage(MESSAGE_TYPE_DPAD);
					msg2.setData(data2);
					mhandler.sendMessage(msg2);
					dpadIndex[w_cnt] = DPAD_OUT_RANGE;
				}
	        }

	        // Held buttons go through the same DOUBLE_DEFINE latch as a normal release and the
	        // DUMMY code sends nothing; here the slot is cleared in every case.
	        for ( w_cnt=0; w_cnt < gameButtonIndex.length; w_cnt++ ) {

				if (gameButtonIndex[w_cnt] >= 0) {
					Log.d("handleOnScreenGamepadUp gameButtonIndex");

					switchGamebuttonImage(gameButtonIndex[w_cnt], RELEASE);

					Bundle data2 = new Bundle();
					sendvalue = new int[] { gameButtons[gameButtonIndex[w_cnt]].getValue(), 0 };
					if ( sendvalue[0] != RemoteControllerSendValueConstant.DUMMY )
					{
						if ( (sendvalue[0] & RemoteControllerSendValueConstant.UPPER32_MASK) == RemoteControllerSendValueConstant.DOUBLE_DEFINE)
						{
							if (Double_Flag != true ) {
								switchGamebuttonImage(gameButtonIndex[w_cnt], TAP);
								Double_Flag = true;
							} else {
								Double_Flag = false;
								data2.putIntArray("sendValue", sendvalue);
								Message msg2 = mhandler.obtainMessage(MESSAGE_TYPE_KEY);
								msg2.setData(data2);
								mhandler.sendMessage(msg2);


							}
						} else {
							data2.putIntArray("sendValue", sendvalue);
							Message msg2 = mhandler.obtainMessage(MESSAGE_TYPE_KEY);
							msg2.setData(data2);
							mhandler.sendMessage(msg2);
						}
					}
					gameButtonIndex[w_cnt] = GAMEBUTTON_OUT_RANGE;
				}
	        }

			// The L stick is released last, after any LT held by a MOVE-mode L press, with the
			// same 100 ms gap as the R case.
			for ( w_cnt=0; w_cnt < analoglIndex.length; w_cnt++ ) {
				if ( analoglIndex[w_cnt][ANALOG_X] != ANALOG_OUT_RANGE
					|| analoglIndex[w_cnt][ANALOG_Y] != ANALOG_OUT_RANGE ) {

				if (AnalogLAreaDoubleSendFlag) {
					data = new Bundle();
					sendvalue = new int[] { RemoteControllerSendValueConstant.LT_BUTTON, 0 };
					data.putIntArray("sendValue", sendvalue);
					msg = mhandler.obtainMessage(MESSAGE_TYPE_KEY);
					msg.setData(data);
					mhandler.sendMessage(msg);

					AnalogLAreaDoubleSendFlag = false;

					try {
						Thread.sleep(100);
					} catch (InterruptedException e) {
					}
				}

			    data = new Bundle();
			    sendvalue = new int[] { 0, 0 };

			    data.putIntArray("sendValue", sendvalue);
			    msg = mhandler.obtainMessage(MESSAGE_TYPE_ANALOGL);
			    msg.setData(data);
			    mhandler.sendMessage(msg);

				analoglflag = false;
				analoglIndex[w_cnt][ANALOG_X] = ANALOG_OUT_RANGE;
				analoglIndex[w_cnt][ANALOG_Y] = ANALOG_OUT_RANGE;
			}
		}

	}


	/**
	 * Works on squared distance from the measured centre: beyond the radius is DPAD_OUT_RANGE,
	 * inside the dead zone DPAD_CENTER, otherwise one of four 90° sectors in hundredths of a
	 * degree (0 up, 9000 right, 18000 down, 27000 left). Screen y grows downward, so a negative y
	 * means up.
	 */
	private int getDpadValue(int x, int y) {
		x -= dpadCenterX;
		y -= dpadCenterY;

		int radius = x * x + y * y;

		int value;

		if ( radius > mHalfSizePow2 )
		{
			value = DPAD_OUT_RANGE;
		}
		else if ( radius < mDeadzone )
		{
			value = DPAD_CENTER;
		}
		else if ( x > 0 )
		{
			// Example: offset (10, -30) gives atan(-3), about -1.25 rad, at or below -π/4, so 0
			// (up).
			double rad = (double)y / x;
			rad = Math.atan( rad );
			if ( rad <= -Math.PI / 4 )
			{//上
				value = 0;
			}
			else if ( rad <= Math.PI / 4 )
			{//右
				value = 9000;
			}
			else
			{//下
				value = 18000;
			}
		}
		else if ( x < 0 )
		{
			// atan(y/x) only spans -π/2 to π/2, so this branch maps the same angles to the
			// opposite directions. Example: offset (-10, -30) gives atan(3), about 1.25 rad, above
			// π/4, so 0 (up).
			double rad = (double)y / x;
			rad = Math.atan( rad );
			if ( rad <= -Math.PI / 4 )
			{//下
				value = 18000;
			}
			else if ( rad <= Math.PI / 4 )
			{//左
				value = 27000;
			}
			else
			{//上
				value = 0;
			}
		}
		else
		{//x=0
			// x = 0 is split out because y/x would divide by zero; y > 0 is down on screen.
			if ( y > 0 )
			{//下
				value = 18000;
			}
			else
			{//上
				value = 0;
			}
		}

		return value;
	}

	/**
	 * Classifies a touch against the three stick areas (L, R, R2). The result has two forms. For a
	 * direction, it is the direction code 0..7 (the RESOURCEID_ANALOG_* order) ORed with the area
	 * bits still set in analog_flag. For the dead zone of an area, it is a negative *_CENTER
	 * constant ORed with that area's bit. ANALOG_OUT_RANGE means the touch is in no area.
	 */
	private int getAnalogValue(int x, int y) {

		// Offsets from each area's current origin; the dead-zone tests below use all three,
		// whether or not the point lies inside that area.
		int posLeftX = x - analoglCentFX;
		int posLeftY = y - analoglCentFY;
		int posRightX = x - analogrCentFX;
		int posRightY = y - analogrCentFY;
		int posRight2X = x - analogr2CentFX;
		int posRight2Y = y - analogr2CentFY;

		int value;
		int posX = 0;
		int posY = 0;
		int exit_flag = 0;
		int radiusl = posLeftX * posLeftX + posLeftY * posLeftY;
		int radiusr = posRightX * posRightX + posRightY * posRightY;
		int radiusr2 = posRight2X * posRight2X + posRight2Y * posRight2Y;
		// Each bounds test below clears the bit of an area the touch lies outside, so only the
		// areas that contain the point stay set.
		int analog_flag = RESOURCEID_ANALOGL | RESOURCEID_ANALOGR | RESOURCEID_ANALOGR2;

		if ((x < analoglStartX || analoglEndX < x) || (y < analoglStartY || analoglEndY < y))
		{
			exit_flag |= 1;
			analog_flag ^= RESOURCEID_ANALOGL;
		}
		if ((x < analogrStartX || analogrEndX < x) || (y < analogrStartY || analogrEndY < y))
		{
			exit_flag |= 2;
			analog_flag ^= RESOURCEID_ANALOGR;
		}
		if ((x < analogr2StartX || analogr2EndX < x) || (y < analogr2StartY || analogr2EndY < y))
		{
			exit_flag |= 4;
			analog_flag ^= RESOURCEID_ANALOGR2;
		}

			// どのエリアにも入っていない
			if ( exit_flag >= 7 )
			{
				value = ANALOG_OUT_RANGE;
			}
		else
		{
			// posX and posY are picked only when exactly one area bit is left. If the rectangles
			// overlap, analog_flag matches none of these and the direction is worked out from
			// (0,0).
			if (analog_flag == RESOURCEID_ANALOGL)
			{
				posX = posLeftX;
				posY = posLeftY;
			}
			if (analog_flag == RESOURCEID_ANALOGR)
			{
				posX = posRightX;
				posY = posRightY;
			}
			if (analog_flag == RESOURCEID_ANALOGR2)
			{
				posX = posRight2X;
				posY = posRight2Y;
			}

			// Dead zones are tested L, R, R2 in that order, before any direction.
			if (radiusl < analoglmDeadzone)
			{
				value = ANALOGL_CENTER | RESOURCEID_ANALOGL;
			}
			else if (radiusr < analogrmDeadzone )
			{//中央
				value = ANALOGR_CENTER | RESOURCEID_ANALOGR;
			}
			else if (radiusr2 < analogr2mDeadzone )
			{//中央
				value = ANALOGR_CENTER | RESOURCEID_ANALOGR2;
			}
			else if ( posX > 0 )
			{
				// Eight 45° sectors centred on the axes, bounded at ±π/8 and ±3π/8. Example: posX
				// 30, posY -20 gives atan(-0.67), about -0.59 rad, between -3π/8 (-1.18) and -π/8
				// (-0.39), so code 4 (right-up) ORed with the area bit.
				double rad = (double)posY / posX;
				rad = Math.atan( rad );
				if ( rad <= -3 * Math.PI / 8 )
				{//上
					value = 0|analog_flag;
				}
				else if ( rad <= -1 * Math.PI / 8 )
				{//右上
					value = 4|analog_flag;
				}
				else if ( rad <= 1 * Math.PI  / 8 )
				{//右
					value = 2|analog_flag;
				}
				else if ( rad <= 3 * Math.PI  / 8 )
				{//右下
					value = 5|analog_flag;
				}
				else
				{//下
					value = 1|analog_flag;
				}
			}
			else if ( posX < 0 )
			{
				double rad = (double)posY / posX;
				rad = Math.atan( rad );
				if ( rad <= -3 * Math.PI / 8 )
				{//下
					value = 1|analog_flag;
				}
				else if ( rad <= -1 * Math.PI / 8 )
				{//左下
					value = 7|analog_flag;
				}
				else if ( rad <= 1 * Math.PI / 8 )
				{//左
					value = 3|analog_flag;
				}
				else if ( rad <= 3 * Math.PI / 8 )
				{//左上
					value = 6|analog_flag;
				}
				else
				{//上
					value = 0|analog_flag;
				}
			}
			else
			{//x=0
				if ( posY > 0 )
				{//下
					value = 1|analog_flag;
				}
				else
				{//上
					value = 0|analog_flag;
				}
			}
		}

		return value;
	}

	/**
	 * Returns the first button in table order whose inclusive rectangle holds the point, or -1;
	 * the rectangles come from the last WindowFocusChanged.
	 */
	private int getGamebuttonIndex(int x,int y) {
		int i;
		for ( i = 0; i < buttonTable_length; i++ )
		{
			if ( gameButtons[i].inArea(x, y) )
			{
				return i;
			}
		}
		return -1;
	}

	/**
	 * Re-enables all four arrows, then on TAP disables the arrow or arrow pair for the direction,
	 * a disabled arrow being the pressed look. DPAD_CENTER matches no case, so a press in the dead
	 * zone shows every arrow released.
	 */
	private void switchDpadImage(int value, boolean tap) {


		for ( int resId: dpadResourceId ) {
			ImageView iv = (ImageView) customLayout.findViewById(resId);
			if (iv != null && iv.isEnabled() == false) {
				iv.setEnabled(true);
			}
		}

		// Without TAP only the re-enable above runs, which is the release.
		if ( tap == TAP )
		{
			switch ( value )
			{
			case 0:
				{
					ImageView iv = (ImageView) customLayout.findViewById(dpadResourceId[RESOURCEID_DPAD_UP]);
					iv.setEnabled(false);
				}
				break;
			case 4500:
				{
					ImageView iv = (ImageView) customLayout.findViewById(dpadResourceId[RESOURCEID_DPAD_UP]);
					iv.setEnabled(false);
					iv = (ImageView) customLayout.findViewById(dpadResourceId[RESOURCEID_DPAD_RIGHT]);
					iv.setEnabled(false);
				}
				break;
			case 9000:
				{
					ImageView iv = (ImageView) customLayout.findViewById(dpadResourceId[RESOURCEID_DPAD_RIGHT]);
					iv.setEnabled(false);
				}
				break;
			case 13500:
				{
					ImageView iv = (ImageView) customLayout.findViewById(dpadResourceId[RESOURCEID_DPAD_RIGHT]);
					iv.setEnabled(false);
					iv = (ImageView) customLayout.findViewById(dpadResourceId[RESOURCEID_DPAD_DOWN]);
					iv.setEnabled(false);
				}
				break;
			case 18000:
				{
					ImageView iv = (ImageView) customLayout.findViewById(dpadResourceId[RESOURCEID_DPAD_DOWN]);
					iv.setEnabled(false);
				}
				break;
			case 22500:
				{
					ImageView iv = (ImageView) customLayout.findViewById(dpadResourceId[RESOURCEID_DPAD_LEFT]);
					iv.setEnabled(false);
					iv = (ImageView) customLayout.findViewById(dpadResourceId[RESOURCEID_DPAD_DOWN]);
					iv.setEnabled(false);
				}
				break;
			case 27000:
				{
					ImageView iv = (ImageView) customLayout.findViewById(dpadResourceId[RESOURCEID_DPAD_LEFT]);
					iv.setEnabled(false);
				}
				break;
			case 31500:
				{
					ImageView iv = (ImageView) customLayout.findViewById(dpadResourceId[RESOURCEID_DPAD_LEFT]);
					iv.setEnabled(false);
					iv = (ImageView) customLayout.findViewById(dpadResourceId[RESOURCEID_DPAD_UP]);
					iv.setEnabled(false);
				}
				break;
			}
		}
	}

	/**
	 * Last direction code drawn for the R and L arrows, so repeated moves in one direction skip
	 * redrawing; -1 after a release forces the next press to redraw.
	 */
	private int lastActiveR = -1;
	private int lastActiveL = -1;

	/**
	 * Takes a value from getAnalogValue: the low byte is the direction and bits 0x100 and 0x200
	 * pick the L or R arrow set. Centre values have a low byte above 7, so they re-enable the
	 * arrows without disabling any, and values carrying only the R2 bit change no image.
	 */
	private void switchAnalogImage(int value, boolean tap) {

			int analog = value & 0xFF;

			if ( tap == TAP )
			{

				if ((value & RESOURCEID_ANALOGR) != 0 && analog <= RESOURCEID_ANALOG_LEFT_DOWN)
				{
					if ( analog == lastActiveR )
					{
						// 既にアクティブ化している
						Log.d("it is same as before R");
						return ;
					}
					lastActiveR = analog;
				}
				if ((value & RESOURCEID_ANALOGL) != 0 && analog <= RESOURCEID_ANALOG_LEFT_DOWN)
				{
					if ( analog == lastActiveL )
					{
						// 既にアクティブ化している
						Log.d("it is same as before L");
						return ;
					}
					lastActiveL = analog;
				}
			}
			else
			{
				lastActiveR = -1;
				lastActiveL = -1;
			}

			// Every arrow of each flagged area is re-enabled before the pressed one is disabled,
			// so one arrow per stick looks pressed.
			if ((value & RESOURCEID_ANALOGR) != 0)
			{
				for ( int resId: analogrResourceId ) {
					ImageView iv = (ImageView) customLayout.findViewById(resId);
					if (iv != null) {
						iv.setEnabled(true);
					}
				}
			}

			if ((value & RESOURCEID_ANALOGL) != 0)
			{
				for ( int resId: analoglResourceId ) {
					ImageView iv = (ImageView) customLayout.findViewById(resId);
					if (iv != null) {
						iv.setEnabled(true);
					}
				}
			}

			if ( tap == TAP )
			{
				switch ( analog )
				{
				case 0:
					{
						if ((value & RESOURCEID_ANALOGR) != 0)
						{
							ImageView iv = (ImageView) customLayout.findViewById(analogrResourceId[RESOURCEID_ANALOG_UP]);
							iv.setEnabled(false);
						}
						if ((value & RESOURCEID_ANALOGL) != 0)
						{
							ImageView iv = (ImageView) customLayout.findViewById(analoglResourceId[RESOURCEID_ANALOG_UP]);
							iv.setEnabled(false);
						}
					}
					break;
				case 1:
				{
					if ((value & RESOURCEID_ANALOGR) != 0)
					{
						ImageView iv = (ImageView) customLayout.findViewById(analogrResourceId[RESOURCEID_ANALOG_DOWN]);
						iv.setEnabled(false);
					}
					if ((value & RESOURCEID_ANALOGL) != 0)
					{
						ImageView iv = (ImageView) customLayout.findViewById(analoglResourceId[RESOURCEID_ANALOG_DOWN]);
						iv.setEnabled(false);
					}
				}
				break;
				case 2:
				{
					if ((value & RESOURCEID_ANALOGR) != 0)
					{
						ImageView iv = (ImageView) customLayout.findViewById(analogrResourceId[RESOURCEID_ANALOG_RIGHT]);
						iv.setEnabled(false);
					}
					if ((value & RESOURCEID_ANALOGL) != 0)
					{
						ImageView iv = (ImageView) customLayout.findViewById(analoglResourceId[RESOURCEID_ANALOG_RIGHT]);
						iv.setEnabled(false);
					}
				}
				break;
				case 3:
				{
					if ((value & RESOURCEID_ANALOGR) != 0)
					{
						ImageView iv = (ImageView) customLayout.findViewById(analogrResourceId[RESOURCEID_ANALOG_LEFT]);
						iv.setEnabled(false);
					}
					if ((value & RESOURCEID_ANALOGL) != 0)
					{
						ImageView iv = (ImageView) customLayout.findViewById(analoglResourceId[RESOURCEID_ANALOG_LEFT]);
						iv.setEnabled(false);
					}
				}
				break;
				case 4:
				{
					if ((value & RESOURCEID_ANALOGR) != 0)
					{
						ImageView iv = (ImageView) customLayout.findViewById(analogrResourceId[RESOURCEID_ANALOG_RIGHT_UP]);
						iv.setEnabled(false);
					}
					if ((value & RESOURCEID_ANALOGL) != 0)
					{
						ImageView iv = (ImageView) customLayout.findViewById(analoglResourceId[RESOURCEID_ANALOG_RIGHT_UP]);
						iv.setEnabled(false);
					}
				}
				break;
				case 5:
				{
					if ((value & RESOURCEID_ANALOGR) != 0)
					{
						ImageView iv = (ImageView) customLayout.findViewById(analogrResourceId[RESOURCEID_ANALOG_RIGHT_DOWN]);
						iv.setEnabled(false);
					}
					if ((value & RESOURCEID_ANALOGL) != 0)
					{
						ImageView iv = (ImageView) customLayout.findViewById(analoglResourceId[RESOURCEID_ANALOG_RIGHT_DOWN]);
						iv.setEnabled(false);
					}
				}
				break;
				case 6:
				{
					if ((value & RESOURCEID_ANALOGR) != 0)
					{
						ImageView iv = (ImageView) customLayout.findViewById(analogrResourceId[RESOURCEID_ANALOG_LEFT_UP]);
						iv.setEnabled(false);
					}
					if ((value & RESOURCEID_ANALOGL) != 0)
					{
						ImageView iv = (ImageView) customLayout.findViewById(analoglResourceId[RESOURCEID_ANALOG_LEFT_UP]);
						iv.setEnabled(false);
					}
				}
				break;
				case 7:
				{
					if ((value & RESOURCEID_ANALOGR) != 0)
					{
						ImageView iv = (ImageView) customLayout.findViewById(analogrResourceId[RESOURCEID_ANALOG_LEFT_DOWN]);
						iv.setEnabled(false);
					}
					if ((value & RESOURCEID_ANALOGL) != 0)
					{
						ImageView iv = (ImageView) customLayout.findViewById(analoglResourceId[RESOURCEID_ANALOG_LEFT_DOWN]);
						iv.setEnabled(false);
					}
				}
				break;
				}
			}
	}

	/**
	 * TAP is false, so a pressed button's view is disabled and a released one enabled. The index
	 * must be a live gameButtons entry; the R double tap uses index 10, which needs a layout with
	 * at least 11 buttons.
	 */
	private void switchGamebuttonImage(int bindex, boolean tap) {
		int resId = gameButtons[bindex].getResourceId();
		ImageView iv = (ImageView) customLayout.findViewById(resId);
		iv.setEnabled(tap);
	}

	/**
	 * True after an odd number of pause presses since the last BACK_BUTTON press.
	 */
	public boolean isSendStatus() {
		return m_send_pause;
	}

	/**
	 * Polls every 10 ms. Once lastTouchMilliSeconds is more than startFadeOutIdolMilliSeconds old
	 * it fades the whole gamepad view to alpha 0 over 1000 ms and holds it there; a queued fade-in
	 * snaps it back in 0 ms. Animations run on the UI thread through runOnUiThread, and the flags
	 * are volatile so the touch side sees them.
	 */
	private class GamepadFadeoutThread extends Thread {
		private long currentMilliSeconds = System.currentTimeMillis();
		private volatile boolean halted = false;
		private volatile boolean fadeouted = false;
		/**
		 * Set by fadein from the touch side and consumed by this thread, so the restore is always
		 * started on the UI thread.
		 */
		private volatile boolean fadeinQueued = false;

		/**
		 * Resetting the shared touch time makes each new thread wait a full idle period before
		 * fading.
		 */
		private GamepadFadeoutThread() {
			lastTouchMilliSeconds = System.currentTimeMillis();
		}

		private void halt() {
			Log.d(TAG, "Fadeout Halt");
			halted = true;
		}

		private boolean isFadeouted() {
			Log.d(TAG, "Fadeout isFadeouted");
			return fadeouted;
		}

		private void fadein() {
			Log.d(TAG, "Fadeout fadein");
			fadeinQueued = true;
		}

		@Override
		public void run() {
			Log.d(TAG, "Fadeout Start");

			while (!halted) {

				if (!fadeouted) {
					currentMilliSeconds = System.currentTimeMillis();
					if (currentMilliSeconds - lastTouchMilliSeconds > startFadeOutIdolMilliSeconds) {

						// Set before posting so the next poll does not post a second fade-out; the
						// fade-in runnable clears it on the UI thread, so isFadeouted stays true
						// until the pad is actually restored.
						fadeouted = true;
						mActivity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								// フェードアウト処理
								AlphaAnimation fadeoutAnimation = new AlphaAnimation(1, 0);
								fadeoutAnimation.setDuration(1000);
								fadeoutAnimation.setInterpolator(new AccelerateInterpolator());
								fadeoutAnimation.setFillAfter(true);
								fadeoutAnimation.setFillEnabled(true);
								gamepadView.startAnimation(fadeoutAnimation);
							}
						});
					}
				}

				// Checked on every pass, faded or not, so a fade-in queued during the 1000 ms
				// fade-out still snaps the pad back.
				if (fadeinQueued) {
					fadeinQueued = false;
					mActivity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							AlphaAnimation fadeinAnimation = new AlphaAnimation(0, 1);
							fadeinAnimation.setDuration(0);
							fadeinAnimation.setInterpolator(new AccelerateInterpolator());
							fadeinAnimation.setFillAfter(true);
							fadeinAnimation.setFillEnabled(true);
							gamepadView.startAnimation(fadeinAnimation);
							fadeouted = false;
						}
					});
				}

				try {
					sleep(10);
				} catch (InterruptedException e) {
					Log.stackTrace(e);
				}
			}
			Log.d(TAG, "Fadeout Exit");
		}
	}

	/**
	 * Same loop as GamepadFadeoutThread but with its own timestamp and 10 s limit, and it dims
	 * gameButtons 6 to 9 to alpha 0.1 instead of hiding the whole pad, so they stay faintly
	 * visible.
	 */
	private class GamepadFadeoutUnusualThread extends Thread {
		private long currentMilliSeconds = System.currentTimeMillis();
		private volatile boolean halted = false;
		private volatile boolean fadeouted = false;
		private volatile boolean fadeinQueued = false;

		public GamepadFadeoutUnusualThread() {
			lastTouchUnusualMilliSeconds = System.currentTimeMillis();
		}

		public void halt() {
			Log.d(TAG, "Fadeout Halt");
			halted = true;
		}

		public boolean isFadeouted() {
			Log.d(TAG, "Fadeout isFadeouted");
			return fadeouted;
		}

		public void fadein() {
			Log.d(TAG, "Fadeout fadein");
			fadeinQueued = true;
		}

		@Override
		public void run() {
			Log.d(TAG, "Fadeout Start");

			while (!halted) {

				if (!fadeouted) {
					currentMilliSeconds = System.currentTimeMillis();
					if (currentMilliSeconds - lastTouchUnusualMilliSeconds > startFadeOutUnusualIdolMilliSeconds) {

						fadeouted = true;
						mActivity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								// フェードアウト処理
								AlphaAnimation fadeoutAnimation = new AlphaAnimation(1, 0.1f);
								fadeoutAnimation.setDuration(1000);
								fadeoutAnimation.setInterpolator(new AccelerateInterpolator());
								fadeoutAnimation.setFillAfter(true);
								fadeoutAnimation.setFillEnabled(true);
								// Slots 6 to 9 are whatever views the current layout put there;
								// with buttonTable they are the ll, rr, start and back views.
								int resId_r = gameButtons[6].getResourceId();
								ImageView iv_r = (ImageView) customLayout.findViewById(resId_r);
								if (iv_r != null) {
									iv_r.startAnimation(fadeoutAnimation);
								}

								int resId_l = gameButtons[7].getResourceId();
								ImageView iv_l = (ImageView) customLayout.findViewById(resId_l);
								if (iv_l != null) {
									iv_l.startAnimation(fadeoutAnimation);
								}

								int resId_start = gameButtons[8].getResourceId();
								ImageView iv_start = (ImageView) customLayout.findViewById(resId_start);
								if (iv_start != null) {
									iv_start.startAnimation(fadeoutAnimation);
								}

								int resId_back = gameButtons[9].getResourceId();
								ImageView iv_back = (ImageView) customLayout.findViewById(resId_back);
								if (iv_back != null) {
									iv_back.startAnimation(fadeoutAnimation);
								}
							}
						});
					}
				}

				if (fadeinQueued) {
					fadeinQueued = false;
					mActivity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							AlphaAnimation fadeinAnimation = new AlphaAnimation(0.1f, 1);
							fadeinAnimation.setDuration(0);
							fadeinAnimation.setInterpolator(new AccelerateInterpolator());
							fadeinAnimation.setFillAfter(true);
							fadeinAnimation.setFillEnabled(true);

							int resId_r = gameButtons[6].getResourceId();
							ImageView iv_r = (ImageView) customLayout.findViewById(resId_r);
							if (iv_r != null) {
								iv_r.startAnimation(fadeinAnimation);
							}

							int resId_l = gameButtons[7].getResourceId();
							ImageView iv_l = (ImageView) customLayout.findViewById(resId_l);
							if (iv_l != null) {
								iv_l.startAnimation(fadeinAnimation);
							}

							int resId_start = gameButtons[8].getResourceId();
							ImageView iv_start = (ImageView) customLayout.findViewById(resId_start);
							if (iv_start != null) {
								iv_start.startAnimation(fadeinAnimation);
							}

							int resId_back = gameButtons[9].getResourceId();
							ImageView iv_back = (ImageView) customLayout.findViewById(resId_back);
							if (iv_back != null) {
								iv_back.startAnimation(fadeinAnimation);
							}

							fadeouted = false;
						}
					});
				}

				try {
					sleep(10);
				} catch (InterruptedException e) {
					Log.stackTrace(e);
				}
			}
			Log.d(TAG, "Fadeout Exit");
		}
	}

	/**
	 * Polls every 100 ms and, 2000 ms after the last open, posts MESSAGE_TYPE_CLOSEMENU once.
	 * Example: an open at time 0 gives the close message at the first poll after 2000 ms, so by
	 * about 2100 ms.
	 */
	private class MenuFadeoutThread extends Thread {
		private long currentMilliSeconds = System.currentTimeMillis();
		private volatile boolean halted = false;
		private volatile boolean fadeouted = false;

		public MenuFadeoutThread() {
			lasttouchMenuMilliSeconds = System.currentTimeMillis();
		}

		public void halt() {
			Log.d(TAG, "Menu Fadeout Halt");
			halted = true;
		}

		/**
		 * Runs on the caller's thread: it resets the timer, re-arms the close, then opens the
		 * activity's options menu.
		 */
		public void open() {
			lasttouchMenuMilliSeconds = System.currentTimeMillis();
			fadeouted = false;

			mActivity.openOptionsMenu();
		}

		@Override
		public void run() {
			Log.d(TAG, "Menu Fadeout Start");

			while (!halted) {

				if (!fadeouted) {
					currentMilliSeconds = System.currentTimeMillis();
					// fadeouted guards the close so it is posted once per open; the thread keeps
					// polling until halted.
					if (currentMilliSeconds - lasttouchMenuMilliSeconds > startMenuFadeOutIdolMilliSeconds) {
						fadeouted = true;
						Message msg = mhandler.obtainMessage(MESSAGE_TYPE_CLOSEMENU);
						mhandler.sendMessage(msg);
					}
				}

				try {
					sleep(100);
				} catch (InterruptedException e) {
					Log.stackTrace(e);
				}
			}
			Log.d(TAG, "Menu Fadeout Exit");
		}
	}

	/**
	 * Called on d-pad and button presses only; the device vibrator is checked for null and the
	 * preference flag decides whether it buzzes for VIBRATION_TIME ms.
	 */
	public void vibration() {
		Vibrator vibrator = (Vibrator) mActivity.getSystemService(Context.VIBRATOR_SERVICE);
		if (vibrator != null) {
			if (vibrationEnabled) {
				vibrator.vibrate(VIBRATION_TIME);
			}
		}
	}

	// キーの押下と解放を続けて送信する
	private void sendKeyWithOnePushButton(int sendValue) {
		Bundle data = new Bundle();
		int[] sendvalue = { sendValue, 1 };
		data.putIntArray("sendValue", sendvalue);
		Message msg = mhandler.obtainMessage(MESSAGE_TYPE_KEY);
		msg.setData(data);
		mhandler.sendMessage(msg);

		// The sleep blocks the calling thread, so the up message is posted at least 100 ms after
		// the down.
		try {
			Thread.sleep(100);
		} catch (InterruptedException ex) {
		}

		data = new Bundle();
		sendvalue = new int[] { sendValue, 0 };
		data.putIntArray("sendValue", sendvalue);
		msg = mhandler.obtainMessage(MESSAGE_TYPE_KEY);
		msg.setData(data);
		mhandler.sendMessage(msg);
	}

	/**
	 * Pairs a view id with the code it sends and caches the view's screen rectangle for hit tests.
	 */
	private class GameButton {
		private final int resourceId;
    	private final int sendValue;

    	private int btnXaxisTop;
    	private int btnXaxisBottom;
    	private int btnYaxisTop;
    	private int btnYaxisBottom;

    	private GameButton(int id, int value) {
			resourceId = id;
			sendValue = value;
		}

		/**
		 * Keeps the old rectangle, all zeros for a new button, when the view is missing. A top at
		 * or above yOffset is moved to 0 and the bottom computed from that, so the rectangle keeps
		 * the view's height but starts at the screen top.
		 */
		private void setButtonSize() {
			int locide[] = new int[2];
			ImageView iv = (ImageView) customLayout.findViewById(resourceId);
			if ( iv != null )
			{
				iv.getLocationOnScreen(locide);

				btnXaxisTop = locide[0];
				btnYaxisTop = locide[1];

				if ( btnYaxisTop <= yOffset) {
					btnYaxisTop = 0;
				}

				btnXaxisBottom = btnXaxisTop + iv.getWidth();
				btnYaxisBottom = btnYaxisTop + iv.getHeight();
			}



		}

		/**
		 * All four edges are inclusive, so a point on a shared edge of two buttons goes to the one
		 * earlier in the table.
		 */
		private boolean inArea(int x, int y) {

			boolean touched = false;

			if ( x >= btnXaxisTop
				&& x <= btnXaxisBottom
				&& y >= btnYaxisTop
				&& y <= btnYaxisBottom ) {
				touched = true;
			}
			return touched;

		}

		private int getResourceId() {
			return resourceId;
		}
		private int getValue() {
			return sendValue;
		}
    }

}
