/*
 * Turns raw key and joystick events into calls on per-device GamepadDevice wrappers. Both dispatch
 * methods filter by input source, then ask getGamepadDevice for the wrapper. On first sight of an
 * Android device id, that method registers it, reports it to the native side through GCGamePad
 * under a listed name or a fallback name, and starts the poller thread if none is running. The
 * poller compares registered ids with InputDevice.getDeviceIds() about once a second and reports
 * each missing one. No event reaches a device until setDefaultDevice has been called.
 */
package jp.co.ralretro.base.activity;

import android.os.Process;
import android.util.SparseArray;
import android.view.InputDevice;
import android.view.InputEvent;
import android.view.KeyEvent;
import android.view.MotionEvent;

import jp.co.zaldarix.game.activity.GamepadDevice;
import jp.co.zaldarix.game.activity.StreamingModeActivity;
import jp.co.zaldarix.game.nativeInterface.GCGamePad;
import jp.gcluster.util.Log;

/**
 * Routes gamepad input to per-device wrappers, assigns each new device the lowest free id for the
 * native side, and watches for unplugs on a background thread. Both threads use the device map
 * only while holding its lock.
 */
public class GamepadHandler {
	/**
	 * Sleep between poller passes, so an unplug is noticed within about one second plus the time
	 * of a pass.
	 */
	private static final int UNPLUG_POLLER_INTERVAL_MS = 1000;

	/**
	 * Keyed by the Android input device id; each value carries its own separate native id. The map
	 * is also the lock object for every read and write.
	 */
	private SparseArray<GamepadDevice> mGamepadDevices;

	/**
	 * Null until the first device is registered; replaced only when the previous thread has ended.
	 */
	private GamepadDeviceUnplugPoller mUnplugPoller;

	private StreamingModeActivity mParent;

	/**
	 * Gate for all input: while false, getGamepadDevice returns null, so both dispatch methods
	 * return false and nothing is registered. Set only by setDefaultDevice and never cleared here.
	 */
	private boolean mFirstDevice = false;

	public GamepadHandler(StreamingModeActivity parent) {
		mParent = parent;
		mGamepadDevices = new SparseArray<>();
		mUnplugPoller = null;

	}
	public void setDefaultDevice(){
		mFirstDevice = true;
	}

	/**
	 * Returns the registered wrapper, or registers a new one; null while input is gated or when
	 * the event has no InputDevice. Lookup and registration run under the map lock, so the poller
	 * cannot remove entries part way through.
	 */
	private GamepadDevice getGamepadDevice(InputEvent event) {
		int id = event.getDeviceId();

		if(!mFirstDevice) {
			return null;
		}


		synchronized (mGamepadDevices) {
			// 登録済みデバイスの場合
			GamepadDevice device = mGamepadDevices.get(id);
			if (device != null) {
				return device;
			}

			// 登録済みデバイス以外の場合新規登録
			InputDevice inputDevice = event.getDevice();
			if (inputDevice == null) {
				return null;
			}

			device = new GamepadDevice(inputDevice, mParent);
			// Native ids start at 1; a new device gets the lowest id that no registered device holds.
			int deviceId = 1;
			// The scan restarts each time the candidate is taken. With ids 2 and 1 stored in that
			// order, the candidate goes from 1 to 2 to 3, and 3 is used.
			for (int i = 0; i < mGamepadDevices.size(); i++) {
				if (mGamepadDevices.valueAt(i).getGCDeviceId() == deviceId) {
					deviceId++;
					i = -1;
				}
			}
			device.setGCDeviceId(deviceId);
			mGamepadDevices.put(id, device);

			// 既知のデバイス名か確認
			String[] device_names = {
					"Generic X-Box pad",
					"Logitech Gamepad F710",
					"Logicool Logicool Cordless RumblePad 2",
					"Logitech Logitech Cordless RumblePad 2",
					"Mad Catz C.T.R.L.R",
					"Amazon Fire Game Controller",
					"Wireless Controller",
					"Air Commander",
					"TS-201 Remote",
					"SteelSeries Stratus XL",
					"Xbox Wireless Controller"
			};

			String deviceName = inputDevice.getName().trim();
			Log.d("device", deviceName);
			int is_registered = 0;

			// The match is exact and case-sensitive after trimming; any other name is sent as one
			// fallback name.
			for (String device_name : device_names) {
				if( device_name.compareTo(deviceName) == 0 ) {
					is_registered = 1;
					break;
				}
			}

			if( is_registered == 0){
				deviceName = "Android common gamepad";
			}

			// 新規デバイスをNativeに通知
			GCGamePad.sendDevicePlugged(device.getGCDeviceId(), deviceName, device.getAxisCount());

			// デバイスの抜き差しチェッカー起動
			if (mUnplugPoller == null || ! mUnplugPoller.isAlive()) {
				// A Thread cannot be started twice, so a new poller is made once the last one has
				// ended, for example after a removal emptied the map.
				mUnplugPoller = new GamepadDeviceUnplugPoller();
				mUnplugPoller.start();
			}

			return device;
		}
	}

