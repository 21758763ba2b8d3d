/*
 * Builds the input-only preference screen from an XML resource and fills in the version and
 * user-id rows. The user id arrives as the fragment's preference-root argument, which
 * onCreatePreferences receives as rootKey; without it the screen stays empty. Clicks on the FAQ,
 * inquiry and license rows open WebViewContainerActivity with a URL and the host activity's class.
 * Before that, each click sets the host's transitToWebView flag, so the host's pause does not
 * broadcast a session stop. Unlike the hosts' own transition, this fragment's transition only
 * starts the new activity and leaves the host running.
 */
package jp.co.ralretro.base.activity;

import android.content.Intent;
import android.os.Bundle;

import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;

import jp.co.zaldarix.game.activity.StreamingModeActivity;
import jp.co.zaldarix.game.activity.WebViewContainerActivity;
import jp.co.zaldarix.game.ff13_2.R;
import jp.gcluster.util.ApplicationInfo;

public class StreamingModeInputOnlyPreferenceFragment extends PreferenceFragmentCompat {
	
	private static final String KEY_ITEMTYPE      = "ITEMTYPE";
	private static final String KEY_TOKEN         = "TOKEN";
	private static final String KEY_PURCHASE_STATE= "PURCHASESTATE";
	private static final String KEY_ORDERID       = "ORDERID";
	private static final String KEY_PAYLOAD       = "PAYLOAD";
	private static final String KEY_ORIGINAL      = "ORIGINAL";
	private static final String KEY_SIG           = "SIGNATURE";
	private static final String KEY_PACJAGENAME   = "PACKAGENAME";
	private static final int END_GAME_DIALOG = 1;

	private boolean transitToStreamingModeActivity = false;
	private boolean transitToWebView = false;
	private boolean m_bInputOnly;
	/**
	 * Keys of rows in the preference XML, used with findPreference.
	 */
	protected static final String PREFERENCE_KEY_GAMEPAD_MODE = "streaming_gamepad_mode_checkbox_key";
	protected static final String PREFERENCE_KEY_FADEOUT_GAMEPAD = "streaming_gamepad_fadeout_checkbox_key";
	protected static final String PREFERENCE_KEY_SHOW_GAMEPAD = "streaming_gamepad_show_checkbox_key";
	protected static final String PREFERENCE_KEY_VIBRATION = "streaming_vibration_checkbox_key";
	protected static final String PREFERENCE_KEY_LINK_LISENCE = "streaming_preference_link_license";
	private static final String PREFERENCE_KEY_LINK_FAQ = "streaming_preference_faq";
	private static final String PREFERENCE_KEY_LINK_INQUIRY = "streaming_preference_link_inquiry";
	private static final String PREFERENCE_KEY_USER_INFORMATION = "streaming_preference_user_information";
	private static final String PREFERENCE_KEY_VERSION = "streaming_preference_version";
	
	private static int GamePad_mode_enable;
	private static String Game_user_info;


	/**
	 * Works as a factory although it is an instance method. The ARG_PREFERENCE_ROOT argument
	 * carries the user id, which PreferenceFragmentCompat later passes to onCreatePreferences as
	 * rootKey.
	 */
	public StreamingModeInputOnlyPreferenceFragment newInstance(final String userId) {
		StreamingModeInputOnlyPreferenceFragment myFragment = new StreamingModeInputOnlyPreferenceFragment();
		
		Bundle args = new Bundle();
		args.putString(PreferenceFragmentCompat.ARG_PREFERENCE_ROOT, userId);
		myFragment.setArguments(args);
		
		return myFragment;
	}
	
	/** The preference screen that onCreatePreferences builds. */
	protected int preferencesResource() {
		return R.xml.streaming_preference_inputonly;
	}

	// Preference項目の初期化
	@Override
	public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
		// With no user id, no rows are added and no listeners are set.
		if( rootKey == null ) {
			return;
		}
		addPreferencesFromResource(preferencesResource());
		// Static, so the inquiry listener reads the value set by the most recently created
		// fragment at click time, not at set-up.
		Game_user_info = rootKey;

		// バージョン情報表示
		Preference version = findPreference(PREFERENCE_KEY_VERSION);
		String appVersion = ApplicationInfo.getAppVersionName(ApplicationInfo
				.getApplicationPackageName());
		version.setSummary(appVersion);

