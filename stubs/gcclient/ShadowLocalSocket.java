/*
 * Stand-in (Robolectric shadow) for android.net.LocalSocket, which Robolectric does not implement:
 * an accepted socket reads what its client writes, in memory (see ShadowLocalServerSocket).
 */
package gcclient;

import android.net.LocalSocket;

import java.io.InputStream;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(LocalSocket.class)
public class ShadowLocalSocket {
	InputStream input;

	@Implementation
	protected InputStream getInputStream() {
		return input;
	}
}
