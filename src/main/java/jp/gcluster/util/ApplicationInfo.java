/*
 * Reads the running application's package name and, through the package manager, the version name
 * of a given package.
 */
package jp.gcluster.util;

import android.content.pm.PackageManager;

import jp.gcluster.app.SharedApplication;

/**
 * Package name and version of the running application.
 */
public class ApplicationInfo {
	private ApplicationInfo() {}

	public static String getApplicationPackageName() {
		return SharedApplication.getInstance().getPackageName();
	}

	public static String getAppVersionName(String packageName) {
		try {
			// An unknown package name is logged with its stack trace and returns null instead of
			// throwing.
			return SharedApplication.getInstance().getPackageManager().getPackageInfo(packageName, 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			Log.stackTrace(e);
			return null;
		}
	}
}
