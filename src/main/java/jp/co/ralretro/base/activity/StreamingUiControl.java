/*
 * Turns multi-touch input on an on-screen gamepad overlay into press, release and stick messages
 * posted to a Handler, each carrying an int array under the key "sendValue". A layout is set up in
 * three steps: a ViewInit variant lists resource names, onActivityCreated resolves them with
 * getIdentifier, and the matching GamePadInit variant reads the resulting ids back in the same
 * order. WindowFocusChanged then measures each control's window position to get centres, dead
 * zones and hit rectangles. onTouchEvent routes each pointer's down, move and up through hit tests
 * for the menu button, d-pad, analog sticks and game buttons, keeping per-pointer state so a
 * release undoes the right press. Polling threads read the touch timestamps to fade the pad or dim
 * four buttons when idle and to ask the handler to close the menu.
 */
package jp.co.ralretro.base.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.widget.Button;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceManager;

import jp.co.zaldarix.game.activity.RemoteControllerSendValueConstant;
import jp.co.zaldarix.game.ff13_2.R;
import jp.gcluster.util.Log;

/**
 * Fragment whose host must be a StreamingModeActivity, because onAttach casts its context to that
 * type. Every view lookup and message goes through the layout, pad view and Handler passed to
 * StreamingUiControlInit, so that call has to come before WindowFocusChanged or the first touch.
 */
public class StreamingUiControl extends Fragment {


    private final String TAG = "Gamepad UI";

    /**
     * When this preference is true, the whole-pad fade thread runs. When it is false, the thread
     * that dims four buttons runs instead, so at most one of the two idle effects is active.
     */
    private final String PREFERENCE_KEY_FADEOUT_GAMEPAD = "streaming_gamepad_fadeout_checkbox_key";

    /**
     * Pointer ids index the per-pointer arrays below directly. The down, move and up handlers
     * return early for any id of 12 or more, so such a finger presses nothing.
     */
    private final int MAX_POINTERS = 12;

    /**
     * Per pointer id, the d-pad value last pressed (0, 9000, 18000 or 27000), or DPAD_CENTER while
     * the finger stays on the d-pad with no direction, or DPAD_OUT_RANGE when the finger is not on
     * the d-pad.
     */
    private int[] dpadIndex = new int[MAX_POINTERS];
    /**
     * Per pointer id, the index into gameButtons that the finger holds, or GAMEBUTTON_OUT_RANGE.
     * Up and move read it to release or swap the right button.
     */
    private int[] gameButtonIndex = new int[MAX_POINTERS];
    /**
     * Per pointer id, the last X and Y value sent for each stick. An X of ANALOG_OUT_RANGE means
     * that pointer is not driving the stick. The move path compares against these values so an
     * unchanged value is not sent twice.
     */
    private int[][] analoglIndex = new int[MAX_POINTERS][2];
    private int[][] analogrIndex = new int[MAX_POINTERS][2];
    private int[][] analogr2Index = new int[MAX_POINTERS][2];

    /**
     * Column indexes into the two-element rows above and into every stick message payload.
     */
    private final int ANALOG_X = 0;
    private final int ANALOG_Y = 1;

    private ViewGroup customLayout;
    private View gamepadView;
    private Handler mhandler;
    private StreamingModeActivity mActivity;
    private GamepadFadeoutThread gamepadFadeoutThread;
    private GamepadFadeoutUnusualThread gamepadFadeoutUnusualThread;

    private MenuFadeoutThread menuFadeoutThread;


    /**
     * Measured centre of the d-pad background in window coordinates. The Y value also serves as a
     * flag for WindowFocusChanged: 0 means "measure", and a GamePadInit variant sets 1 to skip the
     * d-pad.
     */
    private int dpadCenterX = 0;
    private int dpadCenterY = 0;
    /**
     * mHalfSizePow2 is the squared half-height of the d-pad, and mDeadzone is 1/32 of that. For a
     * 200 px pad this gives 10000 and 312, so the centre zone has a radius of about 17.7 px.
     */
    private int mHalfSizePow2 = 0;
    private int mDeadzone = 0;
    /**
     * Both markers are negative and every direction value is zero or more, so the test "value >=
     * DPAD_CENTER" means the finger is on the d-pad, centre included.
     */
    private final int DPAD_OUT_RANGE = -2;
    private final int DPAD_CENTER = -1;
    private final int GAMEBUTTON_OUT_RANGE = -1;

    /**
     * In NORMAL mode, stick offsets are measured from the fixed centre and the direction images
     * are switched. In MOVE mode, set by ViewInit5 and ViewInit6, each touch-down becomes the new
     * origin and no direction images are drawn.
     */
    private final int ANALOGMODE_NORMAL = 0;
    private final int ANALOGMODE_MOVE = 1;
    private final int ANALOGMODE_DOUBLE = 2;
    private  int analogModeType = ANALOGMODE_NORMAL;

    /**
     * Left stick state. CentF is the origin that offsets are taken from: the measured centre, or
     * the latest touch-down point in MOVE mode. Center, Start and End come from measurement, with
     * Start/End forming the hit rectangle. START_PADDING is half of (centre minus start), which
     * makes the divisor in the value formula about a quarter of the width. The flag is true while
     * a pointer drives the stick.
     */
    private int analoglCentFX = 0;
    private int analoglCentFY = 0;
    private int analoglCenterX = 0;
    private int analoglCenterY = 0;
    private int analoglStartX = 0;
    private int analoglStartY = 0;
    private int analoglEndX = 0;
    private int analoglEndY = 0;
    private int analoglmHalfSizePow2 = 0;
    private int analoglmDeadzone = 0;
    private int START_PADDINGLX = 0;
    private int START_PADDINGLY = 0;
    private boolean analoglflag = false;

    /**
     * Right stick state, laid out the same way as the left one and measured from analog table
     * entry 0.
     */
    private int analogrCentFX = 0;
    private int analogrCentFY = 0;
    private int analogrCenterX = 0;
    private int analogrCenterY = 0;
    private int analogrStartX = 0;
    private int analogrStartY = 0;
    private int analogrEndX = 0;
    private int analogrEndY = 0;
    private int analogrmHalfSizePow2 = 0;
    private int analogrmDeadzone = 0;
    private int START_PADDINGRX = 0;
    private int START_PADDINGRY = 0;
    private boolean analogrflag = false;

    /**
     * Second right area state, measured from analog table entry 2. analogr2flag also decides
     * whether getAnalogValue tests this rectangle at all.
     */
    private int analogr2CentFX = 0;
    private int analogr2CentFY = 0;
    private int analogr2CenterX = 0;
    private int analogr2CenterY = 0;
    private int analogr2StartX = 0;
    private int analogr2StartY = 0;
    private int analogr2EndX = 0;
    private int analogr2EndY = 0;
    private int analogr2mHalfSizePow2 = 0;
    private int analogr2mDeadzone = 0;
    private int START_PADDINGR2X = 0;
    private int START_PADDINGR2Y = 0;
    private boolean analogr2flag = false;

    /**
     * Scale for stick values: an offset equal to the divisor gives 65535, and larger offsets give
     * proportionally more.
     */
    private final int ANALOG_MAX_DATA = 0X0000FFFF;
    /**
     * The three markers are the negative ints -3843, -3842 and -3841, so "result >=
     * ANALOGL_CENTER" rejects only ANALOG_OUT_RANGE. The centre codes that getAnalogValue returns
     * also carry a stick bit (for example 0xFFFFF1FE for the left stick), which still sits above
     * the out-of-range value.
     */
    private final int ANALOG_OUT_RANGE = 0XFFFFF0FD;
    private final int ANALOGL_CENTER = 0XFFFFF0FE;
    private final int ANALOGR_CENTER = 0XFFFFF0FF;

    /**
     * lastTouchMilliSeconds is refreshed by every down, move and up handler call and is read by
     * the whole-pad fade thread. The other two timestamps belong to the button-dim thread and the
     * menu thread respectively.
     */
    private long lastTouchMilliSeconds;
    private long lastTouchUnusualMilliSeconds;
    private long lasttouchMenuMilliSeconds;

    /**
     * Time of the previous touch-down on the right stick area. A new touch within
     * AnalogAreaDoubleTouchIdolMilliSeconds (500 ms) of it counts as a double tap.
     */
    private long AnalogRArealastTouchMilliSeconds;
    private long AnalogLArealastTouchMilliSeconds;
    private long AnalogAreaDoubleTouchIdolMilliSeconds = 500L;
    /**
     * True while an RT press (right area) or LT press (left area in MOVE mode) has been sent and
     * its release is still owed. Up and keyDownCanel send that release before zeroing the stick.
     */
    private boolean AnalogLAreaDoubleSendFlag = false;
    private boolean AnalogRAreaDoubleSendFlag = false;
    /**
     * Shared by every button whose value matches DOUBLE_DEFINE. It flips on each lift of any such
     * button, so only every second lift sends a release.
     */
    private boolean Double_Flag = false;

    /**
     * Passed as the image flag. TAP (false) disables a view to show it pressed, and RELEASE (true)
     * enables it again, matching switchGamebuttonImage's setEnabled(RELEASE).
     */
    private final boolean TAP=false;
    private final boolean RELEASE=true;

    /**
     * Resource names for layouts 1 and 2. Position i becomes gameButtons[i] and sends
     * buttonIndex[i] or buttonIndex2[i]. Position 10 is the view that the right-area double tap
     * shows pressed.
     */
    private final String[][] buttonTable = {
            {"gamepad_1_button", "id"},{"gamepad_2_button", "id"},
            {"gamepad_3_button", "id"},{"gamepad_4_button", "id"},
            {"gamepad_l_button", "id"},{"gamepad_r_button", "id"},
            {"gamepad_ll_button", "id"},{"gamepad_rr_button", "id"},
            {"gamepad_start", "id"},   {"gamepad_back", "id"},
            {"gamepad_r_area_rt", "id"}
    };

    /**
     * Button names for layout 3, paired by position with buttonIndex3.
     */
    private final String[][] buttonTable3 = {
            {"gamepad_3_button", "id"},{"gamepad_4_button", "id"},
            {"gamepad_start", "id"},   {"gamepad_back", "id"},
    };
    /**
     * Button names for layout 4, paired by position with buttonIndex4.
     */
    private final String[][] buttonTable4 = {
            {"gamepad_1_button", "id"},{"gamepad_2_button", "id"},
            {"gamepad_3_button", "id"},{"gamepad_4_button", "id"},
            {"gamepad_l_button", "id"},{"gamepad_r_button", "id"},
            {"gamepad_lt_button", "id"},{"gamepad_rt_button", "id"},
            {"gamepad_rr_button", "id"},
            {"gamepad_start", "id"},   {"gamepad_back", "id"},
    };
    /**
     * Button names for layout 5, paired by position with buttonIndex5. Positions 6 to 9 are the
     * buttons that the dim thread fades.
     */
    private final String[][] buttonTable5 = {
            {"gamepad_menu_button", "id"},{"gamepad_back", "id"},
            {"gamepad_start", "id"},{"gamepad_l_button", "id"},        {"gamepad_rr_button", "id"},
            {"gamepad_r_button", "id"},   {"gamepad_1_button", "id"},   {"gamepad_2_button", "id"},   {"gamepad_3_button", "id"},   {"gamepad_4_button", "id"},
            {"gamepad_rt_button", "id"}
    };
    /**
     * Button names for layout 6, paired by position with buttonIndex6.
     */
    private final String[][] buttonTable6 = {
            {"gamepad_menu_button", "id"},{"gamepad_sub_back", "id"},
            {"gamepad_sub_start", "id"},{"gamepad_sub_l_button", "id"},        {"gamepad_sub_r_button", "id"},
            {"gamepad_sub_lt_menu_button", "id"},   {"gamepad_sub_rt_menu_button", "id"},   {"gamepad_sub_1_button", "id"},   {"gamepad_sub_2_button", "id"},   {"gamepad_sub_3_button", "id"},   {"gamepad_sub_4_button", "id"},
    };
    /**
     * Button names for layout 7, paired by position with buttonIndex7.
     */
    private final String[][] buttonTable7 = {
            {"gamepad_3_button", "id"},{"gamepad_4_button", "id"},{"gamepad_l_button", "id"}, {"gamepad_r_button", "id"},{"gamepad_start", "id"},   {"gamepad_back", "id"},
    };
    /**
     * The order here must match RESOURCEID_DPAD_UP..LEFT, which index dpadResourceId.
     */
    private final String[][] dpadTable = {
            {"gamepad_dpad_up", "id"}, {"gamepad_dpad_down", "id"},
            {"gamepad_dpad_right", "id"},{"gamepad_dpad_left", "id"}
    };

    private int analogTable_length=0;
    /**
     * Position 0 is the right area, 1 the left and 2 the second right area, matching ANALOG_RIGHT,
     * ANALOG_LEFT and ANALOG_RIGHT2. WindowFocusChanged measures only the first analogTable_length
     * entries.
     */
    private final String[][] analogTable = {
            {"gamepad_r_area", "id"}, {"gamepad_l_area", "id"}
    };
    private final String[][] analogTable3 = {
            {"gamepad_r_dummy", "id"}, {"gamepad_l_area", "id"}
    };
    private final String[][] analogTable5 = {
            {"gamepad_r_area_bg", "id"}, {"gamepad_l_area", "id"},{"gamepad_r2_area_bg", "id"}
    };

    /**
     * Direction images in the order of RESOURCEID_ANALOG_UP..LEFT_DOWN. That order is the low byte
     * of the codes getAnalogValue returns, so the code indexes these arrays directly.
     */
    private final String[][] analoglTable = {
            {"gamepad_l_area_up", "id"}, {"gamepad_l_area_down", "id"},
            {"gamepad_l_area_right", "id"}, {"gamepad_l_area_left", "id"},
            {"gamepad_l_area_right_up", "id"}, {"gamepad_l_area_right_down", "id"},
            {"gamepad_l_area_left_up", "id"}, {"gamepad_l_area_left_down", "id"}
    };
    private final String[][] analogrTable = {
            {"gamepad_r_area_up", "id"}, {"gamepad_r_area_down", "id"},
            {"gamepad_r_area_right", "id"}, {"gamepad_r_area_left", "id"},
            {"gamepad_r_area_right_up", "id"}, {"gamepad_r_area_right_down", "id"},
            {"gamepad_r_area_left_up", "id"}, {"gamepad_r_area_left_down", "id"}
    };


    /**
     * Positions in dpadTable and dpadResourceId.
     */
    private final int RESOURCEID_DPAD_UP = 0;
    private final int RESOURCEID_DPAD_DOWN = RESOURCEID_DPAD_UP + 1;
    private final int RESOURCEID_DPAD_RIGHT = RESOURCEID_DPAD_DOWN + 1;
    private final int RESOURCEID_DPAD_LEFT = RESOURCEID_DPAD_RIGHT + 1;
    private int[] dpadResourceId = new int[dpadTable.length];

    /**
     * Positions in analogResourceId, following the analog tables' order.
     */
    private final int ANALOG_RIGHT = 0;
    private final int ANALOG_LEFT = ANALOG_RIGHT + 1;
    private final int ANALOG_RIGHT2 = ANALOG_LEFT + 1;


