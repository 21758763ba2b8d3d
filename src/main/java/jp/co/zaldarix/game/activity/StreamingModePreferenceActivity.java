/*
 * Shows the streaming settings screen as a preference list with a back button in the title bar and
 * link entries that open an in-app web page. The gamepad-mode flag and the user id from the
 * launching intent are kept in static fields. They decide whether the gamepad-mode checkbox
 * follows the show-gamepad checkbox or is disabled, which checkboxes swap layouts when
 * show-gamepad changes, and what the user-info entry and inquiry link show. Two flags are set just
 * before the activity starts its own next screen and finishes itself; while either is set, the
 * lifecycle callbacks send no stop or resume broadcast for the streaming session. The back key and
 * the title button both return to the streaming activity.
 */
package jp.co.zaldarix.game.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;

import java.util.HashMap;
import java.util.Map;

import jp.co.zaldarix.game.ff13_2.R;
import jp.gcluster.util.ApplicationInfo;

/**
 * Serves as its own listener in three roles: clicks on the title button, clicks on the link
 * preferences and changes to the show-gamepad checkbox.
 */
public class StreamingModePreferenceActivity extends PreferenceActivity implements
        View.OnClickListener, Preference.OnPreferenceClickListener, Preference.OnPreferenceChangeListener {

    /**
     * The only id onCreateDialog builds content for; any other id yields an empty alert dialog.
     */
    private static final int END_GAME_DIALOG = 1;

    /**
     * Keys read by loadDitailData from this activity's private preferences (getPreferences), not
     * from the default preferences used by the checkboxes.
     */
    private static final String KEY_PAYLOAD = "PAYLOAD";
    private static final String KEY_ITEMTYPE = "ITEMTYPE";
    private static final String KEY_ORDERID = "ORDERID";
    private static final String KEY_PACJAGENAME = "PACKAGENAME";
    private static final String KEY_SKU = "SKU";
    private static final String KEY_PURCHASETIME = "PURCHASETIME";
    private static final String KEY_PURCHASE_STATE = "PURCHASESTATE";
    private static final String KEY_TOKEN = "TOKEN";
    private static final String KEY_ORIGINAL = "ORIGINAL";
    private static final String KEY_SIG = "SIGNATURE";

    /**
     * Each of these keys must exist in R.xml.streaming_preference, because onCreate and the layout
     * swap call methods on the findPreference result without a null check.
     */
    protected static final String PREFERENCE_KEY_VIBRATION = "streaming_vibration_checkbox_key";
    protected static final String PREFERENCE_KEY_GAMEPAD_MODE = "streaming_gamepad_mode_checkbox_key";
    protected static final String PREFERENCE_KEY_FADEOUT_GAMEPAD = "streaming_gamepad_fadeout_checkbox_key";
    protected static final String PREFERENCE_KEY_SHOW_GAMEPAD = "streaming_gamepad_show_checkbox_key";

    private static final String PREFERENCE_KEY_USER_INFORMATION = "streaming_preference_user_information";
    private static final String PREFERENCE_KEY_LINK_INQUIRY = "streaming_preference_link_inquiry";
    private static final String PREFERENCE_KEY_LINK_FAQ = "streaming_preference_faq";
    private static final String PREFERENCE_KEY_VERSION = "streaming_preference_version";

    /**
     * Maps each link preference key to its base URL: onCreate registers a click listener for every
     * key, and onPreferenceClick looks the URL up again. The serialVersionUID is needed because
     * this anonymous subclass of HashMap is Serializable.
     */
    private HashMap<String, String> linkPreferenceKeyUrlMap = new HashMap<String, String>() {
        private static final long serialVersionUID = 1L;
        {
            put(PREFERENCE_KEY_LINK_INQUIRY, WebViewContainerActivity.URL_INQUIRY);
            put(PREFERENCE_KEY_LINK_FAQ, WebViewContainerActivity.URL_FAQ);
        }
    };

    /**
     * Static, and assigned only when the intent has extras, so a launch without extras keeps the
     * values from the previous launch; 0 means the gamepad-mode checkbox stays usable.
     */
    private static int GamePad_mode_enable = 0;
    private static String Game_user_info = null;
    /**
     * Set just before this activity starts its own next screen, so the pause and leave that follow
     * are not treated as leaving the game.
     */
    private boolean transitToStreamingModeActivity = false;
    private boolean transitToWebView = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        /* get bundle */
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        if (bundle != null) {
            // A missing "gamepadmode" extra reads as 0 and a missing "userinfo" extra as null.
            GamePad_mode_enable = bundle.getInt("gamepadmode");
            Game_user_info = bundle.getString("userinfo");
        }
        /* inflate layout */
        LinearLayout linearLayout = (LinearLayout) getLayoutInflater().inflate(
                R.layout.streaming_preference_listview, null);
        // PreferenceActivity requires a custom content view to hold a ListView with the id
        // android.R.id.list, so this layout must provide one before the preferences are added.
        setContentView(linearLayout);

        /* inflate preference */
        addPreferencesFromResource(R.xml.streaming_preference);
        /* Title */
        Button leftButton = (Button) findViewById(R.id.title_image_left_button);
        leftButton.setText(R.string.streaming_preference_back_button_label);
        leftButton.setBackgroundResource(R.drawable.setting_01_selector);
        leftButton.setOnClickListener(this);
        /* setOnPreferenceClickListener */
        for(Map.Entry<String, String> entry : linkPreferenceKeyUrlMap.entrySet()) {
            Preference preference = findPreference(entry.getKey());
            // Only the keys in linkPreferenceKeyUrlMap get this listener, so onPreferenceClick
            // always finds a URL for the key it receives.
            preference.setOnPreferenceClickListener(this);
        }
        /* Set gamepad preference ON/OFF */
        CheckBoxPreference checkBox_gamepad = (CheckBoxPreference)findPreference(PREFERENCE_KEY_GAMEPAD_MODE);
        // With gamepad mode off, the gamepad-mode checkbox depends on show-gamepad, and Android
        // disables it while show-gamepad is unchecked.
        if (GamePad_mode_enable == 0) {
            checkBox_gamepad.setDependency(PREFERENCE_KEY_SHOW_GAMEPAD);
        } else {
            // Otherwise the checkbox stays greyed out and cannot be toggled, whatever show-gamepad
            // is set to.
            checkBox_gamepad.setEnabled(false);
            checkBox_gamepad.setShouldDisableView(true);
        }
        CheckBoxPreference preference = (CheckBoxPreference)findPreference(PREFERENCE_KEY_SHOW_GAMEPAD);
        // Needed so that toggling show-gamepad swaps the checkbox layouts straight away.
        preference.setOnPreferenceChangeListener(this);

        /* App version */
        Preference versionPreference = findPreference(PREFERENCE_KEY_VERSION);
        String versionName = ApplicationInfo.getAppVersionName(ApplicationInfo.getApplicationPackageName());
        versionPreference.setSummary(versionName);

        /* User information: an id shorter than 12 characters is shown as given */
        String send_id = Game_user_info;
        if (Game_user_info != null && Game_user_info.length() >= 12) {
            // Groups the first twelve characters and drops the rest, e.g. "ABCDEFGHIJKLMN" becomes
            // "ABCD-EFGH--IJKL".
            send_id = Game_user_info.substring(0,4) + "-" +  Game_user_info.substring(4,8) + "--" +  Game_user_info.substring(8,12);
        }
        Preference userPreference = findPreference(PREFERENCE_KEY_USER_INFORMATION);
        // When no user id was passed, send_id is null and no summary is set.
        userPreference.setSummary(send_id);

        /* Change checkbox property. */
        boolean showGamepadCheckboxPreferenceOn = PreferenceManager.getDefaultSharedPreferences(this.getApplicationContext())
                .getBoolean(PREFERENCE_KEY_SHOW_GAMEPAD, true);

        // The stored value defaults to true when show-gamepad has never been saved, so the layouts
        // match the checkbox's state when the screen opens.
        setCheckBoxPreferenceResourcesToChangeFocusibility(showGamepadCheckboxPreferenceOn);

        /* keep the screen on while this screen is shown */
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        linearLayout.setKeepScreenOn(true);
    }

    /**
     * Builds a text dump of stored purchase fields; missing strings show as "null" and missing
     * numbers as 0.
     */
    private String loadDitailData() {
        SharedPreferences sp = getPreferences(Context.MODE_PRIVATE);

        String payload = sp.getString(KEY_PAYLOAD, null);
        String itemtype = sp.getString(KEY_ITEMTYPE, null);
        String orderid = sp.getString(KEY_ORDERID, null);
        long purchasetime = sp.getLong(KEY_PACJAGENAME, 0);
        int purchase_state = sp.getInt(KEY_PURCHASE_STATE, 0);

        String token = sp.getString(KEY_TOKEN, null);
        String original = sp.getString(KEY_ORIGINAL, null);
        String sig = sp.getString(KEY_SIG, null);

        String w_ret = "";
        w_ret = "PAYLOAD:" + payload 
        + "\nITEMTYPE:" + itemtype 
        + "\nORDERID:" + orderid;
        w_ret += "PURCHASE TIME:" + Long.toString(purchasetime) 
        + "\nPURCHASE STATE:" + Integer.toString(purchase_state) 
        + "\nTOKEN:" + token 
        + "\nORIGINAL:" + original 
        + "\nSIGNATURE:" + sig;

        return w_ret;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Only the ACTION_DOWN of the back key is consumed, which skips the default finish; the
        // ACTION_UP and all other keys go to the superclass.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            switch(event.getKeyCode()) {
            case KeyEvent.KEYCODE_BACK:
                backToGame();
                return true;
            }
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    protected void onUserLeaveHint() {
        super.onUserLeaveHint();

        // The two flags mark a leave this activity started itself; any other leave (Home, task
        // switch) sends the stop broadcast. onPause, which runs next, clears the flags.
        if (!transitToStreamingModeActivity && !transitToWebView) {
            // ストリーミングセッション終了要求通知.
            String[] bloadcastNames = { 
                    "jp.co.zaldarix.game.ff13_2.stopStreamingSession"
            };
            for (String bloadcastName : bloadcastNames) {
                Intent intent = new Intent(bloadcastName);
                sendBroadcast(intent);
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        // On an own transition the flags are still set here, so no stop broadcast is sent.
        if (!transitToStreamingModeActivity && !transitToWebView) {
            // ストリーミングセッション終了要求通知.
            String[] bloadcastNames = { 
                    "jp.co.zaldarix.game.ff13_2.stopStreamingSession"
            };
            for (String bloadcastName : bloadcastNames) {
                Intent intent = new Intent(bloadcastName);
                sendBroadcast(intent);
            }
        } else {
            // Resets the flags so a later pause from a user leave sends the stop broadcast again.
            transitToStreamingModeActivity = false;
            transitToWebView = false;
        }

    }

    @Override
    protected void onResume() {
        super.onResume();

        // Asks the session to resume when the activity comes back without one of its own
        // transitions in progress; otherwise it only clears the flags.
        if (!transitToStreamingModeActivity && !transitToWebView) {
            // ストリーミングセッション再開要求通知.
            String[] bloadcastNames = { 
                    "jp.co.zaldarix.game.ff13_2.resumeStreamingSession" 
            };
            for (String bloadcastName : bloadcastNames) {
                Intent intent = new Intent(bloadcastName);
                sendBroadcast(intent);
            }
        } else {
            transitToStreamingModeActivity = false;
            transitToWebView = false;
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
        // The title bar's left button acts the same as the back key.
        case R.id.title_image_left_button:
            backToGame();
            break;

        default:
            break;
        }
    }

    @Override
    public boolean onPreferenceClick (Preference preference) {
        String clickedPreferenceKey = preference.getKey();
        String url = linkPreferenceKeyUrlMap.get(clickedPreferenceKey);
        if ( ! clickedPreferenceKey.equals(PREFERENCE_KEY_LINK_FAQ) ) {
            // The inquiry base URL ends in "?", so the query is appended directly, e.g.
            // "...input?ref=singleApp&notes=<user id>&title=SquareEnixFFXIII2"; a null user id is
            // appended as "notes=null".
            url += "ref=singleApp&" + "notes=" + Game_user_info + "&" + "title=SquareEnixFFXIII2";
        }
        
        // Set before transition so the leave caused by startActivity sends no stop broadcast.
        transitToWebView = true;
        Intent intent = new Intent(getApplicationContext(), WebViewContainerActivity.class);
        intent.putExtra(WebViewContainerActivity.INTENT_KEY_OPEN_URL, url);
        // Passes this class as a Serializable extra so the web view can start this screen again
        // when it closes.
        intent.putExtra(WebViewContainerActivity.INTENT_KEY_BACK_ACTIVITY, getClass());
        transition(intent);
        return true;
    }

    @Override
    public boolean	onPreferenceChange (Preference preference, Object newValue) {
        // Only show-gamepad has this listener; returning true lets the new value be saved.
        if (preference.getKey().equals(PREFERENCE_KEY_SHOW_GAMEPAD)) {
            boolean gamepadShowCheckBoxOn = (Boolean) newValue;

            // The change is reported before it is saved, so the new state is taken from newValue
            // rather than from the preferences.
            setCheckBoxPreferenceResourcesToChangeFocusibility(gamepadShowCheckBoxOn);
        }

        return true;
    }

    /***
     * Change layout file of checkbox preferences when it is narrowed down.
     * @param gamepadShowCheckBoxOn whether the show-gamepad checkbox is on
     */
    private void setCheckBoxPreferenceResourcesToChangeFocusibility(boolean gamepadShowCheckBoxOn) {
        String[] dependentCheckBoxPreferences =
            {PREFERENCE_KEY_VIBRATION, PREFERENCE_KEY_FADEOUT_GAMEPAD,PREFERENCE_KEY_GAMEPAD_MODE}; 
        String[] fadeoutAndVibrationPreferences =
            {PREFERENCE_KEY_VIBRATION, PREFERENCE_KEY_FADEOUT_GAMEPAD}; 

        // When gamepad mode is on, the gamepad-mode checkbox is left out because onCreate has
        // already disabled it permanently; only vibration and fade-out switch between the
        // focusable and non-focusable layouts.
        if (GamePad_mode_enable == 0) {
            for (String dependentCheckBoxPreference : dependentCheckBoxPreferences) {
                CheckBoxPreference checkBoxPreference = (CheckBoxPreference)findPreference(dependentCheckBoxPreference);
                if (gamepadShowCheckBoxOn) {
                    checkBoxPreference.setLayoutResource(R.layout.preference_child);
                } else {
                    checkBoxPreference.setLayoutResource(R.layout.preference_child_for_no_focus);
                }
            }
        } else {
            for (String dependentCheckBoxPreference : fadeoutAndVibrationPreferences) {
                CheckBoxPreference checkBoxPreference = (CheckBoxPreference)findPreference(dependentCheckBoxPreference);
                if (gamepadShowCheckBoxOn) {
                    checkBoxPreference.setLayoutResource(R.layout.preference_child);
                } else {
                    checkBoxPreference.setLayoutResource(R.layout.preference_child_for_no_focus);
                }
            }
        }
    }
    
    /**
     * The flag must be set before transition, whose startActivity triggers the leave callbacks.
     */
    private void backToGame() {
        transitToStreamingModeActivity = true;
        Intent intent = new Intent(getApplicationContext(), StreamingModeActivity.class);
        // FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY marks the intent as if it were launched from the
        // recents list.
        intent.setFlags(Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY);
        transition(intent);
    }

    /**
     * Finishes this screen after starting the next one, so back from the next screen does not
     * return here; each caller sets its transition flag first.
     */
    private void transition(Intent intent) {
        startActivity(intent);
        finish();
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        switch (id) {
        // Yes finishes this activity; No and cancel only dismiss the dialog.
        case END_GAME_DIALOG: {
            builder.setIcon(android.R.drawable.ic_dialog_alert);
            builder.setTitle(R.string.streaming_preference_end_game_dialog_header);
            builder.setMessage(R.string.streaming_preference_end_game_dialog_message);
            builder.setPositiveButton(R.string.general_yes,
                    new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    finish();
                }
            });
            builder.setNegativeButton(R.string.general_no,
                    new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    dialog.dismiss();
                }
            });
        } break;
        }

        dialog = builder.create();
        return dialog;
    }

}
