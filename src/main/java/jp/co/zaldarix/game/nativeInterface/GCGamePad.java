/*
 * Exposes the native client in the gcclient library as static methods, each forwarding its
 * arguments to one private native function and returning that function's result unchanged.
 * InitClient and FeedAudio are the exceptions and make no native call. Because the class extends
 * GCLibrary, the first call of any method here initializes GCLibrary, which loads the library
 * before any native function is reached. No settings are kept on the Java side, and three input
 * methods write their arguments to the debug log first.
 */
package jp.co.zaldarix.game.nativeInterface;

import jp.gcluster.util.Log;

public class GCGamePad extends GCLibrary {
	private GCGamePad() {}

	// GC Client切断原因
	public static final int CR_UNSPECIFIED				= 0; // 指定内容なし
	public static final int CR_IDLE_TIMEOUT				= 1; // アイドルタイムアウト
	public static final int CR_MAXTIME_EXCEEDED			= 2; // 最大利用時間超過
	public static final int CR_PAID_TIME_EXCEEDED		= 3; // 有料時間超過
	public static final int CR_CLIENT_CLOSE_RECEIVED	= 4; // クライアントからの終了理由受信
	public static final int CR_PROCESS_KILLED			= 5; // プロセスKILL
	public static final int CR_GAME_CRASHED				= 6; // ゲームクラッシュ
	public static final int CR_GAME_EXIT				= 7; // ゲームEXIT
	public static final int CR_GAME_INTENTIONAL_EXIT	= 8; // ゲーム意図的EXIT
	public static final int CR_GAME_SINGLE_EXIT			= 9; // GCゲーム単体のEXIT
	public static final int CR_INCORRECT_SECURITY_TOKEN = 10; // 無効なセキュリティトークン
	public static final int CR_TERMINATED_FOR_UPDATE	= 11; // 更新のため中断
	public static final int CR_SYSTEM_CONFIRMATION_MENU_EXIT = 12; // システム確認メニューで終了
	public static final int CR_STUCK_CONNECTION			= 13; // タイムアウトを超えても接続ペンディング

	// 初期化 (処理なし)
	public static void InitClient() {}

	// クライアント生成
	public static int CreateClient() {
		// The int from native creation is passed back as is; this wrapper does not check it.
		return gc_create();
	}

	// クライアント停止
	public static void stopClient() {
		gc_stop();
	}

	// 受信開始
	public static void ReceiverClient() {
		gc_receiver();
	}

	// オーディオの一時停止設定
	public static void AudioPause(int flag) {
		gc_audio_pause(flag);
	}

	// 処理なし (常に0を返す)
	public static int FeedAudio(byte[] data, int length) {
		// Neither argument is read, so any buffer, including null, gives 0.
		return 0;
	}

	// クライアント破棄
	public static void DestroyClient() {
		gc_destroy();
	}

	// 指定して入力送信
	public static boolean sendInput(int axis, int value) {
		// The message is concatenated on every call before sending; with no space before "value",
		// axis 3 and value 5 log as "axis 3value 5".
		Log.d("axis " + axis + "value " + value);
		return gc_send_input(axis, value);
	}

	// デバイスの接続
	public static boolean sendDevicePlugged(int device_number, String device_name, int axis_count) {
		return gc_send_device_plugged(device_number, device_name, axis_count);
	}

	// デバイスの切断
	public static void sendDeviceUnplugged(int device_number) {
		// Unlike the plugged call, this returns nothing, so callers cannot learn whether
		// unplugging succeeded.
		gc_send_device_unplugged(device_number);
	}

	// デバイスの軸入力を送信
	public static boolean sendDeviceAxis(int device_number, int axis, int value) {
		// For device 0, axis 1 and value 7, the log reads "device 0axis 1value 7".
		Log.d("device " + device_number + "axis " + axis + "value " + value);
		return gc_send_device_axis(device_number, axis, value);
	}

	// タッチ入力を送信
	public static boolean sendMultitouchMove(int axis, int x, int y, int pressure) {
		return gc_send_multitouch_move(axis, x, y, pressure);
	}

	// マウス入力を送信
	public static boolean sendMouse(int axisx, int x, int axisy, int y) {
		// For axisx 0, x 120, axisy 1 and y 40, the log reads "axis X0 120axis Y 1 40".
		Log.d("axis X" + axisx + " " + x + "axis Y " + axisy + " " + y);
		return gc_send_mouse(axisx, x, axisy, y);
	}

	// ---- 環境設定 ----
	// 接続先サーバの設定
	public static void setServerAddress(String address, int port) {
		// Nothing is stored in Java; the address and port go straight to native code, so a later
		// call simply forwards new values.
		gc_set_server_address(address, port);
	}

	// セキュリティトークン文字列を設定
	public static void setSecurityToken(String token) {
		gc_set_security_token(token);
	}

	// タッチパッド入力のためのデバイス名を設定
	public static void setTouchInputName(String name) {
		gc_set_touch_input_name(name);
	}

	// 切断理由を取得
	public static int getServerSideCloseReason() {
		return gc_get_server_side_close_reason();
	}

	// 切断キーを取得
	public static int getServerSideCloseKey() {
		return gc_get_server_side_close_key();
	}

	// ローカルソケットの名前を指定
	public static boolean setLocalSocketName(String name) {
		return gc_set_localsocket_name(name);
	}

	// 音声関連の追加情報を設定する
	public static boolean setOpenslesAudio(int samplerate, int framesperbuffer) {
		return gc_set_opensles_audio(samplerate, framesperbuffer);
	}

	// アプリケーションメッセージを送る
	public static boolean sendAppMessage(String name) {
		return gc_send_application_message(name);
	}

	// native
	private static native int gc_create();
	private static native void gc_stop();
	private static native void gc_receiver();
	private static native void gc_destroy();
	private static native void gc_audio_pause(int flag);
	private static native void gc_set_server_address(String address, int port);
	private static native void gc_set_security_token(String token);
	private static native void gc_set_touch_input_name(String name);

	private static native int gc_get_server_side_close_reason();
	private static native int gc_get_server_side_close_key();
	private static native boolean gc_set_localsocket_name(String name);
	private static native boolean gc_set_opensles_audio(int samplerate, int framesperbuffer);

	private static native boolean gc_send_input(int axis, int value);
	private static native boolean gc_send_device_plugged(int device_number, String device_name, int axis_count);
	private static native void gc_send_device_unplugged(int device_number);
	private static native boolean gc_send_device_axis(int device_number, int axis, int value);
	private static native boolean gc_send_mouse(int axisx, int x, int axisy, int y);
	private static native boolean gc_send_multitouch_move(int axis, int x, int y, int pressure);
	private static native boolean gc_send_application_message(String name);
}
