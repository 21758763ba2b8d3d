package jp.co.zaldarix.game.app;

import android.app.ProgressDialog;
import android.support.v4.app.FragmentActivity;

/**
 * Base of the app's screens: a progress dialog that any thread may dismiss, and a Back key hook.
 */
public class MyFragmentActivity extends FragmentActivity {
	private ProgressDialog progressDialog;

	public void showProgressDialog() {
		// At most one dialog: a call while one is held does nothing.
		if (progressDialog == null) {
			progressDialog = new ProgressDialog(this);
			progressDialog.setCancelable(false);
			progressDialog.show();
		}
	}

	public void dismissProgressDialog() {
		// Posted to the UI thread, so other threads may call this. A second call finds null and
		// does nothing.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (progressDialog != null) {
					progressDialog.dismiss();
					progressDialog = null;
				}
			}
		});
	}

	@Override
	public void onBackPressed() {
		onPressBackKey();
	}

	/** Reached by the Back key; by default it closes the screen. */
	protected void onPressBackKey() {
		super.onBackPressed();
	}
}