    /**
     * Low-byte direction codes from getAnalogValue.
     */
    private final int RESOURCEID_ANALOG_UP = 0;
    private final int RESOURCEID_ANALOG_DOWN = RESOURCEID_ANALOG_UP + 1;
    private final int RESOURCEID_ANALOG_RIGHT = RESOURCEID_ANALOG_DOWN + 1;
    private final int RESOURCEID_ANALOG_LEFT = RESOURCEID_ANALOG_RIGHT + 1;
    private final int RESOURCEID_ANALOG_RIGHT_UP = RESOURCEID_ANALOG_LEFT + 1;
    private final int RESOURCEID_ANALOG_RIGHT_DOWN = RESOURCEID_ANALOG_RIGHT_UP + 1;
    private final int RESOURCEID_ANALOG_LEFT_UP = RESOURCEID_ANALOG_RIGHT_DOWN + 1;
    private final int RESOURCEID_ANALOG_LEFT_DOWN = RESOURCEID_ANALOG_LEFT_UP + 1;
    /**
     * Stick bits in the second byte of a getAnalogValue code. For example, 0x102 means the left
     * stick pushed right, and 0x207 means the right stick pushed left-down.
     */
    private final int RESOURCEID_ANALOGL = 0X100;
    private final int RESOURCEID_ANALOGR = 0X200;
    private final int RESOURCEID_ANALOGR1 = 0X400;
    private final int RESOURCEID_ANALOGR2 = 0X800;

    /**
     * Sized for three entries, the longest analog table, so any GamePadInit variant can fill it.
     */
    private int[] analogResourceId = new int[analogTable5.length];
    private int[] analogResourceId3 = new int[analogTable3.length];
    private int[] analoglResourceId = new int[analoglTable.length];
    private int[] analogrResourceId = new int[analogrTable.length];

    /**
     * Values sent in KEY messages for each buttonTable position. On touch-down, 19 toggles
     * m_send_pause and 9 clears it.
     */
    private final int[] buttonIndex = {
            3, 4, 1, 2, 5, 6, 10, 11, 19, 9, 8
    };

    private final int[] buttonIndex2 = {
            3, 4, 1, 2, 5, 6, 7, 8, 19, 9, 8
    };
    private final int[] buttonIndex3 = {
            1, 2, 19, 9
    };
    private final int[] buttonIndex4 = {
            3, 4, 1, 2, 5, 6, 7, 8, 11, 19, 9
    };

    /**
     * Integer.MAX_VALUE marks a button that sends a MODECHG message instead of a key and then
     * releases everything held.
     */
    private final int[] buttonIndex5 = {
            Integer.MAX_VALUE, 9,
            19, 5,
            11, RemoteControllerSendValueConstant.DOUBLE_RB_BUTTON,
            3, 4,
            1, 2,
            8
    };
    private final int[] buttonIndex6 = {
            Integer.MAX_VALUE, 9,
            19, 5,
            6, 7,
            8, 3,
            4, 1,
            2
    };
    private final int[] buttonIndex7 = {
            1, 2,
            5, 6,
            19, 9,
    };

    /**
     * Number of live gameButtons entries for the current layout, set by each GamePadInit. Every
     * loop over gameButtons stops here because later slots may be empty or left over from another
     * layout. The array has 13 slots, which fits the largest table (11).
     */
    private int buttonTable_length = buttonTable.length + 2;
    private GameButton[] gameButtons = new GameButton[buttonTable.length + 2];

    /**
     * Set to 1 when ACTION_DOWN stops the fade thread. ACTION_UP restarts the thread only when
     * this is non-zero, and then resets it.
     */
    private int gamepadFadeoutCount = 0;

    /**
     * Idle times in milliseconds: 5 s before the whole pad fades and 10 s before the four buttons
     * dim.
     */
    private long startFadeOutIdolMilliSeconds = 5000L;
    private long startFadeOutUnusualIdolMilliSeconds = 10000L;
    private boolean vibrationEnabled = false;
    private final long VIBRATION_TIME = 30L;
    /**
     * Toggled by key value 19 and cleared by 9 on touch-down. Reported through isSendStatus.
     */
    private boolean m_send_pause = false;

    /**
     * Menu button hit area. It has no key value and is tested before anything else on touch-down.
     * A hit opens the menu timer instead of sending input.
     */
    private GameButton menuButton = new GameButton(R.id.gamepad_menu_button,GAMEBUTTON_OUT_RANGE);
    private long startMenuFadeOutIdolMilliSeconds = 3000L;

    private boolean mgamepadFadeout = true;

    /**
     * Used as Message.what. The payload under MESSAGE_KEY is {value, 1 or 0} for DPAD, KEY and
     * MODECHG (1 = press, 0 = release) and {x, y} for the stick types. CLOSEMENU carries no data.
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
    private Button menu_button;
    private Button setting_button;
    /**
     * The direction image last drawn for each stick, or -1 after a release. switchAnalogImage uses
     * these to skip redrawing the same direction.
     */
    private int lastActiveR = -1;
    private int lastActiveL = -1;



    /**
     * Stores the layout, pad view and Handler. ViewInit variants 2 to 7 overwrite customLayout and
     * gamepadView again, while ViewInit overwrites only gamepadView.
     */
    public void StreamingUiControlInit(ViewGroup customLayout, View gamepadView,  Handler handler){
        this.customLayout = customLayout;
        this.gamepadView = gamepadView;
        this.mhandler = handler;

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mActivity = (StreamingModeActivity) context;
        SharedPreferences shared = PreferenceManager.getDefaultSharedPreferences(mActivity.getApplicationContext());
        boolean showGamepad = shared.getBoolean("streaming_gamepad_show_checkbox_key", true);
        // Vibration is on only when the pad is shown and the vibration preference is set.
        vibrationEnabled = showGamepad && shared.getBoolean("streaming_vibration_checkbox_key", false);
        // Both start calls are made, but each runs its thread for only one value of the fadeout
        // preference, so exactly one idle effect starts. In input-only mode neither starts.
        if (showGamepad && !mActivity.isInputOnly()) {
            startGamepadFadeoutThread(showGamepad);
            startGamepadFadeoutUnusualThread(showGamepad);
        }
        // These are taken from the activity's own layout, not from customLayout, and cached for
        // ShowMenu, CloseMenu and the menu animations.
        menu_button = mActivity.findViewById(R.id.system_menu);
        setting_button = mActivity.findViewById(R.id.settings);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
       // The fragment adds no view of its own beyond what the superclass returns. All gamepad
       // drawing and lookups go through customLayout and gamepadView.
       setHasOptionsMenu(true);
       return super.onCreateView(inflater, container, savedInstanceState);

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // 50 rows is more than the longest name list any ViewInit variant writes (33 for ViewInit
        // and ViewInit4).
        String[][] ids = new String[50][2];
        int idlength = 0;
        idlength = ViewInit(customLayout, gamepadView, ids);
        int[] resourceId = new int[idlength];
        for(int i=0;i<resourceId.length;i++){
            // getIdentifier looks each name up as the given type in the app's package and yields 0
            // for a name it cannot resolve.
            resourceId[i] = getResources().getIdentifier(ids[i][0], ids[i][1], mActivity.getPackageName());
        }
        // Must be the GamePadInit variant that matches the ViewInit variant above, because it
        // reads resourceId positions in the same order the names were written.
        GamePadInit(resourceId);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Each stop call may fade the pad back in and blocks for 50 ms before halting its thread.
        if (!mActivity.isInputOnly()) {
            stopGamepadFadeoutThread();
            stopGamepadFadeoutUnusualThread();
        }
        stopMenuFadeoutThread();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Preferences are read again so changes made while paused take effect. Each start call
        // replaces any running thread rather than adding a second one.
        SharedPreferences shared = PreferenceManager.getDefaultSharedPreferences(mActivity.getApplicationContext());
        boolean showGamepad = shared.getBoolean("streaming_gamepad_show_checkbox_key", true);
        vibrationEnabled = showGamepad && shared.getBoolean("streaming_vibration_checkbox_key", false);
        if (showGamepad && !mActivity.isInputOnly()) {
            startGamepadFadeoutThread(showGamepad);
            startGamepadFadeoutUnusualThread(showGamepad);
        }
    }

    /**
     * Clears all measurement state and fills ids with buttons, d-pad images, analog areas, then
     * left and right direction images (11+4+2+8+8 = 33 names). Returns that count, which the
     * caller uses to size the id array. The zeroed centre Y values let GamePadInit choose what
     * WindowFocusChanged will measure.
     */
    public int ViewInit (ViewGroup customLayout,View gamepadView, String[][] ids) {
        gamepadFadeoutCount = 0;

        this.gamepadView = gamepadView;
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
        // j is both the next row to write and the final count. The caller's array needs at least
        // that many rows.
        int j = 0;

        for(int i=0;i<buttonTable.length;i++){
            ids[j][0] = buttonTable[i][0];
            ids[j][1] = buttonTable[i][1];
            j = j+1;
        }

        for(int i=0;i<dpadTable.length;i++){
            ids[j][0] = dpadTable[i][0];
            ids[j][1] = dpadTable[i][1];
            j = j+1;
        }

        for(int i=0;i<analogTable.length;i++){
            ids[j][0] = analogTable[i][0];
            ids[j][1] = analogTable[i][1];
            j = j+1;
        }

        for(int i=0;i<analoglTable.length;i++){
                    ids[j][0] = analoglTable[i][0];
                    ids[j][1] = analoglTable[i][1];
                    j = j+1;
                }

        for(int i=0;i<analogrTable.length;i++){
                    ids[j][0] = analogrTable[i][0];
                    ids[j][1] = analogrTable[i][1];
                    j = j+1;
                }


        return j;
    }

    /**
     * Like ViewInit but without the right-stick direction images, giving 25 names. It also
     * replaces customLayout.
     */
    public int ViewInit2 (ViewGroup customLayout,View gamepadView, String[][] ids) {
        gamepadFadeoutCount=0;
        this.customLayout = customLayout;
        this.gamepadView = gamepadView;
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

        int j = 0;

        for(int i=0;i<buttonTable.length;i++){
            ids[j][0] = buttonTable[i][0];
            ids[j][1] = buttonTable[i][1];
            j = j+1;
        }

        for(int i=0;i<dpadTable.length;i++){
            ids[j][0] = dpadTable[i][0];
            ids[j][1] = dpadTable[i][1];
            j = j+1;
        }

        for(int i=0;i<analogTable.length;i++){
            ids[j][0] = analogTable[i][0];
            ids[j][1] = analogTable[i][1];
            j = j+1;
        }

        for(int i=0;i<analoglTable.length;i++){
                    ids[j][0] = analoglTable[i][0];
                    ids[j][1] = analoglTable[i][1];
                    j = j+1;
                }


        return j;
    }
    /**
     * Lists 4 buttons, the analogTable3 areas and the left direction images (14 names). It writes
     * no d-pad names, so GamePadInit3 reads none.
     */
    public int ViewInit3 (ViewGroup customLayout,View gamepadView, String[][] ids) {
        gamepadFadeoutCount = 0;
        this.customLayout = customLayout;
        this.gamepadView = gamepadView;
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

        int j = 0;

        for(int i=0;i<buttonTable3.length;i++){
            ids[j][0] = buttonTable3[i][0];
            ids[j][1] = buttonTable3[i][1];
            j = j+1;
        }

        for(int i=0;i<analogTable3.length;i++){
            ids[j][0] = analogTable3[i][0];
            ids[j][1] = analogTable3[i][1];
            j = j+1;
        }

        for(int i=0;i<analoglTable.length;i++){
            ids[j][0] = analoglTable[i][0];
            ids[j][1] = analoglTable[i][1];
            j = j+1;
        }


        return j;
    }
    /**
     * Uses the buttonTable4 names with the d-pad, both analog areas and both sets of direction
     * images, giving 33 names.
     */
    public int ViewInit4 (ViewGroup customLayout,View gamepadView, String[][] ids) {
        gamepadFadeoutCount = 0;
        this.customLayout = customLayout;
        this.gamepadView = gamepadView;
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

        int j = 0;

        for(int i=0;i<buttonTable4.length;i++){
            ids[j][0] = buttonTable4[i][0];
            ids[j][1] = buttonTable4[i][1];
            j = j+1;
        }

        for(int i=0;i<dpadTable.length;i++){
            ids[j][0] = dpadTable[i][0];
            ids[j][1] = dpadTable[i][1];
            j = j+1;
        }

        for(int i=0;i<analogTable.length;i++){
            ids[j][0] = analogTable[i][0];
            ids[j][1] = analogTable[i][1];
            j = j+1;
        }

        for(int i=0;i<analoglTable.length;i++){
            ids[j][0] = analoglTable[i][0];
            ids[j][1] = analoglTable[i][1];
            j = j+1;
        }

        for(int i=0;i<analogrTable.length;i++){
            ids[j][0] = analogrTable[i][0];
            ids[j][1] = analogrTable[i][1];
            j = j+1;
        }

        return j;
    }

