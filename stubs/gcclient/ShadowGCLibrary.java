/*
 * Stand-in (Robolectric shadow) for the library load of GCLibrary: the native client library
 * libgcclient is not to be had here, so its System.loadLibrary is skipped. ShadowGCGamePad stands
 * in for its native methods.
 */
package gcclient;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import jp.co.zaldarix.game.nativeInterface.GCLibrary;

@Implements(GCLibrary.class)
public class ShadowGCLibrary {
	@Implementation
	protected static void __staticInitializer__() {}
}
