/*
 * Builds an alert dialog from resource ids that a Builder stores in the fragment's arguments; the
 * title, message, icon and positive-button text are each added only if they were set. The callback
 * lives in a field, not in the arguments. It is given the fragment's tag on a button click or a
 * cancel.
 */
package jp.gcluster.app;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

/**
 * A message dialog with one positive button; the button and a cancel reach the callback.
 */
public class MyDialogFragment extends DialogFragment {
	private static final String ARG_TITLE = "title";
	private static final String ARG_MESSAGE = "message";
	private static final String ARG_ICON = "icon";
	private static final String ARG_POSITIVE_TEXT = "positive_text";

	/**
	 * Both methods get null data from this class; onDialogClicked also gets the clicked button's
	 * id and false as isMaskOn.
	 */
	public interface DialogFragmentCallback {
		void onDialogClicked(String tag, Bundle data, int button, boolean isMaskOn);
		void onDialogCancelled(String tag, Bundle data);
	}

	private DialogFragmentCallback callback;

	public static class Builder {
		private final Bundle args = new Bundle();
		private DialogFragmentCallback callback;

		public void setTitle(int resId) {
			args.putInt(ARG_TITLE, resId);
		}

		public void setMessage(int resId) {
			args.putInt(ARG_MESSAGE, resId);
		}

		public void setIcon(int resId) {
			args.putInt(ARG_ICON, resId);
		}

		public void setPositiveText(int resId) {
			args.putInt(ARG_POSITIVE_TEXT, resId);
		}

		public void setCallback(DialogFragmentCallback callback) {
			this.callback = callback;
		}

		/**
		 * Each create call makes a new fragment but gives it this builder's own bundle, so
		 * fragments from one builder share their arguments.
		 */
		public MyDialogFragment create() {
			MyDialogFragment fragment = new MyDialogFragment();
			fragment.setArguments(args);
			fragment.callback = callback;
			return fragment;
		}
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Bundle args = getArguments();
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		if (args.containsKey(ARG_TITLE)) builder.setTitle(args.getInt(ARG_TITLE));
		if (args.containsKey(ARG_MESSAGE)) builder.setMessage(args.getInt(ARG_MESSAGE));
		if (args.containsKey(ARG_ICON)) builder.setIcon(args.getInt(ARG_ICON));
		// With no positive text set, no button is added, so onDialogClicked can't be reached and
		// the dialog can only be cancelled.
		if (args.containsKey(ARG_POSITIVE_TEXT)) {
			builder.setPositiveButton(args.getInt(ARG_POSITIVE_TEXT), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					if (callback != null) {
						callback.onDialogClicked(getTag(), null, which, false);
					}
				}
			});
		}
		return builder.create();
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		super.onCancel(dialog);
		// Reached when the dialog is cancelled, for example by Back; a dismissal through the
		// positive button does not come here.
		if (callback != null) {
			callback.onDialogCancelled(getTag(), null);
		}
	}
}
