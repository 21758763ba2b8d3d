/*
 * Routes gamepad motion and key events to per-device GamepadDevice objects, creating and
 * registering one with GC the first time a device id is seen. getGamepadDevice picks the smallest
 * GC ID not used by a registered device, sends sendDevicePlugged, and starts a background poller
 * thread if none is running. Once per second the poller checks that each registered device id is
 * still in InputDevice.getDeviceIds, reporting any missing one with sendDeviceUnplugged and
 * removing it. It ends when no devices remain and is started again on the next plug. The device
 * map is shared between the event thread and the poller and is guarded by its own monitor.
 */
package jp.co.zaldarix.game.activity;

import android.util.SparseArray;
import android.view.InputDevice;
import android.view.InputEvent;
import android.view.KeyEvent;
import android.view.MotionEvent;

import jp.co.zaldarix.game.nativeInterface.GCGamePad;

/**
 * ゲームパッドデバイスからの入力を一括で処理する。
 */
public class GamepadHandler {
    /**
     * Sleep between poll passes, so a removed device is reported roughly within this delay.
     */
    private static final int UNPLUG_POLLER_INTERVAL_MS = 1000;
    private StreamingModeActivity mParent;
    /**
     * Maps Android device ids to their GamepadDevice. The poller thread reads and removes entries
     * while the input thread adds them, so both use it only while holding its lock.
     */
    private SparseArray<GamepadDevice> mGamepadDevices;
    private GamepadDeviceUnplugPoller mUnplugPoller;
    
    // コンストラクタ
    public GamepadHandler(StreamingModeActivity parent) {
        mParent = parent;
        mGamepadDevices = new SparseArray<GamepadDevice>();
        mUnplugPoller = null;
    }
    
    /**
     * Returns null when the event has no InputDevice; callers then leave the event unhandled.
     */
    public GamepadDevice getGamepadDevice(InputEvent event) {
        // このデバイスからのイベントをGamepadDeviceに対応付ける
        int deviceId = event.getDeviceId();
        synchronized (mGamepadDevices) {
            GamepadDevice state = mGamepadDevices.get(deviceId);
        
            if (state == null) {
                InputDevice device = event.getDevice();
            
                if (device == null) {
                    // デバイスが取得できないので、ここで抜ける
                    return null;
                }

                // Built before its ID is chosen, so the ID scan below looks only at devices
                // already in the map.
                state = new GamepadDevice(device, mParent);
            
                // GC側のデバイスIDは登録中のデバイスが使っていない最小の値とする
                int gcDeviceId = 1;
                // Restarting the scan with i = -1 after each hit yields the lowest free ID: with
                // IDs 2 and 1 registered in that order, 1 hits the second entry, the scan restarts
                // with 2, hits the first entry, restarts with 3 and finds nothing, giving 3; with
                // only 2 registered the result is 1.
                for (int i = 0; i < mGamepadDevices.size(); i++) {
                    if (mGamepadDevices.valueAt(i).getGCDeviceId() == gcDeviceId) {
                        gcDeviceId++;
                        i = -1;
                    }
                }
                state.setGCDeviceId(gcDeviceId);

                mGamepadDevices.put(deviceId, state);
            
                // GCにだすデバイスの名前を頭と後ろからスペースを削除
                String deviceName = device.getName().trim();
            
                // The plug notice carries the axis count, matching the axis indices 0 to count-1
                // that onJoystickMotion sends.
                GCGamePad.sendDevicePlugged(state.getGCDeviceId(), deviceName, state
                        .getAxisCount());

                // 抜き差し監視スレッドが動いていなければ起動する
                if (mUnplugPoller == null || mUnplugPoller.isAlive() == false) {
                    // The poller exits once its device count reaches zero, so a finished thread is
                    // replaced here; the isAlive check keeps a second poller from starting while
                    // one still runs.
                    mUnplugPoller = new GamepadDeviceUnplugPoller();
                    mUnplugPoller.start();
                }
            }
        
            return state;
        }
    }
    
