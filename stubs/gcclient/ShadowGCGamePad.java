/*
 * Stand-in (Robolectric shadow) for the native methods of GCGamePad, that is for the native client
 * library libgcclient and the game server behind it, neither of which can be had here.
 *
 * It keeps what the app hands over. Creating the client takes as long as a handshake with a
 * remote server would (CONNECT_MS); a session then writes to the app's local socket what the
 * client would: the connected record 'c', then a frame record 'r' every few tens of milliseconds
 * until gc_stop. Input calls are kept in order and printed, one line each. What the game server
 * would do is offered by deliverApplicationMessage and endSession; holdVideo keeps the frames back.
 */
package gcclient;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import jp.co.zaldarix.game.nativeInterface.GCGamePad;

@Implements(GCGamePad.class)
public class ShadowGCGamePad {
	private static final int CONNECT_MS = 1000;
	private static final int FRAME_INTERVAL_MS = 30;
	private static final int CLOSE_KEY_NONE = -1;

	public static volatile String serverAddress;
	public static volatile int serverPort;
	public static volatile String securityToken;
	public static volatile String touchInputName;
	public static volatile String localSocketName;
	public static volatile int audioSampleRate;
	public static volatile int audioFramesPerBuffer;

	private static final List<String> sent = new ArrayList<>();
	private static final Object lock = new Object();
	private static OutputStream socket;
	private static boolean stopped;
	private static int closeReason;
	private static int closeKey = CLOSE_KEY_NONE;
	private static Thread receiver;
	private static volatile boolean holdVideo;

	/** The input calls so far, in order. */
	public static List<String> sent() {
		synchronized (sent) {
			return new ArrayList<>(sent);
		}
	}

	/** The thread that runs the session (gc_receiver), or null before one started. */
	public static Thread receiverThread() {
		synchronized (lock) {
			return receiver;
		}
	}

	/** The game server sends an application message. */
	public static void deliverApplicationMessage(String message) {
		byte[] body = message.getBytes(StandardCharsets.UTF_8);
		byte[] head = String.format("a%04d", body.length).getBytes(StandardCharsets.US_ASCII);
		byte[] record = new byte[head.length + body.length + 1];
		System.arraycopy(head, 0, record, 0, head.length);
		System.arraycopy(body, 0, record, head.length, body.length);
		write(record);
	}

	/** The game server connects but sends no frame record, until reset() (the tests call it after each test). */
	public static void holdVideo() {
		holdVideo = true;
	}

	/** The game server ends the session with a close reason and key. */
	public static void endSession(int reason, int key) {
		synchronized (lock) {
			closeReason = reason;
			closeKey = key;
			stopped = true;
			lock.notifyAll();
		}
	}

	private static void print(String line) {
		System.out.println("gcclient: " + line);
	}

	private static void record(String line) {
		print(line);
		synchronized (sent) {
			sent.add(line);
		}
	}

	private static boolean write(byte[] record) {
		synchronized (lock) {
			if (socket == null) {
				return false;
			}
			try {
				socket.write(record);
				socket.flush();
				return true;
			} catch (IOException e) {
				stopped = true;
				return false;
			}
		}
	}

	@Implementation
	protected static int gc_create() {
		synchronized (lock) {
			stopped = false;
			closeReason = GCGamePad.CR_UNSPECIFIED;
			closeKey = CLOSE_KEY_NONE;
		}
		try {
			Thread.sleep(CONNECT_MS);
		} catch (InterruptedException e) {
			return -1;
		}
		return 0;
	}

	@Implementation
	protected static void gc_receiver() {
		OutputStream out;
		synchronized (lock) {
			receiver = Thread.currentThread();
		}
		try {
			out = ShadowLocalServerSocket.connect(localSocketName);
		} catch (IOException e) {
			return;
		}
		synchronized (lock) {
			socket = out;
		}
		print("session with " + serverAddress + ":" + serverPort + " (token " + securityToken + ", audio "
				+ audioSampleRate + "/" + audioFramesPerBuffer + ") on local socket " + localSocketName);
		byte[] frame = {'r', 0, 0};
		// The first frame follows the connected record at once.
		boolean running = write(holdVideo ? new byte[] {'c', 0, 0} : new byte[] {'c', 0, 0, 'r', 0, 0});
		while (running) {
			synchronized (lock) {
				try {
					lock.wait(FRAME_INTERVAL_MS);
				} catch (InterruptedException e) {
					stopped = true;
				}
				running = !stopped;
			}
			running = running && (holdVideo || write(frame));
		}
		synchronized (lock) {
			socket = null;
			print("session ended, close reason " + closeReason + ", key " + closeKey);
		}
		try {
			out.close();
		} catch (IOException e) {
			// the app's end is gone already
		}
	}

	@Implementation
	protected static void gc_stop() {
		synchronized (lock) {
			stopped = true;
			lock.notifyAll();
		}
	}

	@Implementation
	protected static void gc_destroy() {
		record("gc_destroy");
	}

	@Implementation
	protected static void gc_audio_pause(int flag) {
		record("gc_audio_pause " + flag);
	}

	@Implementation
	protected static void gc_set_server_address(String address, int port) {
		serverAddress = address;
		serverPort = port;
	}

	@Implementation
	protected static void gc_set_security_token(String token) {
		securityToken = token;
	}

	@Implementation
	protected static void gc_set_touch_input_name(String name) {
		touchInputName = name;
	}

	@Implementation
	protected static int gc_get_server_side_close_reason() {
		synchronized (lock) {
			return closeReason;
		}
	}

	@Implementation
	protected static int gc_get_server_side_close_key() {
		synchronized (lock) {
			return closeKey;
		}
	}

	@Implementation
	protected static boolean gc_set_localsocket_name(String name) {
		localSocketName = name;
		return true;
	}

	@Implementation
	protected static boolean gc_set_opensles_audio(int samplerate, int framesperbuffer) {
		audioSampleRate = samplerate;
		audioFramesPerBuffer = framesperbuffer;
		return true;
	}

	@Implementation
	protected static boolean gc_send_input(int axis, int value) {
		record("gc_send_input " + axis + " " + value);
		return true;
	}

	@Implementation
	protected static boolean gc_send_device_plugged(int device_number, String device_name, int axis_count) {
		record("gc_send_device_plugged " + device_number + " " + device_name + " " + axis_count);
		return true;
	}

	@Implementation
	protected static void gc_send_device_unplugged(int device_number) {
		record("gc_send_device_unplugged " + device_number);
	}

	@Implementation
	protected static boolean gc_send_device_axis(int device_number, int axis, int value) {
		record("gc_send_device_axis " + device_number + " " + axis + " " + value);
		return true;
	}

	@Implementation
	protected static boolean gc_send_mouse(int axisx, int x, int axisy, int y) {
		record("gc_send_mouse " + axisx + " " + x + " " + axisy + " " + y);
		return true;
	}

	@Implementation
	protected static boolean gc_send_multitouch_move(int axis, int x, int y, int pressure) {
		record("gc_send_multitouch_move " + axis + " " + x + " " + y + " " + pressure);
		return true;
	}

	@Implementation
	protected static boolean gc_send_application_message(String name) {
		record("gc_send_application_message " + name);
		return true;
	}

	/** Ends the session and forgets what it kept: Robolectric resets only shadows that a ShadowProvider registers. */
	public static void reset() {
		endSession(GCGamePad.CR_UNSPECIFIED, CLOSE_KEY_NONE);
		holdVideo = false;
		touchInputName = null;
		synchronized (sent) {
			sent.clear();
		}
	}
}
