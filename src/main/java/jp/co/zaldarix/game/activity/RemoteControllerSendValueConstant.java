/*
 * Holds the integer codes for remote controller buttons, D-pad directions and analog axes, plus
 * masks that split a key code into its upper and lower 16 bits. The D-pad direction values rise by
 * 4500 per eighth turn clockwise from up at 0, so right is 9000 and left-up is 31500, with -1
 * meaning released. Button codes fit in the low 16 bits, analog axes start at 0x80, and DUMMY
 * takes Integer.MAX_VALUE.
 */
package jp.co.zaldarix.game.activity;

/** リモートコントローラーから送信される値の定数 */
public class RemoteControllerSendValueConstant {

	/** ボタンを離されたことを示す値 */
	public final static int REMOTE_CONTROLLER_BUTTON_RELEASE = 0;

	/** ボタンを押されたことを示す値 */
	public final static int REMOTE_CONTROLLER_BUTTON_PUSH = 1;

	/** 十字キーを離された時に使用する値 */
	public final static int DPAD_RELEASE = -1;

	/** 十字キーの上を押された時に使用する値 */
	public final static int DPAD_UP = 0;

	/** 十字キーの下を押された時に使用する値 */
	public final static int DPAD_DOWN = 18000;

	/** 十字キーの左を押された時に使用する値 */
	public final static int DPAD_LEFT = 27000;

	/** 十字キーの右を押された時に使用する値 */
	public final static int DPAD_RIGHT = 9000;

	/** 十字キーの左上を押された時に使用する値 */
	public final static int DPAD_LEFT_UP = 31500;

	/** 十字キーの左下を押された時に使用する値 */
	public final static int DPAD_LEFT_DOWN = 22500;

	/** 十字キーの右上を押された時に使用する値 */
	public final static int DPAD_RIGHT_UP = 4500;

	/** 十字キーの右下を押された時に使用する値 */
	public final static int DPAD_RIGHT_DOWN = 13500;

	/** ダミー値 */
	public final static int DUMMY = Integer.MAX_VALUE;

	/** ゲームパッドのボタン１ */
	public final static int GAMEPAD_BUTTON_1 = 0x03;

	/** ゲームパッドのボタン２ */
	public final static int GAMEPAD_BUTTON_2 = 0x04;

	/** ゲームパッドのボタン３ */
	public final static int GAMEPAD_BUTTON_3 = 0x01;

	/** ゲームパッドのボタン４ */
	public final static int GAMEPAD_BUTTON_4 = 0x02;
	
	/** ゲームパッドのLB */
	public final static int LB_BUTTON = 0x05;

	/** ゲームパッドのRB */
	public final static int RB_BUTTON = 0x06;

	/** ゲームパッドのLT */
	public final static int LT_BUTTON = 0x07;

	/** ゲームパッドのRT */
	public final static int RT_BUTTON = 0x08;

	/** ゲームパッドのBACKボタン */
	public final static int BACK_BUTTON = 0x09;

	/** ゲームパッドのLLボタン */
	public final static int LL_BUTTON = 0x0A;

	/** ゲームパッドのRRボタン */
	public final static int RR_BUTTON = 0x0B;

	/** ゲームパッドのLスティックX軸 */
	public final static int ANALOGL_X = 0x0080;

	/** ゲームパッドのLスティックY軸 */
	public final static int ANALOGL_Y = 0x0081;

	/** ゲームパッドのRスティックX軸 */
	public final static int ANALOGR_X = 0x0082;

	/** ゲームパッドのRスティックY軸 */
	public final static int ANALOGR_Y = 0x0083;
	
	/** ゲームパッドのSTARTボタン */
	public final static int START_BUTTON = 0x13;

	/** F710のBackキー押下値 */
	public final static int F710BACK_BUTTON = 0x6D;

	/** 二重定義用のキーコード */
	public final static int DOUBLE_DEFINE = 0x70010000;

	/**
	 * DOUBLE_DEFINE puts 0x7001 in the upper 16 bits, so this gives 0x70010006; masking with
	 * DOWN32_MASK yields RB_BUTTON (0x06) and masking with UPPER32_MASK yields 0x70010000, giving
	 * a second code that masks back to the same button.
	 */
	public final static int DOUBLE_RB_BUTTON = DOUBLE_DEFINE + RB_BUTTON;

	/** キーコードの下位16bitのマスク値 */
	public final static int DOWN32_MASK = 0x0000FFFF;

	/** キーコードの上位16bitのマスク値 */
	public final static int UPPER32_MASK = 0xFFFF0000;

	/** ポーズボタンに使用する値 */
	public final static int AXIS_FOR_PAUSE_BUTTON = (START_BUTTON);

}