    /**
     * Switches to MOVE mode and clears Double_Flag. Lists 11 buttons and the three analog areas
     * (14 names), with no direction images because MOVE mode never switches them.
     */
    public int ViewInit5 (ViewGroup customLayout,View gamepadView, String[][] ids) {
        gamepadFadeoutCount = 0;
        Double_Flag = false;
        this.customLayout = customLayout;
        this.gamepadView = gamepadView;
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

        int j = 0;

        for(int i=0;i<buttonTable5.length;i++){
            ids[j][0] = buttonTable5[i][0];
            ids[j][1] = buttonTable5[i][1];
            j = j+1;
        }

        for(int i=0;i<analogTable5.length;i++){
            ids[j][0] = analogTable5[i][0];
            ids[j][1] = analogTable5[i][1];
            j = j+1;
        }



        return j;
    }
    /**
     * MOVE mode with 11 buttons and the d-pad images (15 names), and no analog areas.
     */
    public int ViewInit6 (ViewGroup customLayout,View gamepadView, String[][] ids) {
        gamepadFadeoutCount = 0;
        this.customLayout = customLayout;
        this.gamepadView = gamepadView;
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

        int j = 0;

        for(int i=0;i<buttonTable6.length;i++){
            ids[j][0] = buttonTable6[i][0];
            ids[j][1] = buttonTable6[i][1];
            j = j+1;
        }

        for(int i=0;i<dpadTable.length;i++){
            ids[j][0] = dpadTable[i][0];
            ids[j][1] = dpadTable[i][1];
            j = j+1;
        }



        return j;
    }
    /**
     * Lists only the six buttonTable7 names.
     */
    public int ViewInit7 (ViewGroup customLayout,View gamepadView, String[][] ids) {
        gamepadFadeoutCount = 0;
        this.customLayout = customLayout;
        this.gamepadView = gamepadView;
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

        int j = 0;

        for(int i=0;i<buttonTable7.length;i++){
            ids[j][0] = buttonTable7[i][0];
            ids[j][1] = buttonTable7[i][1];
            j = j+1;
        }

        return j;
    }
    /**
     * Resets every per-pointer array to its empty marker, builds gameButtons from ids and
     * buttonIndex, then copies the d-pad, analog area and direction ids in ViewInit's order. It
     * ends by choosing which controls WindowFocusChanged measures.
     */
    public void GamePadInit (int[] resourceId) {

        for (int i = 0; i < dpadIndex.length; i++) {
            dpadIndex[i] = DPAD_OUT_RANGE;
        }

        for (int i = 0; i < gameButtonIndex.length; i++) {
            gameButtonIndex[i] = GAMEBUTTON_OUT_RANGE;
        }

        for (int i = 0; i < analoglIndex.length; i++) {
            analoglIndex[i][ANALOG_X] = ANALOG_OUT_RANGE;
            analoglIndex[i][ANALOG_Y] = ANALOG_OUT_RANGE;
        }

        for (int i = 0; i < analogrIndex.length; i++) {
            analogrIndex[i][ANALOG_X] = ANALOG_OUT_RANGE;
            analogrIndex[i][ANALOG_Y] = ANALOG_OUT_RANGE;
        }
        for (int i = 0; i < analogr2Index.length; i++) {
            analogr2Index[i][ANALOG_X] = ANALOG_OUT_RANGE;
            analogr2Index[i][ANALOG_Y] = ANALOG_OUT_RANGE;
        }

        buttonTable_length = buttonTable.length;

        int index;
        index = 0;
        for (int i = 0; i < buttonTable_length; i++) {
            gameButtons[index] = new GameButton(resourceId[i], buttonIndex[i]);
            index = index + 1;
        }

        for (int i = 0; i < dpadTable.length; i++) {
            dpadResourceId[i] = resourceId[index];
            index = index + 1;
        }
        for (int i = 0; i < analogTable.length; i++) {
            analogResourceId[i] = resourceId[index];
            index = index + 1;
        }
        // A length of 2 makes WindowFocusChanged measure the right and left areas but not the
        // second right area.
        analogTable_length = analogTable.length;
        for (int i = 0; i < analoglTable.length; i++) {
            analoglResourceId[i] = resourceId[index];
            index = index + 1;
        }

        for (int i = 0; i < analogrTable.length; i++) {
            analogrResourceId[i] = resourceId[index];
            index = index + 1;
        }
        // 0 asks WindowFocusChanged to measure that control and 1 tells it to skip. Here
        // everything except the second right area is measured.
        dpadCenterY               = 0;
        analogrCenterY            = 0;
        analogr2CenterY           = 1;
        analoglCenterY            = 0;

    }
    /**
     * Pairs with ViewInit2 and sends buttonIndex2 values. It reads no right direction images.
     */
    public void GamePadInit2 (int[] resourceId) {

        for (int i = 0; i < dpadIndex.length; i++) {
            dpadIndex[i] = DPAD_OUT_RANGE;
        }

        for (int i = 0; i < gameButtonIndex.length; i++) {
            gameButtonIndex[i] = GAMEBUTTON_OUT_RANGE;
        }

        for (int i = 0; i < analoglIndex.length; i++) {
            analoglIndex[i][ANALOG_X] = ANALOG_OUT_RANGE;
            analoglIndex[i][ANALOG_Y] = ANALOG_OUT_RANGE;
        }

        for (int i = 0; i < analogrIndex.length; i++) {
            analogrIndex[i][ANALOG_X] = ANALOG_OUT_RANGE;
            analogrIndex[i][ANALOG_Y] = ANALOG_OUT_RANGE;
        }

        for (int i = 0; i < analogr2Index.length; i++) {
            analogr2Index[i][ANALOG_X] = ANALOG_OUT_RANGE;
            analogr2Index[i][ANALOG_Y] = ANALOG_OUT_RANGE;
        }
        buttonTable_length = buttonTable.length;

        int index;
        index = 0;
        for (int i = 0; i < buttonTable_length; i++) {
            gameButtons[index] = new GameButton(resourceId[i], buttonIndex2[i]);
            index = index + 1;
        }

        for (int i = 0; i < dpadTable.length; i++) {
            dpadResourceId[i] = resourceId[index];
            index = index + 1;
        }
        for (int i = 0; i < analogTable.length; i++) {
            analogResourceId[i] = resourceId[index];
            index = index + 1;
        }
        analogTable_length = analogTable.length;
        for (int i = 0; i < analoglTable.length; i++) {
            analoglResourceId[i] = resourceId[index];
            index = index + 1;
        }

        dpadCenterY               = 0;
        // The right area is left unmeasured, so its rectangle stays at zero and touches in that
        // area report out of range.
        analogrCenterY            = 1;
        analogr2CenterY           = 1;
        analoglCenterY            = 0;

    }


    /**
     * Pairs with ViewInit3. It reads no d-pad ids, and the analogTable3 ids fill analogResourceId.
     */
    public void GamePadInit3 (int[] resourceId) {

        for (int i = 0; i < dpadIndex.length; i++) {
            dpadIndex[i] = DPAD_OUT_RANGE;
        }

        for (int i = 0; i < gameButtonIndex.length; i++) {
            gameButtonIndex[i] = GAMEBUTTON_OUT_RANGE;
        }

        for (int i = 0; i < analoglIndex.length; i++) {
            analoglIndex[i][ANALOG_X] = ANALOG_OUT_RANGE;
            analoglIndex[i][ANALOG_Y] = ANALOG_OUT_RANGE;
        }

        for (int i = 0; i < analogrIndex.length; i++) {
            analogrIndex[i][ANALOG_X] = ANALOG_OUT_RANGE;
            analogrIndex[i][ANALOG_Y] = ANALOG_OUT_RANGE;
        }

        for (int i = 0; i < analogr2Index.length; i++) {
            analogr2Index[i][ANALOG_X] = ANALOG_OUT_RANGE;
            analogr2Index[i][ANALOG_Y] = ANALOG_OUT_RANGE;
        }

        buttonTable_length = buttonTable3.length;

        int index;
        index = 0;
        for (int i = 0; i < buttonTable_length; i++) {
            gameButtons[index] = new GameButton(resourceId[i], buttonIndex3[i]);
            index = index + 1;
        }


        for (int i = 0; i < analogTable3.length; i++) {
            analogResourceId[i] = resourceId[index];
            index = index + 1;
        }
        analogTable_length = analogTable3.length;
        for (int i = 0; i < analoglTable.length; i++) {
            analoglResourceId[i] = resourceId[index];
            index = index + 1;
        }
        // The d-pad is left unmeasured, so its centre is (0,1) and mHalfSizePow2 stays 0. Any
        // touch at a different point then has a distance above 0 and reports DPAD_OUT_RANGE.
        dpadCenterY               = 1;
        analogrCenterY            = 1;
        analogr2CenterY           = 1;
        analoglCenterY            = 0;

    }



    /**
     * Pairs with ViewInit4 and sends buttonIndex4 values, with both stick image sets.
     */
    public void GamePadInit4 (int[] resourceId) {

        for (int i = 0; i < dpadIndex.length; i++) {
            dpadIndex[i] = DPAD_OUT_RANGE;
        }

        for (int i = 0; i < gameButtonIndex.length; i++) {
            gameButtonIndex[i] = GAMEBUTTON_OUT_RANGE;
        }

        for (int i = 0; i < analoglIndex.length; i++) {
            analoglIndex[i][ANALOG_X] = ANALOG_OUT_RANGE;
            analoglIndex[i][ANALOG_Y] = ANALOG_OUT_RANGE;
        }

        for (int i = 0; i < analogrIndex.length; i++) {
            analogrIndex[i][ANALOG_X] = ANALOG_OUT_RANGE;
            analogrIndex[i][ANALOG_Y] = ANALOG_OUT_RANGE;
        }

        for (int i = 0; i < analogr2Index.length; i++) {
            analogr2Index[i][ANALOG_X] = ANALOG_OUT_RANGE;
            analogr2Index[i][ANALOG_Y] = ANALOG_OUT_RANGE;
        }
        buttonTable_length = buttonTable4.length;

        int index;
        index = 0;
        for (int i = 0; i < buttonTable_length; i++) {
            gameButtons[index] = new GameButton(resourceId[i], buttonIndex4[i]);
            index = index + 1;
        }

        for (int i = 0; i < dpadTable.length; i++) {
            dpadResourceId[i] = resourceId[index];
            index = index + 1;
        }
        for (int i = 0; i < analogTable.length; i++) {
            analogResourceId[i] = resourceId[index];
            index = index + 1;
        }
        analogTable_length = analogTable.length;
        for (int i = 0; i < analoglTable.length; i++) {
            analoglResourceId[i] = resourceId[index];
            index = index + 1;
        }
        for (int i = 0; i < analogrTable.length; i++) {
            analogrResourceId[i] = resourceId[index];
            index = index + 1;
        }

        dpadCenterY               = 0;
        analogrCenterY            = 0;
        analogr2CenterY           = 1;
        analoglCenterY            = 0;

    }


    /**
     * Pairs with ViewInit5. It takes three analog area ids, so analogTable_length 3 also gets the
     * second right area measured.
     */
    public void GamePadInit5 (int[] resourceId) {

        for (int i = 0; i < dpadIndex.length; i++) {
            dpadIndex[i] = DPAD_OUT_RANGE;
        }

        for (int i = 0; i < gameButtonIndex.length; i++) {
            gameButtonIndex[i] = GAMEBUTTON_OUT_RANGE;
        }

        for (int i = 0; i < analoglIndex.length; i++) {
            analoglIndex[i][ANALOG_X] = ANALOG_OUT_RANGE;
            analoglIndex[i][ANALOG_Y] = ANALOG_OUT_RANGE;
        }

        for (int i = 0; i < analogrIndex.length; i++) {
            analogrIndex[i][ANALOG_X] = ANALOG_OUT_RANGE;
            analogrIndex[i][ANALOG_Y] = ANALOG_OUT_RANGE;
        }

        for (int i = 0; i < analogr2Index.length; i++) {
            analogr2Index[i][ANALOG_X] = ANALOG_OUT_RANGE;
            analogr2Index[i][ANALOG_Y] = ANALOG_OUT_RANGE;
        }

        buttonTable_length = buttonTable5.length;

        int index;
        index = 0;
        for (int i = 0; i < buttonTable_length; i++) {
            gameButtons[index] = new GameButton(resourceId[i], buttonIndex5[i]);
            index = index + 1;
        }


        for (int i = 0; i < analogTable5.length; i++) {
            analogResourceId[i] = resourceId[index];
            index = index + 1;
        }
        analogTable_length = analogTable5.length;


        // All three analog areas are measured and the d-pad is skipped.
        dpadCenterY               = 1;
        analogrCenterY            = 0;
        analogr2CenterY           = 0;
        analoglCenterY            = 0;

    }

    /**
     * Pairs with ViewInit6. It reads 11 buttons and the d-pad. Setting every stick centre Y to 1
     * keeps all stick areas unmeasured.
     */
    public void GamePadInit6 (int[] resourceId) {

        for (int i = 0; i < dpadIndex.length; i++) {
            dpadIndex[i] = DPAD_OUT_RANGE;
        }

        for (int i = 0; i < gameButtonIndex.length; i++) {
            gameButtonIndex[i] = GAMEBUTTON_OUT_RANGE;
        }

        for (int i = 0; i < analoglIndex.length; i++) {
            analoglIndex[i][ANALOG_X] = ANALOG_OUT_RANGE;
            analoglIndex[i][ANALOG_Y] = ANALOG_OUT_RANGE;
        }

        for (int i = 0; i < analogrIndex.length; i++) {
            analogrIndex[i][ANALOG_X] = ANALOG_OUT_RANGE;
            analogrIndex[i][ANALOG_Y] = ANALOG_OUT_RANGE;
        }

        for (int i = 0; i < analogr2Index.length; i++) {
            analogr2Index[i][ANALOG_X] = ANALOG_OUT_RANGE;
            analogr2Index[i][ANALOG_Y] = ANALOG_OUT_RANGE;
        }

        buttonTable_length = buttonTable6.length;

        int index;
        index = 0;
        for (int i = 0; i < buttonTable_length; i++) {
            gameButtons[index] = new GameButton(resourceId[i], buttonIndex6[i]);
            index = index + 1;
        }


        for (int i = 0; i < dpadTable.length; i++) {
            dpadResourceId[i] = resourceId[index];
            index = index + 1;
        }
        dpadCenterY               = 0;
        analogrCenterY            = 1;
        analogr2CenterY           = 1;
        analoglCenterY            = 1;

    }
    /**
     * Pairs with ViewInit7 and builds only the six buttons. dpadCenterY is 0, so the d-pad is
     * still measured whenever customLayout contains gamepad_dpad_bg, because WindowFocusChanged
     * finds that view by a fixed id.
     */
    public void GamePadInit7 (int[] resourceId) {

        for (int i = 0; i < gameButtonIndex.length; i++) {
            gameButtonIndex[i] = GAMEBUTTON_OUT_RANGE;
        }

        for (int i = 0; i < analoglIndex.length; i++) {
            analoglIndex[i][ANALOG_X] = ANALOG_OUT_RANGE;
            analoglIndex[i][ANALOG_Y] = ANALOG_OUT_RANGE;
        }

        for (int i = 0; i < analogrIndex.length; i++) {
            analogrIndex[i][ANALOG_X] = ANALOG_OUT_RANGE;
            analogrIndex[i][ANALOG_Y] = ANALOG_OUT_RANGE;
        }

        for (int i = 0; i < analogr2Index.length; i++) {
            analogr2Index[i][ANALOG_X] = ANALOG_OUT_RANGE;
            analogr2Index[i][ANALOG_Y] = ANALOG_OUT_RANGE;
        }

        buttonTable_length = buttonTable7.length;

        int index;
        index = 0;
        for (int i = 0; i < buttonTable_length; i++) {
            gameButtons[index] = new GameButton(resourceId[i], buttonIndex7[i]);
            index = index + 1;
        }

        dpadCenterY               = 0;
        analogrCenterY            = 1;
        analogr2CenterY           = 1;
        analoglCenterY            = 1;

    }
    /**
     * Needs the views laid out, since it reads getLocationInWindow and the sizes. A centre Y of 0
     * triggers measuring each control, and the measured centre Y then blocks re-measuring on later
     * focus changes until a ViewInit call zeroes it again. Button rectangles are refreshed on
     * every call.
     */
    public void WindowFocusChanged() {
        // The d-pad circle comes from its background view, found by a fixed id. dpadResourceId
        // holds only the direction images.
        ImageView imageView = customLayout.findViewById(R.id.gamepad_dpad_bg);
        if (imageView != null){
            int[] xyimage = new int[2];
            imageView.getLocationInWindow(xyimage);
            if (dpadCenterY == 0){
                dpadCenterX = xyimage[0] + imageView.getWidth()/2;
                dpadCenterY = xyimage[1] + imageView.getHeight()/2;
                // Half the height is used as the radius, so the hit area is a circle of that
                // radius whatever the view's width.
                mHalfSizePow2 = (imageView.getHeight()/2)*(imageView.getHeight()/2);
                mDeadzone = mHalfSizePow2/32;
            }


        }


        // Buttons are measured on every call, with no guard, so their hit rectangles follow layout
        // changes.
        for (int i = 0; i < buttonTable_length; i++) {
            gameButtons[i].setButtonSize();
        }

        if (menuButton != null)
             menuButton.setButtonSize();

        if (analogTable_length >= 1){
            ImageView imageView2 = customLayout.findViewById(analogResourceId[ANALOG_RIGHT]);
            if (imageView2 != null){
                int[] xyimage = new int[2];
                imageView2.getLocationInWindow(xyimage);
                if (analogrCenterY == 0){
                    analogrStartX = xyimage[0];
                    analogrStartY = xyimage[1];
                    analogrCenterX = xyimage[0] + imageView2.getWidth()/2;
                    analogrCenterY = xyimage[1] + imageView2.getHeight()/2;
                    analogrCentFX = analogrCenterX;
                    analogrCentFY = analogrCenterY;
                    analogrEndX = xyimage[0] + imageView2.getWidth();
                    analogrEndY = xyimage[1] + imageView2.getHeight();
                    // Example: an area 200 px wide at x=100 gives centre 200 and padding
                    // (200-100)/2 = 50. The value divisor is then 200-100-50 = 50 px.
                    START_PADDINGRX = (analogrCenterX - analogrStartX)/2;
                    START_PADDINGRY = (analogrCenterY - analogrStartY)/2;

                    analogrmHalfSizePow2 = (imageView2.getHeight()/2)*(imageView2.getHeight()/2);
                    // The centre zone is 1/32 of the squared half-height. A 160 px tall area gives
                    // 6400/32 = 200, a radius of about 14 px.
                    analogrmDeadzone = analogrmHalfSizePow2/32;
                }
            }
        }

        // The second right area is measured only when three analog ids were loaded (layout 5).
        if (analogTable_length >= 3){
            ImageView imageView2 = customLayout.findViewById(analogResourceId[ANALOG_RIGHT2]);
            if (imageView2 != null){
                int[] xyimage = new int[2];
                imageView2.getLocationInWindow(xyimage);
                if (analogr2CenterY == 0){
                    analogr2StartX = xyimage[0];
                    analogr2StartY = xyimage[1];
                    analogr2CenterX = xyimage[0] + imageView2.getWidth()/2;
                    analogr2CenterY = xyimage[1] + imageView2.getHeight()/2;
                    analogr2CentFX = analogr2CenterX;
                    analogr2CentFY = analogr2CenterY;
                    analogr2EndX = xyimage[0] + imageView2.getWidth();
                    analogr2EndY = xyimage[1] + imageView2.getHeight();
                    START_PADDINGR2X = (analogr2CenterX - analogr2StartX)/2;
                    START_PADDINGR2Y = (analogr2CenterY - analogr2StartY)/2;

                    analogr2mHalfSizePow2 = (imageView2.getHeight()/2)*(imageView2.getHeight()/2);
                    analogr2mDeadzone = analogr2mHalfSizePow2/32;
                }
            }
        }


        if (analogTable_length >= 2) {
            int[] xyimage = new int[2];
            ImageView imageView2 = customLayout.findViewById(analogResourceId[ANALOG_LEFT]);
            if (imageView2 != null) {
                imageView2.getLocationInWindow(xyimage);
                if (analoglCenterY == 0) {
                    analoglStartX = xyimage[0];
                    analoglStartY = xyimage[1];
                    analoglCenterX = xyimage[0] + imageView2.getWidth() / 2;
                    analoglCenterY = xyimage[1] + imageView2.getHeight() / 2;
                    analoglCentFX = analoglCenterX;
                    analoglCentFY = analoglCenterY;
                    analoglEndX = xyimage[0] + imageView2.getWidth();
                    analoglEndY = xyimage[1] + imageView2.getHeight();
                    START_PADDINGLX = (analoglCenterX - analoglStartX) / 2;
                    START_PADDINGLY = (analoglCenterY - analoglStartY) / 2;

                    analoglmHalfSizePow2 = (imageView2.getHeight() / 2) * (imageView2.getHeight() / 2);
                    analoglmDeadzone = analoglmHalfSizePow2 / 32;
                }
            }
        }

        // The visibility preference is read again so the animation below matches the current
        // setting.
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(mActivity.getApplicationContext());
        final boolean showGamepad = sharedPref.getBoolean("streaming_gamepad_show_checkbox_key", true);

        setScreen(showGamepad);
    }


