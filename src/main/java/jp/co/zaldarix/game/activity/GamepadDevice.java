/*
 * Tracks one Android input device's joystick axes and game keys and forwards their changes to
 * GCGamePad under the ID that setGCDeviceId assigns. The constructor takes a snapshot of the
 * device's joystick-class axes. onJoystickMotion compares each new reading with the last value
 * stored for that axis position and sends only the ones that changed. onKeyDown and onKeyUp record
 * pressed keys in mKeys and send them through the same sendDeviceAxis call, turning the D-pad keys
 * into two axes and BACK into the select button.
 */
package jp.co.zaldarix.game.activity;

import android.util.SparseIntArray;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;

import jp.co.zaldarix.game.nativeInterface.GCGamePad;

public class GamepadDevice {
    // MotionEventの軸の値をGCに送る際の倍率
    private static final float MAX_AXIS_VALUE = 32768f;
    
    private final StreamingModeActivity mParent;
    
    // 通常のAXISイベントハンドリング
    private final InputDevice mDevice;
    /**
     * Holds Android axis ids in the order getMotionRanges lists them; the position in this array,
     * not the Android id, is the axis index sent to GC.
     */
    private final int[] mAxes;	// デバイスの持つ軸
    /**
     * Last raw reading for each position in mAxes, starting at 0, so the first move event sends
     * every axis that is not at 0.
     */
    private final float[] mAxisValues;	// デバイスの軸入力情報
    
    // キーはAndroidのキーコード。押下中は1、離したら0とする
    private final SparseIntArray mKeys;	// デバイスの持つキー
    private int mGCDeviceId;		// GC内部での登録用ID
    
    /**
     * Sent in place of a key code, so GC receives D-pad up/down and left/right as two axes with
     * values -1, 1 or 0 instead of four separate keys.
     */
    private final int GC_AXIS_HWGAMEPAD_DPAD_X = 0x0801;	//NCGaliveGamePadのHWGAMEPAD_DPAD_X
    private final int GC_AXIS_HWGAMEPAD_DPAD_Y = 0x0802;	//NCGaliveGamePadのHWGAMEPAD_DPAD_Y

    public GamepadDevice(InputDevice device, StreamingModeActivity parent) {
        mDevice = device;
        mParent = parent;
        
        mGCDeviceId = 0;

        // アナログ軸の数だけ作る
        int numAxes = 0;

        // The first pass counts only joystick-class ranges so both arrays are sized exactly; the
        // second pass fills them in the same order, keeping mAxes and mAxisValues aligned by
        // index.
        for (InputDevice.MotionRange range : device.getMotionRanges()) {
            if ((range.getSource() & InputDevice.SOURCE_CLASS_JOYSTICK) != 0) {
                numAxes++;
            }
        }
        mAxes = new int[numAxes];
        mAxisValues = new float[numAxes];

        // 記録
        int i = 0;
        for (InputDevice.MotionRange range : device.getMotionRanges()) {

            if ((range.getSource() & InputDevice.SOURCE_CLASS_JOYSTICK) != 0) {
                mAxes[i++] = range.getAxis();
            }
        }
        
        mKeys = new SparseIntArray();
    }

    public int getAxis(int axisIndex) {
        return mAxes[axisIndex];
    }

    public int getAxisCount() {
        return mAxes.length;
    }
    
    public float getAxisValue(int axisIndex) {
        return mAxisValues[axisIndex];
    }

    public int getKeyCode(int keyIndex) {
        return mKeys.keyAt(keyIndex);
    }
    
    public int getKeyCount() {
        return mKeys.size();
    }
    
    public void setGCDeviceId(int id) {
        mGCDeviceId = id;
    }

    public int getGCDeviceId() {
        return mGCDeviceId;
    }

    
    public boolean onJoystickMotion(MotionEvent event) {
        float value;
        for (int i = 0; i < mAxes.length; i++) {
            final int axis = mAxes[i];
            value = event.getAxisValue(axis);

            // The exact float compare means any change counts, even one inside the flat zone,
            // which then resends 0.
            if (mAxisValues[i] != value) {
                // 変化があった
                final InputDevice.MotionRange range;
                int axisValue = 0;
                
                range = mDevice.getMotionRange(axis, event.getSource());

                // 遊びの範囲を超えた値だけ、-32768～32768に拡大して送る
                if (Math.abs(value) > range.getFlat()) {
                    // With a flat of 0.1, a reading of 0.05 is sent as 0 and a reading of 0.5 as
                    // 16384.
                    axisValue = (int) (MAX_AXIS_VALUE * value);
                }

                // Sends i, the position in mAxes, as the axis, matching the axis count announced
                // when the device was plugged.
                GCGamePad.sendDeviceAxis(mGCDeviceId, i, axisValue);
                
                mAxisValues[i] = value;
            }
        }
        return true;
    }
    
