package jp.co.zaldarix.game.app;

import android.content.Intent;

/**
 * Moves to another screen after a network access; its listener is told when that starts and ends.
 */
public class TransitionDispatcher {
	public interface OnDispatcherListener {
		void onPreNetworkAccess();
		/**
		 * The intent names the screen to move to.
		 */
		void onDispatcherEnd(Intent intent);
	}
}