    /**
     * ジョイスティックイベントを補足
     */
    public boolean dispatchGenericMotionEvent(MotionEvent event) {
        // ジョイスティックの移動イベントのみ処理する
        if (((event.getSource() & InputDevice.SOURCE_CLASS_JOYSTICK) == InputDevice.SOURCE_CLASS_JOYSTICK)
                && event.getAction() == MotionEvent.ACTION_MOVE) {

            // 該当ゲームパッドデバイスを取得
            final GamepadDevice state = getGamepadDevice(event);

            // nullでなければ、変更処理
            if (state != null) {
                // onJoystickMotion always returns true, so any ACTION_MOVE from a resolvable
                // joystick device counts as handled.
                return state.onJoystickMotion(event);
            }
        }
        
        return false;
    }
    
    /**
     * キーイベントを補足
     */
    public boolean dispatchKeyEvent(KeyEvent event) {
        boolean handled = false;
        
        // Only gamepad-source key events are taken; other sources, events whose device lookup
        // fails and actions other than down and up all return false.
        if ((event.getSource() & InputDevice.SOURCE_GAMEPAD) == InputDevice.SOURCE_GAMEPAD) {
            final GamepadDevice state = getGamepadDevice(event);

            if (state != null) {
                switch (event.getAction()) {
                    case KeyEvent.ACTION_DOWN:
                        handled = state.onKeyDown(event);
                        break;
                    case KeyEvent.ACTION_UP:
                        handled = state.onKeyUp(event);
                        break;
                }
            }
        }
        
        return handled;
    }
    
    class GamepadDeviceUnplugPoller extends Thread {
        @Override
        public void run() {
            // Background priority keeps the once-per-second poll from competing with foreground
            // threads.
            android.os.Process.setThreadPriority(android.os.Process.myTid(),
                    android.os.Process.THREAD_PRIORITY_BACKGROUND);
            
            int devicesCount;
            // The count is read under the lock; if it is zero the thread ends at once.
            synchronized (mGamepadDevices) {
                devicesCount = mGamepadDevices.size();
            }
            int i;
            
            while (devicesCount > 0) {

                // つながっているデバイス分ループ
                synchronized (mGamepadDevices) {
                    for(i = 0; i < mGamepadDevices.size(); i++) {
                    
                        int key = mGamepadDevices.keyAt(i);
                    
                        boolean found = false;
                        {	// 抜かれたデバイスはgetDeviceIdsに含まれなくなる
                        // The id list is fetched again for each registered device, and a device
                        // counts as unplugged when its id is absent.
                        int [] devs = InputDevice.getDeviceIds();
                        for(int n=0; n < devs.length; n++) {
                        	if(devs[n] == key) {
                        		found = true;
                        		break;
                        	}
                        }
                        }

                        // デバイスから見つけることができない
                        if (found == false) {
                            GamepadDevice state = mGamepadDevices.get(key);
                        
                            // GC側に見えてるデバイスインデックスを通知
                            GCGamePad.sendDeviceUnplugged(state.getGCDeviceId());
                        
                            // 発見できないデバイスを削除
                            mGamepadDevices.delete(key);
                            // Refreshing the count here lets the outer loop end once the last
                            // device is removed.
                            devicesCount = mGamepadDevices.size();
                        }
                    }
                }

                // The sleep runs outside the lock, so input events can register devices in the
                // meantime.
                try {
                    Thread.sleep(UNPLUG_POLLER_INTERVAL_MS);
                } catch (InterruptedException ex) {
                    // 外部から割り込まれたら、保持しているデバイスをすべて抜いたことにして終了
                    synchronized (mGamepadDevices) {
                        for(i = 0; i < devicesCount; i++) {
                            int unplugged = mGamepadDevices.keyAt(i);
                            GamepadDevice state = mGamepadDevices.get(unplugged);
                            // GC側に見えてるデバイスインデックスを通知
                            GCGamePad.sendDeviceUnplugged(state.getGCDeviceId());
                        }
                    
                        // 保持しているデバイスを全削除
                        mGamepadDevices.clear();
                    }
                    break;
                }
            }
        }
    }
    
}