	public boolean dispatchGenericMotionEvent(MotionEvent event) {
		// Only ACTION_MOVE events from joystick-class sources are handled; anything else returns
		// false, marking the event unhandled.
		if ((event.getSource() & InputDevice.SOURCE_CLASS_JOYSTICK) == InputDevice.SOURCE_CLASS_JOYSTICK &&
				event.getAction() == MotionEvent.ACTION_MOVE) {
			GamepadDevice device = getGamepadDevice(event);
			if (device != null) {
				return device.onJoystickMotion(event);
			}
		}
		return false;
	}

	public boolean dispatchKeyEvent(KeyEvent event) {
		// Key actions other than down and up fall through to false.
		if ((event.getSource() & InputDevice.SOURCE_GAMEPAD) == InputDevice.SOURCE_GAMEPAD) {
			GamepadDevice device = getGamepadDevice(event);
			if (device != null) {
				int action = event.getAction();
				if (action == KeyEvent.ACTION_DOWN) {
					return device.onKeyDown(event);
				} else if (action == KeyEvent.ACTION_UP) {
					return device.onKeyUp(event);
				}
			}
		}
		return false;
	}


	/**
	 * Runs until a removal leaves the map empty or the thread is interrupted. Devices registered
	 * later do not refresh the size it loops on.
	 */
	class GamepadDeviceUnplugPoller extends Thread {
		@Override
		public void run() {
			Process.setThreadPriority(Process.myTid(), Process.THREAD_PRIORITY_BACKGROUND);

			int deviceSize;
			synchronized (mGamepadDevices) {
				deviceSize = mGamepadDevices.size();
			}
			while (deviceSize > 0) {
				synchronized (mGamepadDevices) {
					for (int i = 0; i < mGamepadDevices.size(); ++i) {
						int id = mGamepadDevices.keyAt(i);

						int[] deviceIds = InputDevice.getDeviceIds();

						boolean connected = false;
						for (int j = 0; j < deviceIds.length; ++j) {
							if (deviceIds[j] == id) {
								connected = true;
								break;
							}
						}

						// A registered id absent from the system's list counts as unplugged: the
						// native side is told its native id, then the entry is dropped.
						if (!connected) {
							// Gamepadを接続解除
							GCGamePad.sendDeviceUnplugged(mGamepadDevices.get(id).getGCDeviceId());
							mGamepadDevices.delete(id);
							deviceSize = mGamepadDevices.size();
						}
					}
				}
				try {
					// Sleeping outside the lock lets event dispatch register devices between
					// passes.
					Thread.sleep(UNPLUG_POLLER_INTERVAL_MS);
				} catch (InterruptedException e) {
					// 切断
					synchronized (mGamepadDevices) {
						// On interrupt, the remaining devices are reported unplugged and the map
						// is emptied before the thread exits.
						for (int i = 0; i < deviceSize; ++i) {
							int id = mGamepadDevices.keyAt(i);
							GCGamePad.sendDeviceUnplugged(mGamepadDevices.get(id).getGCDeviceId());

						}
						mGamepadDevices.clear();
					}
					break;
				}
			}
		}
	}
}