    /**
     * Fades the pad view in or out over 100 ms. fillAfter keeps the final alpha. Visibility is not
     * changed; gamepad touch handling is switched off separately by the showGamepad flag the touch
     * handlers receive.
     */
    public void setScreen(boolean showGamepad){
       if (gamepadView != null) {
            if (showGamepad) {
                Log.d(TAG, "VISIBLE in Focus Change on UI Control ");
                AlphaAnimation anime = new AlphaAnimation(0.0f, 1.0f);
                anime.setDuration(100);
                anime.setInterpolator(new AccelerateInterpolator());
                anime.setFillAfter(true);
                anime.setFillEnabled(true);
                gamepadView.startAnimation(anime);
            } else {
                Log.d(TAG, "INVISIBLE in Focus Change on UI Control ");
                AlphaAnimation anime = new AlphaAnimation(1.0f, 0.0f);
                anime.setDuration(100);
                anime.setInterpolator(new AccelerateInterpolator());
                anime.setFillAfter(true);
                anime.setFillEnabled(true);
                gamepadView.startAnimation(anime);
            }
        }
    }
    /**
     * Starts the idle fade of the whole pad in place of any running instance, but only when the
     * fadeout preference is on. When it is off, any running instance is stopped instead. The
     * showGamepad argument is not read.
     */
    private  void startGamepadFadeoutThread(boolean showGamepad) {
        SharedPreferences shared = PreferenceManager.getDefaultSharedPreferences(mActivity.getApplicationContext());
        mgamepadFadeout = shared.getBoolean(PREFERENCE_KEY_FADEOUT_GAMEPAD, false);
        if (mgamepadFadeout ) {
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
     * Opposite to the whole-pad fade: the button-dim thread is started only when the fadeout
     * preference is off, after stopping any running one. The showGamepad argument is not read.
     */
    private  void startGamepadFadeoutUnusualThread(boolean showGamepad) {
        SharedPreferences shared = PreferenceManager.getDefaultSharedPreferences(mActivity.getApplicationContext());
        mgamepadFadeout = shared.getBoolean(PREFERENCE_KEY_FADEOUT_GAMEPAD, false);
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
     * If the pad is faded, asks the thread to fade it back in, waits, then halts the thread and
     * drops the reference. The caller blocks for 50 ms.
     */
    private void stopGamepadFadeoutThread() {
        Log.d(TAG, "stopGamepadFadeoutThread");
        if (gamepadFadeoutThread != null) {
            if (gamepadFadeoutThread.isFadeouted()) {
                gamepadFadeoutThread.fadein();
            }
            // The fade-in is carried out by the thread's own 10 ms loop, so this wait gives it
            // several passes to see the queued request before halt ends the loop.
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
     * Same sequence as stopGamepadFadeoutThread for the button-dim thread, restoring the four
     * dimmed buttons before halting.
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
     * Creates the menu timer thread once and reuses it. Each call reopens the menu, which restarts
     * the 3 s countdown and shows the menu guide.
     */
    private  void startMenuFadeoutThread(){
        if (menuFadeoutThread == null){
            menuFadeoutThread = new MenuFadeoutThread();
            menuFadeoutThread.start();
        }
        menuFadeoutThread.open();
    }
    /**
     * After this, the next menu-button touch creates a new thread.
     */
    private  void stopMenuFadeoutThread(){
        if (menuFadeoutThread != null)
            menuFadeoutThread.halt();
        menuFadeoutThread =null;
    }
    /**
     * Same shutdown as onPause, for callers ending the session.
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
     * At most one fade is undone per call: the whole-pad fade if it is active, otherwise the
     * button dim. The matching timer is restarted.
     */
    public void Click(View view) {

            if (gamepadFadeoutThread != null && gamepadFadeoutThread.isFadeouted()) {
                gamepadFadeoutThread.fadein();
                lastTouchMilliSeconds = System.currentTimeMillis();
            } else if (gamepadFadeoutUnusualThread != null && gamepadFadeoutUnusualThread.isFadeouted()) {
                gamepadFadeoutUnusualThread.fadein();
                lastTouchUnusualMilliSeconds = System.currentTimeMillis();
            }
    }

    /**
     * Returns true only when the touch was used to wake a faded pad. Every other event is handled
     * and then returns false.
     */
    public boolean onTouchEvent(MotionEvent event) {
            // This first touch on a faded pad only fades it in. It presses nothing and does not
            // reach the handlers below.
            if (gamepadFadeoutThread != null && gamepadFadeoutThread.isFadeouted()) {
                gamepadFadeoutThread.fadein();
                lastTouchMilliSeconds = System.currentTimeMillis();
                return true;
            }

        // Read on every event. When false, only the menu-button test in the down path still acts;
        // the rest of the gamepad handling is skipped.
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(mActivity.getApplicationContext());
        final boolean showGamepad = sharedPref.getBoolean("streaming_gamepad_show_checkbox_key", true);

        // dispatch on the masked action
        switch ( event.getAction() & MotionEvent.ACTION_MASK ) {
            case MotionEvent.ACTION_DOWN:
                onActionDown(event, showGamepad);
                // Stopping the fade thread for the whole gesture keeps the pad from fading while a
                // finger is down. The count tells ACTION_UP that it must restart the thread.
                if (!mActivity.isInputOnly()){
                    stopGamepadFadeoutThread();
                    gamepadFadeoutCount = 1;
                }
                break;

            case MotionEvent.ACTION_POINTER_DOWN:
                onActionPointerDown(event, showGamepad);
                break;

            case MotionEvent.ACTION_MOVE:
                onActionMove(event, showGamepad);
                break;

            case MotionEvent.ACTION_POINTER_UP:
                onActionPointerUp(event, showGamepad);
                break;

            case MotionEvent.ACTION_UP:
                onActionUp(event, showGamepad);
                // Restarts the idle fade once the last finger lifts, but only if ACTION_DOWN
                // stopped it.
                if (showGamepad && gamepadFadeoutCount != 0){
                    gamepadFadeoutCount = 0;
                    if (!mActivity.isInputOnly()){
                        startGamepadFadeoutThread(showGamepad);
                    }
                }

                break;
        }
        return false;
    }
    /**
     * For the first finger, index 0 holds the pointer, and its id is what the handlers index by.
     */
    private void onActionDown(MotionEvent e, boolean showGamepad) {
        int pointerId = e.getPointerId(0);
        int x = (int) e.getX();
        int y = (int) e.getY();
        handleOnScreenGamepadDown(x, y, pointerId, showGamepad);
    }
    /**
     * A later finger's index comes from getActionIndex, and its id is stable for the rest of the
     * gesture.
     */
    private void onActionPointerDown(MotionEvent e, boolean showGamepad) {

        final int pointerIndex = e.getActionIndex();
        final int pointerId = e.getPointerId(pointerIndex);

        final int x = (int) e.getX(pointerIndex);
        final int y = (int) e.getY(pointerIndex);

        handleOnScreenGamepadDown(x, y, pointerId, showGamepad);
    }

    /**
     * One MOVE event reports every finger, so each one is passed on by its own id.
     */
    private void onActionMove(MotionEvent e, boolean showGamepad) {

        for (int i = 0; i < e.getPointerCount(); i++) {
            final int pointerId = e.getPointerId(i);
            final int x = (int) e.getX(i);
            final int y = (int) e.getY(i);
            handleOnScreenGamepadMove(x, y, pointerId, showGamepad);
        }
    }
    private void onActionPointerUp(MotionEvent e, boolean showGamepad) {

        final int pointerIndex = e.getActionIndex();

        final int pointerId = e.getPointerId(pointerIndex);

        final int x = (int) e.getX(pointerIndex);
        final int y = (int) e.getY(pointerIndex);

        handleOnScreenGamepadUp(x, y, pointerId, showGamepad);
    }
    private void onActionUp(MotionEvent e, boolean showGamepad) {

        final int pointerId = e.getPointerId(0);
        final int x = (int)e.getX();
        final int y = (int)e.getY();

        handleOnScreenGamepadUp(x, y, pointerId, showGamepad);
    }
    /**
     * pointerIndex here is the pointer id. The tests run in a fixed priority (menu button, d-pad,
     * analog areas, game buttons), and the first hit wins.
     */
    private void handleOnScreenGamepadDown(int x, int y, int pointerIndex, boolean showGamepad) {
        String TAG = "handleOnScreenGamepadDown";
        Log.d(TAG);
        // The timestamp is updated before the id check, so even an ignored finger keeps the pad
        // from fading.
        lastTouchMilliSeconds = System.currentTimeMillis();

        if (MAX_POINTERS <= pointerIndex) {
            return;
        }
        // Tested before showGamepad, so the menu button works while the pad is hidden.
        if(menuButton.inArea(x,y)){
            startMenuFadeoutThread();
            return;
        }
        if (showGamepad){
            int result = getDpadValue(x,y);
            // The d-pad centre counts as a hit too and sends {-1, 1}. The pointer is recorded so
            // move and up can follow it.
            if (result >= DPAD_CENTER) {
                Log.d(TAG + " DPAD_CENTER");
                switchDpadImage(result, TAP);
                Bundle bundle = new Bundle();
                int[] wk_int = new int[]{result, 1};

                bundle.putIntArray(MESSAGE_KEY, wk_int);
                Message msg = mhandler.obtainMessage(MESSAGE_TYPE_DPAD);
                msg.setData(bundle);
                mhandler.sendMessage(msg);

                dpadIndex[pointerIndex] = result;
                vibration();
            } else {
                result = getAnalogValue(x, y);
                // Any stick hit, centre codes included, passes this test. Only ANALOG_OUT_RANGE
                // falls through to the game buttons.
                if (result >= ANALOGL_CENTER) {
                    Log.d(TAG + " ANALOGL_CENTER");
                    if (analogModeType == ANALOGMODE_NORMAL )
                        switchAnalogImage(result, TAP);
                    // A right-area touch within 500 ms of the previous one sends an RT press and
                    // shows button 10 pressed. The time is stored on every touch, so taps at 0,
                    // 300 and 700 ms press RT on the second and third taps (gaps of 300 and 400
                    // ms).
                    if ((result & RESOURCEID_ANALOGR) != 0) {
                        long AnalRtime = System.currentTimeMillis();
                        if ((AnalRtime - AnalogRArealastTouchMilliSeconds) <= AnalogAreaDoubleTouchIdolMilliSeconds) {
                            Bundle bundle = new Bundle();
                            int[] wk_int = new int[]{RemoteControllerSendValueConstant.RT_BUTTON, 1};
                            bundle.putIntArray(MESSAGE_KEY, wk_int);
                            Message msg = mhandler.obtainMessage(MESSAGE_TYPE_KEY);
                            msg.setData(bundle);
                            mhandler.sendMessage(msg);
                            switchGamebuttonImage(10, TAP);
                            AnalogRAreaDoubleSendFlag = true;
                        }
                        AnalogRArealastTouchMilliSeconds = AnalRtime;
                    }

                    if (ANALOGR_CENTER >= result) {
                        // In MOVE layouts a left-stick centre touch also sends the key
                        // LT_BUTTON (7) as a press. Note that this is a KEY message,
                        // not a mode-change message.
                        if (analogModeType == ANALOGMODE_MOVE && result == ANALOGL_CENTER){
                            Bundle bundle = new Bundle();
                            int[] wk_int = new int[]{RemoteControllerSendValueConstant.LT_BUTTON, 1};
                            bundle.putIntArray(MESSAGE_KEY, wk_int);
                            Message msg = mhandler.obtainMessage(MESSAGE_TYPE_KEY);
                            msg.setData(bundle);
                            mhandler.sendMessage(msg);

                        }
                        return;
                    }


                    // In MOVE mode the touch only sets the origin and returns. No value is sent
                    // and no pointer is recorded until the finger moves.
                    if ((result & RESOURCEID_ANALOGR) != 0) {
                        if (analogModeType == ANALOGMODE_MOVE){
                            analogrCentFX = x;
                            analogrCentFY = y;
                            return;
                        } else {
                            int[] wk_int = new int[2];
                            // Example with the 200 px area at x=100 (divisor 50): a touch at x=225
                            // gives 25*65535/50 = 32767, and x=250 gives 65535. The edge, x=300,
                            // gives 131070 because nothing here clamps the value. Integer division
                            // truncates toward zero, so left and right offsets are symmetric.
                            wk_int[ANALOG_X] = ((x - analogrCenterX) * ANALOG_MAX_DATA / (analogrCenterX - analogrStartX - START_PADDINGRX));
                            wk_int[ANALOG_Y] = ((y - analogrCenterY) * ANALOG_MAX_DATA / (analogrCenterY - analogrStartY - START_PADDINGRY));

                            Bundle bundle = new Bundle();

                            bundle.putIntArray(MESSAGE_KEY, wk_int);
                            Message msg = mhandler.obtainMessage(MESSAGE_TYPE_ANALOGR);
                            msg.setData(bundle);
                            mhandler.sendMessage(msg);
                            // Recording the pointer lets the move path clamp it into this area and
                            // lets up send the zero value.
                            analogrflag = true;
                            analogrIndex[pointerIndex][ANALOG_X] = wk_int[ANALOG_X];
                            analogrIndex[pointerIndex][ANALOG_Y] = wk_int[ANALOG_Y];
                        }
                    }
                    // The second right area sends on the same ANALOGR message type as the right
                    // stick, using its own measured geometry.
                    if ((result & RESOURCEID_ANALOGR2) != 0) {
                        if (analogModeType == ANALOGMODE_MOVE){
                            analogr2CentFX = x;
                            analogr2CentFY = y;
                            return;
                        } else {
                            int[] wk_int = new int[2];
                            wk_int[ANALOG_X] = ((x - analogr2CenterX) * ANALOG_MAX_DATA / (analogr2CenterX - analogr2StartX - START_PADDINGR2X));
                            wk_int[ANALOG_Y] = ((y - analogr2CenterY) * ANALOG_MAX_DATA / (analogr2CenterY - analogr2StartY - START_PADDINGR2Y));

                            Bundle bundle = new Bundle();

                            bundle.putIntArray(MESSAGE_KEY, wk_int);
                            Message msg = mhandler.obtainMessage(MESSAGE_TYPE_ANALOGR);
                            msg.setData(bundle);
                            mhandler.sendMessage(msg);
                            analogr2flag = true;
                            analogr2Index[pointerIndex][ANALOG_X] = wk_int[ANALOG_X];
                            analogr2Index[pointerIndex][ANALOG_Y] = wk_int[ANALOG_Y];
                        }
                    }

                    if ((result & RESOURCEID_ANALOGL) != 0) {
                        // In MOVE mode the left stick anchors its origin and also presses the key
                        // LT_BUTTON. AnalogLAreaDoubleSendFlag makes onActionUp send the
                        // matching release.
                        if (analogModeType == ANALOGMODE_MOVE){
                            analoglCentFX = x;
                            analoglCentFY = y;
                            Bundle bundle = new Bundle();
                            int[] wk_int = new int[]{RemoteControllerSendValueConstant.LT_BUTTON, 1};
                            bundle.putIntArray(MESSAGE_KEY, wk_int);
                            Message msg = mhandler.obtainMessage(MESSAGE_TYPE_KEY);
                            msg.setData(bundle);
                            mhandler.sendMessage(msg);
                            AnalogLAreaDoubleSendFlag = true;
                        } else {
                            // NORMAL-mode left stick value, computed like the right stick's from
                            // the measured centre and sent as ANALOGL.
                            int[] wk_int = new int[2];
                            wk_int[0] = ((x - analoglCenterX) * ANALOG_MAX_DATA / (analoglCenterX - analoglStartX - START_PADDINGLX));
                            wk_int[1] = ((y - analoglCenterY) * ANALOG_MAX_DATA / (analoglCenterY - analoglStartY - START_PADDINGLY));

                            Bundle bundle = new Bundle();
                            bundle.putIntArray(MESSAGE_KEY, wk_int);
                            Message msg = mhandler.obtainMessage(MESSAGE_TYPE_ANALOGL);
                            msg.setData(bundle);
                            mhandler.sendMessage(msg);
                            analoglflag = true;
                            analoglIndex[pointerIndex][ANALOG_X] = wk_int[ANALOG_X];
                            analoglIndex[pointerIndex][ANALOG_Y] = wk_int[ANALOG_Y];
                        }
                    }
                } else {
                    // Buttons are tested only when neither the d-pad nor any stick was hit.
                    result = getGamebuttonIndex(x, y);
                    if (result >= 0) {
                        Log.d(TAG + " getGamebuttonIndex");
                        // Indexes 6 to 9 are the buttons the dim thread fades. A touch at index 6
                        // or above wakes them if they are dimmed and restarts their 10 s timer.
                        if (result >= 6) {
                            if (gamepadFadeoutUnusualThread != null && gamepadFadeoutUnusualThread.isFadeouted()) {
                                gamepadFadeoutUnusualThread.fadein();
                                lastTouchUnusualMilliSeconds = System.currentTimeMillis();
                            }
                        }
                        switchGamebuttonImage(result, TAP);

                        Bundle bundle = new Bundle();
                        int[] wk_int = new int[]{gameButtons[result].getValue(), 1};
                        bundle.putIntArray(MESSAGE_KEY, wk_int);

                        // The mode button sends MODECHG and then releases everything held.
                        // keyDownCanel runs before this pointer is recorded, so the mode button
                        // itself is not among the entries it releases.
                        if (wk_int[0] == Integer.MAX_VALUE) {
                            Message msg = mhandler.obtainMessage(MESSAGE_TYPE_MODECHG);
                            msg.setData(bundle);
                            mhandler.sendMessage(msg);
                            keyDownCanel();
                        }else {
                            // Value 19 toggles the pause flag and value 9 clears it. Both keys are
                            // still sent as normal presses below.
                            if (wk_int[0] == 19) {
                                if (!m_send_pause) {
                                    m_send_pause = true;
                                } else {
                                    m_send_pause = false;
                                }
                            }
                            if (wk_int[0] == 9) {
                                m_send_pause = false;
                            }
                            Message msg = mhandler.obtainMessage(MESSAGE_TYPE_KEY);
                            msg.setData(bundle);
                            mhandler.sendMessage(msg);
                        }
                        // Recorded so that move can detect sliding off the button and up knows
                        // what to release.
                        gameButtonIndex[pointerIndex] = result;
                        vibration();
                    }
                }
            }
        }
    }

    /**
     * pointerIndex is the pointer id. A finger recorded on the d-pad stays in the d-pad branch.
     * Any other finger is first clamped and tested against the sticks, and only falls back to
     * button tracking when it hits none.
     */
    private void handleOnScreenGamepadMove(int x, int y, int pointerIndex, boolean showGamepad) {
        lastTouchMilliSeconds = System.currentTimeMillis();

        if (MAX_POINTERS <= pointerIndex) {
            return;
        }

        if (showGamepad){
            if (dpadIndex[pointerIndex] >= DPAD_CENTER) {
                int result = getDpadValue(x, y);
                // Sliding onto the centre or off the d-pad releases through the up path and sends
                // one more {-1, 0}. The finger is then kept as DPAD_CENTER, so it stays a d-pad
                // finger and presses again on moving back onto a direction. While it stays put,
                // result equals the stored value and nothing repeats.
                if (result < 0) {
                    switchDpadImage(result, RELEASE);
                    handleOnScreenGamepadUp(x, y, pointerIndex, showGamepad);

                    Bundle bundle = new Bundle();
                    int[] wk_int = new int[]{-1, 0};
                    bundle.putIntArray(MESSAGE_KEY, wk_int);
                    Message msg = mhandler.obtainMessage(MESSAGE_TYPE_DPAD);
                    msg.setData(bundle);
                    mhandler.sendMessage(msg);

                    dpadIndex[pointerIndex] = DPAD_CENTER;
                } else if (result != dpadIndex[pointerIndex]) {
                    switchDpadImage(result, TAP);

                    Bundle bundle = new Bundle();
                    int[] wk_int = new int[]{result, 1};
                    bundle.putIntArray(MESSAGE_KEY, wk_int);
                    Message msg = mhandler.obtainMessage(MESSAGE_TYPE_DPAD);
                    msg.setData(bundle);
                    mhandler.sendMessage(msg);

                    dpadIndex[pointerIndex] = result;
                }
            } else {
                // A finger that drives a stick is clamped into that stick's rectangle. Dragging
                // past the edge therefore keeps reporting the edge value (131070 for the 200 px
                // example) instead of leaving the stick.
                if (analoglflag) {
                    if (analoglIndex[pointerIndex][ANALOG_X] != ANALOG_OUT_RANGE) {
                        if (analoglStartX > x) x = analoglStartX;
                        if (analoglStartY > y) y = analoglStartY;
                        if (analoglEndX < x) x = analoglEndX;
                        if (analoglEndY < y) y = analoglEndY;
                    }
                }
                if (analogrflag) {
                    if (analogrIndex[pointerIndex][ANALOG_X] != ANALOG_OUT_RANGE) {
                        if (analogrStartX > x) x = analogrStartX;
                        if (analogrStartY > y) y = analogrStartY;
                        if (analogrEndX < x) x = analogrEndX;
                        if (analogrEndY < y) y = analogrEndY;
                    }
                }

                if (analogr2flag) {
                    if (analogr2Index[pointerIndex][ANALOG_X] != ANALOG_OUT_RANGE) {
                        if (analogr2StartX > x) x = analogr2StartX;
                        if (analogr2StartY > y) y = analogr2StartY;
                        if (analogr2EndX < x) x = analogr2EndX;
                        if (analogr2EndY < y) y = analogr2EndY;
                    }
                }

                int result = getAnalogValue(x, y);
                Log.d("handleOnScreenGamepadUp analogValue = " + Integer.toString(result));
                if (result >= ANALOGL_CENTER) {
                    if (analogModeType == ANALOGMODE_NORMAL )
                        switchAnalogImage(result, TAP);
                    if (ANALOGR_CENTER >= result)
                        return;

                    // The offset is taken from CentF. In NORMAL mode this is the measured centre,
                    // so the result matches the down formula. In MOVE mode it is the touch-down
                    // anchor. A pointer not yet recorded holds ANALOG_OUT_RANGE, so its first move
                    // always sends.
                    if ((result & RESOURCEID_ANALOGR) != 0) {
                        int x_analogr = x - analogrCentFX;
                        int y_analogr = y - analogrCentFY;
                        int[] wk_int = new int[2];
                        wk_int[ANALOG_X] = (x_analogr * ANALOG_MAX_DATA / (analogrCenterX - analogrStartX - START_PADDINGRX));
                        wk_int[ANALOG_Y] = (y_analogr * ANALOG_MAX_DATA / (analogrCenterY - analogrStartY - START_PADDINGRY));
                        if ((wk_int[ANALOG_X] != analogrIndex[pointerIndex][ANALOG_X]) || (wk_int[ANALOG_Y] != analogrIndex[pointerIndex][ANALOG_Y])) {
                            Bundle bundle = new Bundle();

                            bundle.putIntArray(MESSAGE_KEY, wk_int);
                            Message msg = mhandler.obtainMessage(MESSAGE_TYPE_ANALOGR);
                            msg.setData(bundle);
                            mhandler.sendMessage(msg);


                            analogrIndex[pointerIndex][ANALOG_X] = wk_int[ANALOG_X];
                            analogrIndex[pointerIndex][ANALOG_Y] = wk_int[ANALOG_Y];
                            analogrflag = true;
                        }
                    }
                    // Same update for the second right area, again sent as ANALOGR.
                    if ((result & RESOURCEID_ANALOGR2) != 0) {
                        int x_analogr2 = x - analogr2CentFX;
                        int y_analogr2 = y - analogr2CentFY;
                        int[] wk_int = new int[2];
                        wk_int[ANALOG_X] = (x_analogr2 * ANALOG_MAX_DATA / (analogr2CenterX - analogr2StartX - START_PADDINGR2X));
                        wk_int[ANALOG_Y] = (y_analogr2 * ANALOG_MAX_DATA / (analogr2CenterY - analogr2StartY - START_PADDINGR2Y));
                        if ((wk_int[ANALOG_X] != analogr2Index[pointerIndex][ANALOG_X]) || (wk_int[ANALOG_Y] != analogr2Index[pointerIndex][ANALOG_Y])) {
                            Bundle bundle = new Bundle();

                            bundle.putIntArray(MESSAGE_KEY, wk_int);
                            Message msg = mhandler.obtainMessage(MESSAGE_TYPE_ANALOGR);
                            msg.setData(bundle);
                            mhandler.sendMessage(msg);


                            analogr2Index[pointerIndex][ANALOG_X] = wk_int[ANALOG_X];
                            analogr2Index[pointerIndex][ANALOG_Y] = wk_int[ANALOG_Y];
                            analogr2flag = true;
                        }
                    }

                    // Same update for the left stick, sent as ANALOGL. This branch also records
                    // the pointer, so a MOVE-mode left touch has an entry only after it has moved.
                    if ((result & RESOURCEID_ANALOGL) != 0) {
                        int x_analogl = x - analoglCentFX;
                        int y_analogl = y - analoglCentFY;

                        int[] wk_int = new int[2];
                        wk_int[ANALOG_X] = (x_analogl * ANALOG_MAX_DATA / (analoglCenterX - analoglStartX - START_PADDINGLX));
                        wk_int[ANALOG_Y] = (y_analogl * ANALOG_MAX_DATA / (analoglCenterY - analoglStartY - START_PADDINGLY));
                        if ((wk_int[ANALOG_X] != analoglIndex[pointerIndex][ANALOG_X]) || (wk_int[ANALOG_Y] != analoglIndex[pointerIndex][ANALOG_Y])) {
                            Bundle bundle = new Bundle();
                            bundle.putIntArray(MESSAGE_KEY, wk_int);
                            Message msg = mhandler.obtainMessage(MESSAGE_TYPE_ANALOGL);

                            Log.d("X value = " + Integer.toString(wk_int[ANALOG_X]) + "Y value = " + Integer.toString(wk_int[ANALOG_Y]));
                            msg.setData(bundle);
                            mhandler.sendMessage(msg);


                            analoglIndex[pointerIndex][ANALOG_X] = wk_int[ANALOG_X];
                            analoglIndex[pointerIndex][ANALOG_Y] = wk_int[ANALOG_Y];
                            analoglflag = true;
                        }
                    }
                } else if (gameButtonIndex[pointerIndex] >= 0){
                    // Sliding to another button, or off all buttons, releases the old one through
                    // the up path. Landing on a new button presses it through the down path, which
                    // runs its full hit-test order again.
                    result = getGamebuttonIndex(x, y);
                    if (result != gameButtonIndex[pointerIndex]){
                        handleOnScreenGamepadUp(x, y, pointerIndex, showGamepad);
                        if (result >=0){
                            handleOnScreenGamepadDown(x, y, pointerIndex, showGamepad);
                        }
                    }
                }
            }
        }
    }

    /**
     * Checks in a fixed order and returns after the first match: sticks recorded for this pointer
     * (left, right, second right), then a stick hit at the lift point, then the d-pad, then a game
     * button.
     */
    private void handleOnScreenGamepadUp(int x, int y, int pointerIndex, boolean showGamepad) {
        String TAG = "handleOnScreenGamepadUp";
        Log.d(TAG);
        lastTouchMilliSeconds = System.currentTimeMillis();

        if (MAX_POINTERS <= pointerIndex) {
            return;
        }
        if (showGamepad){
            // Releasing the left stick sends {0, 0}. In NORMAL mode its direction images are also
            // restored.
            if (analoglIndex[pointerIndex][ANALOG_X] != ANALOG_OUT_RANGE){
                Log.d(TAG + " analoglflag");

                if (analogModeType == ANALOGMODE_NORMAL )
                    switchAnalogImage(RESOURCEID_ANALOGL, RELEASE);

                Bundle bundle = new Bundle();
                int[] wk_int = new int[2];
                wk_int[0] = 0;
                wk_int[1] = 0;
                bundle.putIntArray(MESSAGE_KEY, wk_int);

                Message msg = mhandler.obtainMessage(MESSAGE_TYPE_ANALOGL);
                msg.setData(bundle);
                mhandler.sendMessage(msg);


                analoglflag = false;
                analoglIndex[pointerIndex][ANALOG_X] = ANALOG_OUT_RANGE;
                analoglIndex[pointerIndex][ANALOG_Y] = ANALOG_OUT_RANGE;

                return;
            }
            if (analogrIndex[pointerIndex][ANALOG_X] != ANALOG_OUT_RANGE){
                Log.d(TAG + " analogrflag");
                if (analogModeType == ANALOGMODE_NORMAL )
                    switchAnalogImage(RESOURCEID_ANALOGR, RELEASE);
                // The owed RT release is sent before the stick is zeroed, with a 100 ms pause in
                // between that blocks the calling thread.
                if (AnalogRAreaDoubleSendFlag) {
                    Bundle bundle = new Bundle();
                    int[] wk_int = new int[]{RemoteControllerSendValueConstant.RT_BUTTON, 0};
                    bundle.putIntArray(MESSAGE_KEY, wk_int);
                    Message msg = mhandler.obtainMessage(MESSAGE_TYPE_KEY);
                    msg.setData(bundle);
                    mhandler.sendMessage(msg);
                    switchGamebuttonImage(10, RELEASE);
                    AnalogRAreaDoubleSendFlag = false;
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                    }
                }


                Bundle bundle = new Bundle();
                int[] wk_int = new int[2];
                wk_int[ANALOG_X] = 0;
                wk_int[ANALOG_Y] = 0;
                bundle.putIntArray(MESSAGE_KEY, wk_int);

                Message msg = mhandler.obtainMessage(MESSAGE_TYPE_ANALOGR);
                msg.setData(bundle);
                mhandler.sendMessage(msg);

                analogrflag = false;
                analogrIndex[pointerIndex][ANALOG_X] = ANALOG_OUT_RANGE;
                analogrIndex[pointerIndex][ANALOG_Y] = ANALOG_OUT_RANGE;


            return;
        }

        if (analogr2Index[pointerIndex][ANALOG_X] != ANALOG_OUT_RANGE){
            Log.d(TAG + " analogrflag");
            if (analogModeType == ANALOGMODE_NORMAL )
                switchAnalogImage(RESOURCEID_ANALOGR, RELEASE);

            Bundle bundle = new Bundle();
            int[] wk_int = new int[2];
            wk_int[ANALOG_X] = 0;
            wk_int[ANALOG_Y] = 0;
            bundle.putIntArray(MESSAGE_KEY, wk_int);

            Message msg = mhandler.obtainMessage(MESSAGE_TYPE_ANALOGR);
            msg.setData(bundle);
            mhandler.sendMessage(msg);

            analogr2flag = false;
            analogr2Index[pointerIndex][ANALOG_X] = ANALOG_OUT_RANGE;
            analogr2Index[pointerIndex][ANALOG_Y] = ANALOG_OUT_RANGE;


            return;
        }



            // Reached by fingers with no recorded stick, such as a MOVE-mode tap that never moved.
            // The release is chosen by where the finger lifts, so lifting outside every stick
            // rectangle skips this block.
            int result = getAnalogValue(x, y);
            if (result >= ANALOGL_CENTER) {
                Log.d(TAG + " ANALOGL_CENTER");
                // Masking with 0xff00 drops the direction byte: 0x102 becomes 0x100, and the left
                // centre code 0xFFFFF1FE becomes 0xF100. The stick bits are then tested in the
                // order right, second right, left, so only one stick is released per lift.
                int TempID = result & 0xff00;
                if (analogModeType == ANALOGMODE_NORMAL )
                    switchAnalogImage(result, RELEASE);
                if (ANALOGR_CENTER >= result)
                    return;

                if ((TempID & RESOURCEID_ANALOGR) != 0) {
                    if (AnalogRAreaDoubleSendFlag) {
                        Bundle bundle = new Bundle();
                        int[] wk_int = new int[]{RemoteControllerSendValueConstant.RT_BUTTON, 0};
                        bundle.putIntArray(MESSAGE_KEY, wk_int);
                        Message msg = mhandler.obtainMessage(MESSAGE_TYPE_KEY);
                        msg.setData(bundle);
                        mhandler.sendMessage(msg);
                        AnalogRAreaDoubleSendFlag = false;
                        try {
                            Thread.sleep(100);
                        } catch (InterruptedException e) {
                        }
                    }

                    Bundle bundle = new Bundle();
                    int[] wk_int = new int[2];
                    wk_int[ANALOG_X] = 0;
                    wk_int[ANALOG_Y] = 0;
                    bundle.putIntArray(MESSAGE_KEY, wk_int);

                    Message msg = mhandler.obtainMessage(MESSAGE_TYPE_ANALOGR);
                    msg.setData(bundle);
                    mhandler.sendMessage(msg);


                        analogrflag = false;
                        analogrIndex[pointerIndex][ANALOG_X] = ANALOG_OUT_RANGE;
                        analogrIndex[pointerIndex][ANALOG_Y] = ANALOG_OUT_RANGE;


                        return;
                    } else if ((TempID & RESOURCEID_ANALOGR2) != 0) {

                        Bundle bundle = new Bundle();
                        int[] wk_int = new int[2];
                        wk_int[ANALOG_X] = 0;
                        wk_int[ANALOG_Y] = 0;
                        bundle.putIntArray(MESSAGE_KEY, wk_int);

                        Message msg = mhandler.obtainMessage(MESSAGE_TYPE_ANALOGR);
                        msg.setData(bundle);
                        mhandler.sendMessage(msg);

                        analogr2flag = false;
                        analogr2Index[pointerIndex][ANALOG_X] = ANALOG_OUT_RANGE;
                        analogr2Index[pointerIndex][ANALOG_Y] = ANALOG_OUT_RANGE;


                        return;
                    } else if ((TempID & RESOURCEID_ANALOGL) != 0) {

                        // Set by a touch down on the left stick area in MOVE mode.
                        if (AnalogLAreaDoubleSendFlag) {
                            Bundle bundle = new Bundle();
                            int[] wk_int = new int[]{RemoteControllerSendValueConstant.LT_BUTTON, 0};
                            bundle.putIntArray(MESSAGE_KEY, wk_int);
                            Message msg = mhandler.obtainMessage(MESSAGE_TYPE_KEY);
                            msg.setData(bundle);
                            mhandler.sendMessage(msg);
                            AnalogLAreaDoubleSendFlag = false;
                            try {
                                Thread.sleep(100);
                            } catch (InterruptedException e) {
                            }
                        }
                        Bundle bundle = new Bundle();
                        int[] wk_int = new int[2];
                        wk_int[0] = 0;
                        wk_int[1] = 0;
                        bundle.putIntArray(MESSAGE_KEY, wk_int);

                        Message msg = mhandler.obtainMessage(MESSAGE_TYPE_ANALOGL);
                        msg.setData(bundle);
                        mhandler.sendMessage(msg);


                        analoglflag = false;
                        analoglIndex[pointerIndex][ANALOG_X] = ANALOG_OUT_RANGE;
                        analoglIndex[pointerIndex][ANALOG_Y] = ANALOG_OUT_RANGE;


                        return;
                    }

            }


                // Whatever direction was held, the d-pad release is always {-1, 0}.
                if (dpadIndex[pointerIndex] >= DPAD_CENTER) {
                    Log.d(TAG + " DPAD_CENTER");
                    switchDpadImage(dpadIndex[pointerIndex], RELEASE);

                    Bundle bundle = new Bundle();
                    int[] wk_int = new int[]{-1, 0};
                    bundle.putIntArray(MESSAGE_KEY, wk_int);
                    Message msg = mhandler.obtainMessage(MESSAGE_TYPE_DPAD);
                    msg.setData(bundle);
                    mhandler.sendMessage(msg);

                    dpadIndex[pointerIndex] = DPAD_OUT_RANGE;
                    return;
                } else if (gameButtonIndex[pointerIndex] >= 0) {
                    Log.d(TAG + " gameButtonIndex");
                    switchGamebuttonImage(gameButtonIndex[pointerIndex], RELEASE);
                    int temp_idex = gameButtons[gameButtonIndex[pointerIndex]].getValue();
                    Bundle bundle = new Bundle();
                    int[] wk_int = new int[]{gameButtons[gameButtonIndex[pointerIndex]].getValue(), 0};
                    // The mode button sends nothing on release.
                    if (wk_int[0] != Integer.MAX_VALUE){
                        // values in the 0x7001xxxx range are released only on every second lift
                        if ((wk_int[0] & RemoteControllerSendValueConstant.UPPER32_MASK) == RemoteControllerSendValueConstant.DOUBLE_DEFINE){
                           // First lift: the button is shown pressed again, nothing is sent and
                           // the pointer keeps its entry. Second lift: {value, 0} is sent and the
                           // entry is cleared. Example: press (sends {v,1}), lift (nothing), press
                           // ({v,1}), lift ({v,0}).
                           if (!Double_Flag)
                           {
                               switchGamebuttonImage(gameButtonIndex[pointerIndex], TAP);
                               Double_Flag = true;
                           }
                           else
                           {
                               Double_Flag = false;
                               bundle.putIntArray(MESSAGE_KEY, wk_int);
                               Message msg = mhandler.obtainMessage(MESSAGE_TYPE_KEY);
                               msg.setData(bundle);
                               mhandler.sendMessage(msg);
                               gameButtonIndex[pointerIndex] = GAMEBUTTON_OUT_RANGE;
                           }
                        }
                        else {
                            bundle.putIntArray(MESSAGE_KEY, wk_int);
                            Message msg = mhandler.obtainMessage(MESSAGE_TYPE_KEY);
                            msg.setData(bundle);
                            mhandler.sendMessage(msg);
                            gameButtonIndex[pointerIndex] = GAMEBUTTON_OUT_RANGE;
                        }

                    }


                }

        }

    }
    /**
     * Releases everything held by any pointer, in this order: right and second right sticks,
     * d-pad, game buttons, left stick. Each release message is sent as in the up path, and the
     * per-pointer state is cleared.
     */
    private void keyDownCanel() {
        for (int i = 0; i < analogrIndex.length; i++) {
            // A pointer holding either right area gets one zero ANALOGR message, and both of its
            // right entries are cleared.
            if ((analogrIndex[i][ANALOG_X] != ANALOG_OUT_RANGE) || (analogrIndex[i][ANALOG_Y] != ANALOG_OUT_RANGE)|| (analogr2Index[i][ANALOG_X] != ANALOG_OUT_RANGE) || (analogr2Index[i][ANALOG_Y] != ANALOG_OUT_RANGE)) {
                if (AnalogRAreaDoubleSendFlag) {
                    Bundle bundle = new Bundle();
                    int[] wk_int = new int[]{RemoteControllerSendValueConstant.RT_BUTTON, 0};
                    bundle.putIntArray(MESSAGE_KEY, wk_int);
                    Message msg = mhandler.obtainMessage(MESSAGE_TYPE_KEY);
                    msg.setData(bundle);
                    mhandler.sendMessage(msg);
                    AnalogRAreaDoubleSendFlag = false;
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                    }
                }

                Bundle bundle = new Bundle();
                int[] wk_int = new int[2];
                wk_int[ANALOG_X] = 0;
                wk_int[ANALOG_Y] = 0;
                bundle.putIntArray(MESSAGE_KEY, wk_int);

                Message msg = mhandler.obtainMessage(MESSAGE_TYPE_ANALOGR);
                msg.setData(bundle);
                mhandler.sendMessage(msg);


                analogrIndex[i][ANALOG_X] = ANALOG_OUT_RANGE;
                analogrIndex[i][ANALOG_Y] = ANALOG_OUT_RANGE;
                analogr2Index[i][ANALOG_X] = ANALOG_OUT_RANGE;
                analogr2Index[i][ANALOG_Y] = ANALOG_OUT_RANGE;
                analogrflag = false;
                analogr2flag = false;
            }

        }
        // Each d-pad finger gets its own {-1, 0} release.
        for (int i = 0; i < dpadIndex.length; i++) {
            if (dpadIndex[i] >= DPAD_CENTER) {
                Log.d("handleOnScreenGamepadUp DPAD_CENTER");
                switchDpadImage(dpadIndex[i], RELEASE);

                Bundle bundle = new Bundle();
                int[] wk_int = new int[]{-1, 0};
                bundle.putIntArray(MESSAGE_KEY, wk_int);
                Message msg = mhandler.obtainMessage(MESSAGE_TYPE_DPAD);
                msg.setData(bundle);
                mhandler.sendMessage(msg);

                dpadIndex[i] = DPAD_OUT_RANGE;
            }

        }

        // Uses the same two-lift rule as the up path. Unlike the up path, the entry is cleared in
        // every case.
        for (int i = 0; i < gameButtonIndex.length; i++) {
            if (gameButtonIndex[i] >= 0) {
                Log.d("handleOnScreenGamepadUp gameButtonIndex");

                switchGamebuttonImage(gameButtonIndex[i], RELEASE);

                Bundle bundle = new Bundle();
                int[] wk_int = new int[]{gameButtons[gameButtonIndex[i]].getValue(), 0};
                if (wk_int[0] != Integer.MAX_VALUE){
                    if ((wk_int[0] & RemoteControllerSendValueConstant.UPPER32_MASK) == RemoteControllerSendValueConstant.DOUBLE_DEFINE){
                        if (!Double_Flag)
                        {
                            switchGamebuttonImage(gameButtonIndex[i], TAP);
                            Double_Flag = true;
                        }
                        else
                        {
                            Double_Flag = false;
                            bundle.putIntArray(MESSAGE_KEY, wk_int);
                            Message msg = mhandler.obtainMessage(MESSAGE_TYPE_KEY);
                            msg.setData(bundle);
                            mhandler.sendMessage(msg);
                        }
                    }
                    else {
                        bundle.putIntArray(MESSAGE_KEY, wk_int);
                        Message msg = mhandler.obtainMessage(MESSAGE_TYPE_KEY);
                        msg.setData(bundle);
                        mhandler.sendMessage(msg);
                    }

                }

                gameButtonIndex[i] = GAMEBUTTON_OUT_RANGE;
            }

        }
        // The owed LT press is released first, then the left stick is zeroed.
        for (int i = 0; i < analoglIndex.length; i++) {
            if ((analoglIndex[i][ANALOG_X] != ANALOG_OUT_RANGE) || (analoglIndex[i][ANALOG_Y] != ANALOG_OUT_RANGE)){
                if (AnalogLAreaDoubleSendFlag) {
                    Bundle bundle = new Bundle();
                    int[] wk_int = new int[]{RemoteControllerSendValueConstant.LT_BUTTON, 0};
                    bundle.putIntArray(MESSAGE_KEY, wk_int);
                    Message msg = mhandler.obtainMessage(MESSAGE_TYPE_KEY);
                    msg.setData(bundle);
                    mhandler.sendMessage(msg);
                    AnalogLAreaDoubleSendFlag = false;
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                    }
                }

                Bundle bundle2 = new Bundle();
                int[] wk_int2 = new int[2];
                wk_int2[0] = 0;
                wk_int2[1] = 0;
                bundle2.putIntArray(MESSAGE_KEY, wk_int2);

                Message msg2 = mhandler.obtainMessage(MESSAGE_TYPE_ANALOGL);
                msg2.setData(bundle2);
                mhandler.sendMessage(msg2);


                analoglflag = false;
                analoglIndex[i][ANALOG_X] = ANALOG_OUT_RANGE;
                analoglIndex[i][ANALOG_Y] = ANALOG_OUT_RANGE;

        }
        }

    }
    /**
     * Returns 0 for up, 9000 for right, 18000 for down and 27000 for left (window y grows
     * downward), with each direction covering a 90° sector. Returns DPAD_CENTER inside the centre
     * zone and DPAD_OUT_RANGE outside the circle. Squared distances avoid a square root.
     */
    private int getDpadValue(int x, int y) {
        int x_dpad = x - dpadCenterX;
        int y_dpad = y - dpadCenterY;
        int dpadDistance = (x_dpad * x_dpad) + (y_dpad * y_dpad);

        if (dpadDistance > mHalfSizePow2) {
            return DPAD_OUT_RANGE;
        } else if (dpadDistance < mDeadzone) {
            return DPAD_CENTER;
        } else  {
            double radian;
            // Example on a 200 px pad: offset (+50,-10) has a squared distance of 2600, inside
            // (312, 10000]. atan(-0.2) is about -0.197 rad, between -π/4 and π/4, so the result is
            // 9000 (right).
            if(x_dpad > 0) {
                radian = Math.atan((double) y_dpad / x_dpad);
                if (radian <= Math.PI * -0.25) {
                    return 0;
                } else if (radian <= Math.PI * 0.25) {
                    return 9000;
                }
                return 18000;
            } else if(x_dpad < 0) {
                radian = Math.atan((double) y_dpad / x_dpad);
                if (radian <= Math.PI * -0.25) {
                    return 18000;
                } else if (radian <= Math.PI * 0.25) {
                    return 27000;
                }
            } else {
                // On the vertical line, a point below the centre is down. A point above it falls
                // through to 0 (up).
                if(y_dpad > 0) {
                    return 18000;
                }
            }
            return 0;
        }
    }
    /**
     * Returns ANALOG_OUT_RANGE, a centre code (a CENTER marker combined with a stick bit), or a
     * direction in the low byte combined with the bits of every stick rectangle hit.
     */
    private int getAnalogValue(int x, int y) {
        int x_analogl = x - analoglCentFX;
        int y_analogl = y - analoglCentFY;
        int x_analogr = x - analogrCentFX;
        int y_analogr = y - analogrCentFY;
        int x_analogr2 = x - analogr2CentFX;
        int y_analogr2 = y - analogr2CentFY;
        // Squared distances from each stick's current origin. The centre tests below use these raw
        // values whichever rectangle was hit.
        int distancel = (x_analogl * x_analogl) + (y_analogl * y_analogl);
        int distancer = (x_analogr * x_analogr) + (y_analogr * y_analogr);
        int distancer2 = (x_analogr2 * x_analogr2) + (y_analogr2 * y_analogr2);


        // Counts the rectangles missed. The result is out of range only when every tested
        // rectangle misses.
        int numOverRange = 0;
        int TempID = 0;
        if (x >= analoglStartX && x <= analoglEndX) {
            if (y >= analoglStartY && y <= analoglEndY) {
                TempID = RESOURCEID_ANALOGL;
            } else {
                numOverRange = numOverRange + 1;
            }
        } else {
            numOverRange = numOverRange + 1;
        }

        if (x >= analogrStartX && x <= analogrEndX) {
            if (y >= analogrStartY && y <= analogrEndY) {
                TempID = TempID | RESOURCEID_ANALOGR;
            } else {
                numOverRange = numOverRange + 1;
            }
        } else {
            numOverRange = numOverRange + 1;
        }
        // The second right rectangle is tested only while analogr2flag is set. Otherwise two
        // misses are enough to be out of range.
        if (analogr2flag){
            if (x >= analogr2StartX && x <= analogr2EndX) {
                if (y >= analogr2StartY && y <= analogr2EndY) {
                    TempID = TempID | RESOURCEID_ANALOGR2;
                } else {
                    numOverRange = numOverRange + 1;
                }
            } else {
                numOverRange = numOverRange + 1;
            }
        }
        if(analogr2flag){
            if (numOverRange >=3 ){
                return ANALOG_OUT_RANGE;
            }
        } else {
            if (numOverRange >=2 ){
                return ANALOG_OUT_RANGE;
            }
        }


            // the direction is taken from the single stick that was hit
            if (TempID != RESOURCEID_ANALOGL) {
                // If two overlapping rectangles are both hit, TempID has two bits, none of these
                // equalities hold, and the offset ends up (0,0). That yields UP with both bits
                // unless a centre zone matches first.
                x_analogl = 0;
                y_analogl = 0;
            }
            if (TempID != RESOURCEID_ANALOGR) {
                x_analogr = x_analogl;
                y_analogr = y_analogl;
            }
            if (TempID != RESOURCEID_ANALOGR2 || !analogr2flag) {
                x_analogr2 = x_analogr;
                y_analogr2 = y_analogr;
            }

            // The centre zones are tested in the order left, right, second right. The second right
            // zone counts only while analogr2flag is set.
            if (distancel < analoglmDeadzone) {
            return (ANALOGL_CENTER | RESOURCEID_ANALOGL);
        } else if (distancer < analogrmDeadzone) {
            return (ANALOGR_CENTER | RESOURCEID_ANALOGR);
        } else if (distancer2 < analogr2mDeadzone && analogr2flag) {
            return (ANALOGR_CENTER | RESOURCEID_ANALOGR2);
        } else {

            double radian;
            // Eight 45° sectors with boundaries at ±π/8 and ±3π/8. Example: offset (+30,-30) gives
            // atan(-1) = -π/4, which is RIGHT_UP. Offset (+30,+5) gives atan(0.167), about 0.17
            // and below π/8 (0.39), which is RIGHT.
            if (x_analogr2 > 0) {
                radian = Math.atan((double) y_analogr2 / x_analogr2);
                if (radian <= Math.PI * -0.375) {
                    return (0 | TempID);
                } else if (radian <= Math.PI * -0.125) {
                    return (RESOURCEID_ANALOG_RIGHT_UP | TempID);
                } else if (radian <= Math.PI * 0.125) {
                    return (RESOURCEID_ANALOG_RIGHT | TempID);
                } else if (radian <= Math.PI * 0.375) {
                    return (RESOURCEID_ANALOG_RIGHT_DOWN | TempID);
                }
                return (RESOURCEID_ANALOG_DOWN | TempID);
            } else if (x_analogr2 < 0) {
                // Mirrored for the left half. Offset (-30,+30) gives atan(-1) = -π/4, which is
                // LEFT_DOWN, since positive y is below the centre.
                radian = Math.atan((double) y_analogr2 / x_analogr2);
                if (radian <= Math.PI * -0.375) {
                    return (RESOURCEID_ANALOG_DOWN | TempID);
                } else if (radian <= Math.PI * -0.125) {
                    return (RESOURCEID_ANALOG_LEFT_DOWN | TempID);
                } else if (radian <= Math.PI * 0.125) {
                    return (RESOURCEID_ANALOG_LEFT | TempID);
                } else if (radian <= Math.PI * 0.375) {
                    return (RESOURCEID_ANALOG_LEFT_UP | TempID);
                }
            } else {
                if (y_analogr2 > 0) {
                    return (RESOURCEID_ANALOG_DOWN | TempID);
                }
            }
            // Reached for steep upward offsets with x negative and for x of 0 with y at or above
            // the origin.
            return (RESOURCEID_ANALOG_UP | TempID);
        }
    }

    /**
     * Returns the first live button whose rectangle contains the point, so where rectangles
     * overlap the lower index wins. Returns -1 when none match.
     */
    private int getGamebuttonIndex(int x, int y) {
        for (int i=0; i < buttonTable_length; i++){
            if (gameButtons[i].inArea(x,y)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * The parameter RELEASE shadows the field of the same name. All four images are first
     * re-enabled, then a press disables the image for its direction, or two images for the
     * combined values. Negative values leave all four shown released.
     */
    private void switchDpadImage(int dpadIndex, boolean RELEASE) {

        for (int i = 0; i < dpadResourceId.length; i++) {
            ImageView imageView = customLayout.findViewById(dpadResourceId[i]);
            if (imageView != null) {
                if (!imageView.isEnabled()){
                    imageView.setEnabled(true);
                }
            }
        }
        if (!RELEASE) {
            switch (dpadIndex) {
                case 0:
                    ImageView imageView1 = customLayout.findViewById(dpadResourceId[RESOURCEID_DPAD_UP]);
                    imageView1.setEnabled(false);
                    break;
                case 4500:
                    ImageView imageView2_1 = customLayout.findViewById(dpadResourceId[RESOURCEID_DPAD_UP]);
                    imageView2_1.setEnabled(false);
                    ImageView imageView2_2 = customLayout.findViewById(dpadResourceId[RESOURCEID_DPAD_RIGHT]);
                    imageView2_2.setEnabled(false);
                    break;
                case 9000:
                    ImageView imageView3 = customLayout.findViewById(dpadResourceId[RESOURCEID_DPAD_RIGHT]);
                    imageView3.setEnabled(false);
                    break;
                case 13500:
                    ImageView imageView4_1 = customLayout.findViewById(dpadResourceId[RESOURCEID_DPAD_RIGHT]);
                    imageView4_1.setEnabled(false);

                    ImageView imageView4_2 = customLayout.findViewById(dpadResourceId[RESOURCEID_DPAD_DOWN]);
                    imageView4_2.setEnabled(false);
                    break;
                case 18000:
                    ImageView imageView5 = customLayout.findViewById(dpadResourceId[RESOURCEID_DPAD_DOWN]);
                    imageView5.setEnabled(false);
                    break;
                case 22500:
                    ImageView imageView6_1 = customLayout.findViewById(dpadResourceId[RESOURCEID_DPAD_LEFT]);
                    imageView6_1.setEnabled(false);
                    ImageView imageView6_2 = customLayout.findViewById(dpadResourceId[RESOURCEID_DPAD_DOWN]);
                    imageView6_2.setEnabled(false);
                    break;
                case 27000:
                    ImageView imageView7 = customLayout.findViewById(dpadResourceId[RESOURCEID_DPAD_LEFT]);
                    imageView7.setEnabled(false);
                    break;
                case 31500:
                    ImageView imageView8_1 = customLayout.findViewById(dpadResourceId[RESOURCEID_DPAD_LEFT]);
                    imageView8_1.setEnabled(false);

                    ImageView imageView8_2 = customLayout.findViewById(dpadResourceId[RESOURCEID_DPAD_UP]);
                    imageView8_2.setEnabled(false);
                    break;
                default:
                    break;
            }
        }
    }


    /**
     * The low byte is the direction and the second byte holds the stick bits. A press in the same
     * direction as last time for that stick returns without redrawing. A release forgets both
     * sticks' last directions. Centre codes have low bytes 0xFE or 0xFF, which match no case and
     * so show every image released.
     */
    private void switchAnalogImage(int analogIndex, boolean RELEASE) {
        int tem_Which = analogIndex & 0x00ff;
        if (!RELEASE) {
            if (((analogIndex & RESOURCEID_ANALOGR) != 0) && (tem_Which <= RESOURCEID_ANALOG_LEFT_DOWN)){
            if (tem_Which == lastActiveR) {
                Log.d("it is same as before R");
                return;
            } else {
                lastActiveR = tem_Which;
            }
            }
            if (((analogIndex & RESOURCEID_ANALOGL) != 0)&& (tem_Which <= RESOURCEID_ANALOG_LEFT_DOWN)) {
            if (tem_Which == lastActiveL) {
                Log.d("it is same as before L");
                return;
            } else {
                lastActiveL = tem_Which;
            }
        }
        }else{
            lastActiveR = -1;
            lastActiveL = -1;
        }

        // Example: 0x102 has the left bit, so all eight left images are re-enabled here and the
        // switch below disables only the left "right" image.
        if ((analogIndex & RESOURCEID_ANALOGR) != 0) {
            for (int i = 0; i < analogrResourceId.length; i++) {
                ImageView imageView = customLayout.findViewById(analogrResourceId[i]);
                if (imageView != null) {
                    if (!imageView.isEnabled()){
                        imageView.setEnabled(true);
                    }
                }
            }
        }

        if ((analogIndex & RESOURCEID_ANALOGL) != 0) {
            for (int i = 0; i < analoglResourceId.length; i++) {
                ImageView imageView = customLayout.findViewById(analoglResourceId[i]);
                if (imageView != null) {
                    if (!imageView.isEnabled()){
                        imageView.setEnabled(true);
                    }
                }
            }
        }

        if (!RELEASE) {
            switch (tem_Which) {
                case RESOURCEID_ANALOG_UP: {
                    ImageView imageView1;
                    if ((analogIndex & RESOURCEID_ANALOGR) != 0) {
                        imageView1 = customLayout.findViewById(analogrResourceId[RESOURCEID_ANALOG_UP]);
                        imageView1.setEnabled(false);
                    }
                    if ((analogIndex & RESOURCEID_ANALOGL) != 0) {
                        imageView1 = customLayout.findViewById(analoglResourceId[RESOURCEID_ANALOG_UP]);
                        imageView1.setEnabled(false);
                    }
                    break;
                }
                case RESOURCEID_ANALOG_DOWN: {
                    ImageView imageView2;
                    if ((analogIndex & RESOURCEID_ANALOGR) != 0) {
                        imageView2 = customLayout.findViewById(analogrResourceId[RESOURCEID_ANALOG_DOWN]);
                        imageView2.setEnabled(false);
                    }
                    if ((analogIndex & RESOURCEID_ANALOGL) != 0) {
                        imageView2 = customLayout.findViewById(analoglResourceId[RESOURCEID_ANALOG_DOWN]);
                        imageView2.setEnabled(false);
                    }
                    break;
                }
                case RESOURCEID_ANALOG_RIGHT: {
                    ImageView imageView3;
                    if ((analogIndex & RESOURCEID_ANALOGR) != 0) {
                        imageView3 = customLayout.findViewById(analogrResourceId[RESOURCEID_ANALOG_RIGHT]);
                        imageView3.setEnabled(false);
                    }
                    if ((analogIndex & RESOURCEID_ANALOGL) != 0) {
                        imageView3 = customLayout.findViewById(analoglResourceId[RESOURCEID_ANALOG_RIGHT]);
                        imageView3.setEnabled(false);
                    }
                    break;
                }
                case RESOURCEID_ANALOG_LEFT: {
                    ImageView imageView4;
                    if ((analogIndex & RESOURCEID_ANALOGR) != 0) {
                        imageView4 = customLayout.findViewById(analogrResourceId[RESOURCEID_ANALOG_LEFT]);
                        imageView4.setEnabled(false);
                    }
                    if ((analogIndex & RESOURCEID_ANALOGL) != 0) {
                        imageView4 = customLayout.findViewById(analoglResourceId[RESOURCEID_ANALOG_LEFT]);
                        imageView4.setEnabled(false);
                    }
                    break;
                }
                case RESOURCEID_ANALOG_RIGHT_UP: {
                    ImageView imageView5;
                    if ((analogIndex & RESOURCEID_ANALOGR) != 0) {
                        imageView5 = customLayout.findViewById(analogrResourceId[RESOURCEID_ANALOG_RIGHT_UP]);
                        imageView5.setEnabled(false);
                    }
                    if ((analogIndex & RESOURCEID_ANALOGL) != 0) {
                        imageView5 = customLayout.findViewById(analoglResourceId[RESOURCEID_ANALOG_RIGHT_UP]);
                        imageView5.setEnabled(false);
                    }
                    break;
                }
                case RESOURCEID_ANALOG_RIGHT_DOWN: {
                    ImageView imageView6;
                    if ((analogIndex & RESOURCEID_ANALOGR) != 0) {
                        imageView6 = customLayout.findViewById(analogrResourceId[RESOURCEID_ANALOG_RIGHT_DOWN]);
                        imageView6.setEnabled(false);
                    }
                    if ((analogIndex & RESOURCEID_ANALOGL) != 0) {
                        imageView6 = customLayout.findViewById(analoglResourceId[RESOURCEID_ANALOG_RIGHT_DOWN]);
                        imageView6.setEnabled(false);
                    }
                    break;
                }
                case RESOURCEID_ANALOG_LEFT_UP: {
                    ImageView imageView7;
                    if ((analogIndex & RESOURCEID_ANALOGR) != 0) {
                        imageView7 = customLayout.findViewById(analogrResourceId[RESOURCEID_ANALOG_LEFT_UP]);
                        imageView7.setEnabled(false);
                    }
                    if ((analogIndex & RESOURCEID_ANALOGL) != 0) {
                        imageView7 = customLayout.findViewById(analoglResourceId[RESOURCEID_ANALOG_LEFT_UP]);
                        imageView7.setEnabled(false);
                    }
                    break;
                }
                case RESOURCEID_ANALOG_LEFT_DOWN: {
                    ImageView imageView8;
                    if ((analogIndex & RESOURCEID_ANALOGR) != 0) {
                        imageView8 = customLayout.findViewById(analogrResourceId[RESOURCEID_ANALOG_LEFT_DOWN]);
                        imageView8.setEnabled(false);
                    }
                    if ((analogIndex & RESOURCEID_ANALOGL) != 0) {
                        imageView8 = customLayout.findViewById(analoglResourceId[RESOURCEID_ANALOG_LEFT_DOWN]);
                        imageView8.setEnabled(false);
                    }
                    break;
                }
            default:
                break;
            }
        }
    }

    /**
     * A pressed button is shown by disabling its view. A view missing from customLayout is
     * skipped.
     */
    private void switchGamebuttonImage(int gamebuttonIndex, boolean RELEASE) {
        int tmp = gameButtons[gamebuttonIndex].getResourceId();
        ImageView imageView = customLayout.findViewById(tmp);
        if (imageView != null){
            imageView.setEnabled(RELEASE);
        }


    }
    public boolean isSendStatus(){
        return m_send_pause;

    }
    /**
     * Buzzes only when vibration was enabled by the preferences. API levels 25 and below use
     * VIBRATION_TIME (30 ms); newer ones use a 300 ms one-shot at default amplitude.
     */
    public void vibration() {
        Vibrator vibrator = (Vibrator) mActivity.getSystemService(Context.VIBRATOR_SERVICE);
        if (vibrator != null) {
            if (vibrationEnabled) {

                if (Build.VERSION.SDK_INT <= 25)
                {
                vibrator.vibrate(VIBRATION_TIME);
                }
                else
                {
                vibrator.vibrate(VibrationEffect.createOneShot(300, VibrationEffect.DEFAULT_AMPLITUDE));
                 }
            }
        }
    }
    /**
     * Sends a press and then a release of the same key, with a 100 ms pause between them that
     * blocks the calling thread.
     */
    private void sendKeyWithOnePushButton(int keybit) {
        Bundle bundle = new Bundle();
        int[] wk_int = {keybit, 1};

        bundle.putIntArray(MESSAGE_KEY, wk_int);

        Message msg = mhandler.obtainMessage(MESSAGE_TYPE_KEY);

        msg.setData(bundle);

        mhandler.sendMessage(msg);
        try {
            Thread.sleep(100);
        } catch (InterruptedException e) {
        }
        Bundle bundle2 = new Bundle();
        int[] wk_int2 = {keybit, 0};
        bundle2.putIntArray(MESSAGE_KEY, wk_int2);

        Message msg2 = mhandler.obtainMessage(MESSAGE_TYPE_KEY);
        msg2.setData(bundle2);

        mhandler.sendMessage(msg2);
    }

    /**
     * Polls every 10 ms. After 5 s without a gamepad touch it fades the whole pad to alpha 0 over
     * 1 s, and it restores the pad at once when fadein() is called. All view work is posted to the
     * UI thread.
     */
    private class GamepadFadeoutThread extends Thread{
        private long currentMilliSeconds = System.currentTimeMillis();
        private volatile boolean halted = false;
        private volatile boolean fadeouted = false;
        /**
         * Written by fadein() from other threads and consumed by the loop, which makes the loop
         * the only place the fade-in is started.
         */
        private volatile boolean fadeinQueued = false;

        /**
         * Resetting the shared timestamp gives each new thread a full 5 s before its first fade.
         */
        private GamepadFadeoutThread(){
            lastTouchMilliSeconds = System.currentTimeMillis();
        }

        private void halt () {
            Log.d(TAG, "Fadeout Halt");
            halted = true;
        }
        private boolean isFadeouted() {
            Log.d(TAG, "Fadeout isFadeouted");
            return fadeouted;
        }
        private void fadein () {
            Log.d(TAG, "Fadeout fadein");
            fadeinQueued = true;
        }

        @Override
        public void run() {
            Log.d(TAG, "Fadeout Start");
            while (!halted) {
                if (!fadeouted) {
                    currentMilliSeconds  = System.currentTimeMillis();
                    if ( (currentMilliSeconds - lastTouchMilliSeconds) > startFadeOutIdolMilliSeconds) {
                        // fadeouted is set before posting, so only one fade-out animation is
                        // queued per idle period.
                        fadeouted = true;
                        mActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                AlphaAnimation anime = new AlphaAnimation(1.0f, 0.0f);
                                anime.setDuration(1000);
                                anime.setInterpolator(new AccelerateInterpolator());
                                anime.setFillAfter(true);
                                anime.setFillEnabled(true);
                                gamepadView.startAnimation(anime);
                            }
                        });
                    }
                }
                // The fade-in takes 0 ms. fadeouted is cleared inside the UI runnable, so the idle
                // check resumes only after the fade-in has actually run.
                if (fadeinQueued) {
                    fadeinQueued = false;
                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            AlphaAnimation anime = new AlphaAnimation(0.0f, 1.0f);
                            anime.setDuration(0);
                            anime.setInterpolator(new AccelerateInterpolator());
                            anime.setFillAfter(true);
                            anime.setFillEnabled(true);
                            gamepadView.startAnimation(anime);
                            fadeouted = false;
                        }
                    });
                }
                try {
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    Log.stackTrace(e);
                }
            }
            Log.d(TAG, "Fadeout Exit");
        }
    }
    /**
     * Works like GamepadFadeoutThread but dims gameButtons 6 to 9 to alpha 0.1 after 10 s. Its
     * timestamp is written only by this constructor, by Click and by the down path when it wakes
     * the dimmed buttons, so other touches do not delay the dimming.
     */
    private class GamepadFadeoutUnusualThread extends Thread{
        private long currentMilliSeconds = System.currentTimeMillis();
        private volatile boolean halted = false;
        private volatile boolean fadeouted = false;
        private volatile boolean fadeinQueued = false;

        private GamepadFadeoutUnusualThread(){
            lastTouchUnusualMilliSeconds = System.currentTimeMillis();
        }

        private void halt () {
            Log.d(TAG, "Fadeout Halt");
            halted = true;
        }
        private boolean isFadeouted() {
            Log.d(TAG, "Fadeout isFadeouted");
            return fadeouted;
        }
        private void fadein () {
            Log.d(TAG, "Fadeout fadein");
            fadeinQueued = true;
        }
        @Override
        public void run() {
            Log.d(TAG, "Fadeout Start");
            while (!halted) {
                if (!fadeouted) {
                    currentMilliSeconds  = System.currentTimeMillis();
                    if ( (currentMilliSeconds - lastTouchUnusualMilliSeconds) > startFadeOutUnusualIdolMilliSeconds) {
                        fadeouted = true;
                        mActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                AlphaAnimation anime = new AlphaAnimation(1.0f, 0.1f);
                                anime.setDuration(1000);
                                anime.setInterpolator(new AccelerateInterpolator());
                                anime.setFillAfter(true);
                                anime.setFillEnabled(true);
                                // Needs gameButtons 6 to 9 filled by the active GamePadInit
                                // variant, because these slots are read without a null check.
                                int tmp = gameButtons[6].getResourceId();
                                ImageView imageView = customLayout.findViewById(tmp);
                                if (imageView != null) {
                                    imageView.startAnimation(anime);
                                }

                                int tmp1 = gameButtons[7].getResourceId();
                                ImageView imageView1 = customLayout.findViewById(tmp1);
                                if (imageView1 != null) {
                                    imageView1.startAnimation(anime);
                                }

                                int tmp2 = gameButtons[8].getResourceId();
                                ImageView imageView2 = customLayout.findViewById(tmp2);
                                if (imageView2 != null) {
                                    imageView2.startAnimation(anime);
                                }

                                int tmp3 = gameButtons[9].getResourceId();
                                ImageView imageView3 = customLayout.findViewById(tmp3);
                                if (imageView3 != null) {
                                    imageView3.startAnimation(anime);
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
                            AlphaAnimation anime = new AlphaAnimation(0.1f, 1.0f);
                            anime.setDuration(0);
                            anime.setInterpolator(new AccelerateInterpolator());
                            anime.setFillAfter(true);
                            anime.setFillEnabled(true);
                            int tmp = gameButtons[6].getResourceId();
                            ImageView imageView = customLayout.findViewById(tmp);
                            if (imageView != null) {
                                imageView.startAnimation(anime);
                            }

                            int tmp1 = gameButtons[7].getResourceId();
                            ImageView imageView1 = customLayout.findViewById(tmp1);
                            if (imageView1 != null) {
                                imageView1.startAnimation(anime);
                            }

                            int tmp2 = gameButtons[8].getResourceId();
                            ImageView imageView2 = customLayout.findViewById(tmp2);
                            if (imageView2 != null) {
                                imageView2.startAnimation(anime);
                            }

                            int tmp3 = gameButtons[9].getResourceId();
                            ImageView imageView3 = customLayout.findViewById(tmp3);
                            if (imageView3 != null) {
                                imageView3.startAnimation(anime);
                            }
                            fadeouted = false;
                        }
                    });
                }
                try {
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    Log.stackTrace(e);
                }
            }
            Log.d(TAG, "Fadeout Exit");
        }
    }

    /**
     * A hit rectangle in window coordinates paired with a view id and the value it sends. The
     * rectangle stays all zeros until setButtonSize finds the view.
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
         * If the view is not in customLayout, the previous rectangle is kept.
         */
        private void setButtonSize() {
            ImageView imageView = customLayout.findViewById(resourceId);
            if (imageView == null) {
                return;
            }
            int[] xyimage = new int[2];
            imageView.getLocationInWindow(xyimage);

            btnXaxisTop = xyimage[0];
            btnYaxisTop = xyimage[1];
            btnXaxisBottom = xyimage[0] + imageView.getWidth();
            btnYaxisBottom = xyimage[1] + imageView.getHeight();
        }

        /**
         * Edges are inclusive on all four sides.
         */
        private boolean inArea(int x, int y) {
            return (btnXaxisTop <= x &&
                    btnXaxisBottom >= x &&
                    btnYaxisTop <= y &&
                    btnYaxisBottom >= y);
        }

        private int getResourceId() {
            return resourceId;
        }

        private int getValue() {
            return sendValue;
        }
    }
    /**
     * Polls every 100 ms and sends one CLOSEMENU message to the handler 3 s after the last open().
     * It then waits until open() re-arms it, and keeps running until halted.
     */
    private  class MenuFadeoutThread extends Thread{
        private long currentMilliSeconds = System.currentTimeMillis();
        private volatile boolean halted = false;
        private volatile boolean fadeouted = false;

        private MenuFadeoutThread(){
            lasttouchMenuMilliSeconds = System.currentTimeMillis();
        }

        private void halt () {
            Log.d(TAG, "Menu Fadeout Halt");
            halted = true;
        }
        /**
         * Called from the touch path, so the shared timestamp and flag are written from that
         * thread while run() reads them.
         */
        public void open(){
            lasttouchMenuMilliSeconds = System.currentTimeMillis();
            fadeouted = false;
            mActivity.showMenuGuide();
        }

        @Override
        public void run() {
            Log.d(TAG, "Menu Fadeout Start");
            while (!halted) {
                if (!fadeouted) {
                    currentMilliSeconds  = System.currentTimeMillis();
                    if ( (currentMilliSeconds - lasttouchMenuMilliSeconds) > startMenuFadeOutIdolMilliSeconds) {
                        fadeouted = true;
                        Message msg = mhandler.obtainMessage(MESSAGE_TYPE_CLOSEMENU);
                        mhandler.sendMessage(msg);

                    }
                }
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    Log.stackTrace(e);
                }
            }
            Log.d(TAG, "Menu Fadeout Exit");
        }
    }
    /**
     * Shows both menu buttons. It returns early only when menu_button was not found in the
     * activity's layout.
     */
    public void ShowMenu(){
        if(menu_button == null){
            return;
        }
        menu_button.setVisibility(View.VISIBLE);
        setting_button.setVisibility(View.VISIBLE);
    }
    /**
     * Shows the buttons, then hides them 500 ms later through a Handler on the calling thread's
     * Looper. It must therefore be called on a thread that has a Looper.
     */
    public void CloseMenu(){
        if(menu_button == null){
            return;
        }
        menu_button.setVisibility(View.VISIBLE);
        setting_button.setVisibility(View.VISIBLE);
        Handler handler = new Handler(Looper.myLooper());
        handler.postDelayed(CloseMenuDelay,500);
    }
    private final Runnable CloseMenuDelay = new Runnable() {
        @Override
        public void run() {
            if(menu_button == null){
                return;
            }
            menu_button.setVisibility(View.GONE);
            setting_button.setVisibility(View.GONE);
        }
    };

    /**
     * Slides both buttons up from below the Bottom view to their layout positions over 500 ms.
     * They are disabled during the slide and enabled when it ends.
     */
    public void startMenuAnimation(){
        ImageView imageView4_2 = mActivity.findViewById(R.id.Bottom);
        ObjectAnimator animatorD3 = ObjectAnimator.ofFloat(menu_button,"y",imageView4_2.getTop()+menu_button.getHeight(),menu_button.getTop());
        ObjectAnimator animatorD4 = ObjectAnimator.ofFloat(setting_button,"y",imageView4_2.getTop()+setting_button.getHeight(),setting_button.getTop());
        AnimatorSet set =new AnimatorSet();
        set.playTogether(animatorD3,animatorD4);
        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                menu_button.setVisibility(View.VISIBLE);
                setting_button.setVisibility(View.VISIBLE);
                menu_button.setEnabled(false);
                setting_button.setEnabled(false);
            }
            @Override
            public void onAnimationEnd(Animator animation) {
                menu_button.setEnabled(true);
                setting_button.setEnabled(true);
            }
        });
        set.setDuration(500);
        set.start();
    }
    /**
     * Does nothing while menu_button is disabled, which holds both during the opening slide and
     * after an earlier close in this class. Otherwise it slides both buttons down over 1 s and
     * leaves them disabled and invisible, until startMenuAnimation brings them back.
     */
    public void closeMenuAnimation(){
        ImageView imageView4_2 = mActivity.findViewById(R.id.Bottom);
        if (menu_button.isEnabled() != true)
            return;
        ObjectAnimator animatorD3 = ObjectAnimator.ofFloat(menu_button,"y",menu_button.getTop(),imageView4_2.getTop()+menu_button.getHeight());
        ObjectAnimator animatorD4 = ObjectAnimator.ofFloat(setting_button,"y",setting_button.getTop(),imageView4_2.getTop()+setting_button.getHeight());
        AnimatorSet set =new AnimatorSet();
        set.playTogether(animatorD3,animatorD4);
        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                menu_button.setEnabled(false);
                setting_button.setEnabled(false);
            }
            @Override
            public void onAnimationEnd(Animator animation) {
                menu_button.setVisibility(View.INVISIBLE);
                setting_button.setVisibility(View.INVISIBLE);
            }
        });
        set.setDuration(1000);
        set.start();
    }

}
