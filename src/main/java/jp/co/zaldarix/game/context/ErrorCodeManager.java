/*
 * Reads the shared error title and message from string resources through the running application,
 * so it works only after SharedApplication.onCreate has set the instance.
 */
package jp.co.zaldarix.game.context;

import jp.co.zaldarix.game.ff13_2.R;
import jp.gcluster.app.SharedApplication;

/**
 * Texts of the errors that the screens show.
 */
public class ErrorCodeManager {
	private ErrorCodeManager() {}

	public static String getCommonErrorTitle() {
		return SharedApplication.getInstance().getString(R.string.error_common_title);
	}

	public static String getCommonErrorMessage() {
		return SharedApplication.getInstance().getString(R.string.error_common_message);
	}
}
