/*
 * Reports connectivity from the connectivity service's active network; isOffline is its exact
 * negation.
 */
package jp.gcluster.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import jp.gcluster.app.SharedApplication;

/**
 * Whether the active network is connected.
 */
public class NetworkUtil {
	private NetworkUtil() {}

	public static boolean isOnline() {
		ConnectivityManager manager = (ConnectivityManager) SharedApplication.getInstance()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		// With no active network the info is null, and that counts as offline.
		return info != null && info.isConnected();
	}

	public static boolean isOffline() {
		return !isOnline();
	}
}
