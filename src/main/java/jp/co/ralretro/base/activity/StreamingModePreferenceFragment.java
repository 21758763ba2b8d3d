package jp.co.ralretro.base.activity;

import android.os.Bundle;

import androidx.preference.CheckBoxPreference;
import androidx.preference.PreferenceFragmentCompat;

import jp.co.zaldarix.game.ff13_2.R;

/**
 * Full preference list: the input-only list's version, user id and links, plus the gamepad
 * checkboxes. With gamepad mode 0 the gamepad-mode row depends on show-gamepad; otherwise it is
 * disabled.
 */
public class StreamingModePreferenceFragment extends StreamingModeInputOnlyPreferenceFragment {
	/**
	 * Same key as the "gamepadmode" extra the settings screens are launched with.
	 */
	private static final String ARG_GAMEPAD_MODE = "gamepadmode";

	public StreamingModePreferenceFragment newInstance(final String userId, final int gamepadMode) {
		StreamingModePreferenceFragment myFragment = new StreamingModePreferenceFragment();

		Bundle args = new Bundle();
		// The user id travels as the root-key argument, so onCreatePreferences receives it as
		// rootKey.
		args.putString(PreferenceFragmentCompat.ARG_PREFERENCE_ROOT, userId);
		args.putInt(ARG_GAMEPAD_MODE, gamepadMode);
		myFragment.setArguments(args);

		return myFragment;
	}

	@Override
	protected int preferencesResource() {
		return R.xml.streaming_preference;
	}

	@Override
	public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
		super.onCreatePreferences(savedInstanceState, rootKey);
		// With no root key, the gamepad row keeps what the super class gave it. With one, the
		// arguments exist, so getArguments() below is not null.
		if (rootKey == null) {
			return;
		}
		CheckBoxPreference gamepadMode = findPreference(PREFERENCE_KEY_GAMEPAD_MODE);
		// An absent mode reads as 0, so the row then depends on show-gamepad.
		if (getArguments().getInt(ARG_GAMEPAD_MODE) == 0) {
			gamepadMode.setDependency(PREFERENCE_KEY_SHOW_GAMEPAD);
		} else {
			gamepadMode.setEnabled(false);
			gamepadMode.setShouldDisableView(true);
		}
	}
}
