package jp.gcluster.app;

import android.app.Application;

/**
 * The application of the manifest; getInstance() gives the running one to code without a context.
 */
public class SharedApplication extends Application {
	private static SharedApplication instance;

	public static SharedApplication getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Set only here, so getInstance() gives null until the application is created.
		instance = this;
	}
}
