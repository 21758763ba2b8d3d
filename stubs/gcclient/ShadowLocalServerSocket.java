/*
 * Stand-in (Robolectric shadow) for android.net.LocalServerSocket, which Robolectric does not
 * implement: servers are found by name in memory, and connect() gives a client the stream that the
 * accepted socket reads.
 */
package gcclient;

import android.net.LocalServerSocket;
import android.net.LocalSocket;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;

@Implements(LocalServerSocket.class)
public class ShadowLocalServerSocket {
	private static final Map<String, ShadowLocalServerSocket> servers = new HashMap<>();

	private final BlockingQueue<LocalSocket> pending = new LinkedBlockingQueue<>();
	private String name;
	private volatile boolean closed;

	@Implementation
	protected void __constructor__(String name) {
		this.name = name;
		synchronized (servers) {
			// A name already in use silently replaces the earlier server here, unlike Android,
			// where binding a name that is already in use fails with an IOException.
			servers.put(name, this);
			servers.notifyAll();
		}
	}

	@Implementation
	protected LocalSocket accept() throws IOException {
		try {
			while (!closed) {
				LocalSocket socket = pending.poll(50, TimeUnit.MILLISECONDS);
				if (socket != null) {
					return socket;
				}
			}
		} catch (InterruptedException e) {
			throw new InterruptedIOException();
		}
		throw new IOException("socket closed");
	}

	@Implementation
	protected void close() {
		closed = true;
		synchronized (servers) {
			servers.remove(name, this);
		}
	}

	/** Connects to the server of that name, waiting up to two seconds for it to listen. */
	public static OutputStream connect(String name) throws IOException {
		ShadowLocalServerSocket server;
		synchronized (servers) {
			long end = System.currentTimeMillis() + 2000;
			while ((server = servers.get(name)) == null && System.currentTimeMillis() < end) {
				try {
					servers.wait(50);
				} catch (InterruptedException e) {
					throw new InterruptedIOException();
				}
			}
		}
		if (server == null) {
			throw new IOException("connection refused: " + name);
		}
		PipedInputStream input = new PipedInputStream(64 * 1024);
		PipedOutputStream output = new PipedOutputStream(input);
		LocalSocket socket = new LocalSocket();
		ShadowLocalSocket shadow = Shadow.extract(socket);
		shadow.input = input;
		server.pending.add(socket);
		return output;
	}
}