    public boolean onKeyDown(KeyEvent event) {
        int keyCode = event.getKeyCode();
        
        if (isGameKey(keyCode)) {
            // Auto-repeat downs (repeat count above 0) are consumed but not resent, so a held key
            // sends exactly one press.
            if (event.getRepeatCount() == 0) {
            	// 追加
                mKeys.put(keyCode, 1);

                int gckey = keyCode; // 送信するキー
                int dir = 1;
                // D_PADはAXIS扱いにして転送する。BACKキーはSELECTボタンとして転送する
                switch(keyCode) {
                    case KeyEvent.KEYCODE_BACK:
                        gckey = KeyEvent.KEYCODE_BUTTON_SELECT; break;

                    // Falls through into DOWN on purpose: UP sends -1 and DOWN sends 1 on the same
                    // Y axis, and LEFT/RIGHT do the same on X; any other key keeps its own code
                    // and is sent with 1.
                    case KeyEvent.KEYCODE_DPAD_UP: dir = -1;
                    case KeyEvent.KEYCODE_DPAD_DOWN:
                        gckey = GC_AXIS_HWGAMEPAD_DPAD_Y; break;
                        
                    case KeyEvent.KEYCODE_DPAD_LEFT: dir = -1;
                    case KeyEvent.KEYCODE_DPAD_RIGHT:
                        gckey = GC_AXIS_HWGAMEPAD_DPAD_X; break;
                }
                GCGamePad.sendDeviceAxis(mGCDeviceId, gckey, dir);
            }
            
            return true;
        }
        
        return false;
    }
    
    public boolean onKeyUp(KeyEvent event) {
        int keyCode = event.getKeyCode();
        
        if (isGameKey(keyCode)) {
            // A release for a key never recorded as pressed is consumed but not sent; because put
            // only sets 0, a released key stays in mKeys, so getKeyCount counts every key pressed
            // so far.
            int index = mKeys.indexOfKey(keyCode);
            // 押下されたことのあるキーのみ離したことを送る
            if (index >= 0) {
                mKeys.put(keyCode, 0);

                int gckey = keyCode;
                // D_PADはAXIS扱いにして転送する。BACKキーはSELECTボタンとして転送する
                switch(keyCode) {
                    case KeyEvent.KEYCODE_BACK:
                        gckey = KeyEvent.KEYCODE_BUTTON_SELECT; break;
                    case KeyEvent.KEYCODE_DPAD_UP:
                    case KeyEvent.KEYCODE_DPAD_DOWN:
                        gckey = GC_AXIS_HWGAMEPAD_DPAD_Y; break;
                    case KeyEvent.KEYCODE_DPAD_LEFT:
                    case KeyEvent.KEYCODE_DPAD_RIGHT:
                        gckey = GC_AXIS_HWGAMEPAD_DPAD_X; break;
                }
                // A release always sends 0, so releasing UP zeroes the Y axis even while DOWN is
                // still held.
                GCGamePad.sendDeviceAxis(mGCDeviceId, gckey, 0);
            }
            
            return true;
        }
        
        return false;
    }
    
    // ゲーム用キーコードかを判定する。
    private static boolean isGameKey(int keyCode) {
        // Returning true here makes both key handlers consume the event, whether or not the key is
        // then sent.
        switch (keyCode) {
        case KeyEvent.KEYCODE_DPAD_UP:
        case KeyEvent.KEYCODE_DPAD_DOWN:
        case KeyEvent.KEYCODE_DPAD_LEFT:
        case KeyEvent.KEYCODE_DPAD_RIGHT:
        case KeyEvent.KEYCODE_DPAD_CENTER:
        // コントローラのBACKボタンもゲーム用キーとして扱う
        case KeyEvent.KEYCODE_BACK:
            
            return true;
            // 他のゲームキーはKeyEvent#isGamepadButton()が判定してくれる
        default:
            return KeyEvent.isGamepadButton(keyCode);
        }
    }
    
}