		// お問い合わせ番号表示
		Preference userInfo = findPreference(PREFERENCE_KEY_USER_INFORMATION);
		String summary = Game_user_info;
		String userId = Game_user_info;
		// For example "ABCD1234WXYZ" is shown as "ABCD-1234--WXYZ"; an id shorter than 12
		// characters is shown as given.
		if (userId.length() >= 12) {
			// Characters after the twelfth are left out of the summary.
			summary = userId.substring(0, 4) + "-" + userId.substring(4, 8) + "--" + userId.substring(8, 12);
		}
		userInfo.setSummary(summary);


		// よくあるご質問Preferenceのリスナ
		Preference linkFaqPreference = findPreference(PREFERENCE_KEY_LINK_FAQ);
		// The FAQ and license rows are null-checked; the inquiry row below is not.
		if (null != linkFaqPreference) {
			linkFaqPreference
					.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
						
						@Override
						public boolean onPreferenceClick(Preference preference) {
							String url = WebViewContainerActivity.URL_FAQ;
							
							// Set before startActivity, because the host's onUserLeaveHint and
							// onPause read the flag as the host goes into the background.
							setHostTransitToWebView();
							
							Intent intent = new Intent(StreamingModeInputOnlyPreferenceFragment.this.getActivity().getApplicationContext(), WebViewContainerActivity.class);
							intent.putExtra("intent_key_open_url", url);
							// The host activity's class is passed for the web view to go back
							// to.
							intent.putExtra("intent_key_back_activity", getActivity().getClass());
							
							transition(intent);
							return true;
						}
					});
		}

		// お問い合わせPreferenceのリスナ
		Preference linkInquiryPreference = findPreference(PREFERENCE_KEY_LINK_INQUIRY);
		linkInquiryPreference
				.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
					
					@Override
					public boolean onPreferenceClick(Preference preference) {
						// The query carries the raw user id from Game_user_info, not the
						// hyphenated summary.
						String query ="ref=singleApp&notes=" + Game_user_info + "&title=SquareEnixFFXIII2";
						String url = WebViewContainerActivity.URL_INQUIRY + query;
						
						setHostTransitToWebView();
						
						Intent intent = new Intent(StreamingModeInputOnlyPreferenceFragment.this.getActivity().getApplicationContext(), WebViewContainerActivity.class);
						intent.putExtra("intent_key_open_url", url);
						intent.putExtra("intent_key_back_activity", getActivity().getClass());
						
						transition(intent);
						return true;
					}
				});


		// ライセンス表記Preferenceのリスナ
		Preference linkLicensePreference = findPreference(PREFERENCE_KEY_LINK_LISENCE);
		if (null != linkLicensePreference) {
			// ライセンス表記用リスナ
			linkLicensePreference
					.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
						
						@Override
						public boolean onPreferenceClick(Preference preference) {
							String url = WebViewContainerActivity.URL_LISENCE;
							
							setHostTransitToWebView();
							
							Intent intent = new Intent(StreamingModeInputOnlyPreferenceFragment.this.getActivity().getApplicationContext(), WebViewContainerActivity.class);
							intent.putExtra("intent_key_open_url", url);
							intent.putExtra("intent_key_back_activity", getActivity().getClass());
							
							transition(intent);
							return true;
						}
					});
		}


	}

	private void backToGame() {
		this.transitToStreamingModeActivity = true;
		Intent intent = new Intent(getActivity().getApplicationContext(), StreamingModeActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY);
		transition(intent);
	}

	/**
	 * Sets the host activity's flag, which its onUserLeaveHint and onPause read, so opening a page
	 * does not stop the session.
	 */
	private void setHostTransitToWebView() {
		// Once the fragment is detached, getActivity() is null; both instanceof checks are then
		// false and no flag is set.
		if (getActivity() instanceof StreamingModePreferenceActivity) {
			((StreamingModePreferenceActivity) getActivity()).transitToWebView = true;
		} else if (getActivity() instanceof StreamingModeInputOnlyPreferenceActivity) {
			((StreamingModeInputOnlyPreferenceActivity) getActivity()).transitToWebView = true;
		}
	}

	/**
	 * Only starts the activity: the host is paused, not finished.
	 */
	private void transition(Intent intent) {
		startActivity(intent);
	}
}
