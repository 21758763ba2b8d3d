/*
 * Hosts a WebView that loads a URL taken from the intent, then returns to an activity class also
 * taken from the intent. Before loading it checks the network, and any load or network failure
 * shows a single error dialog whose button or cancel goes back. The back button first steps
 * through the WebView history. Each page is titled from an asset table of URL prefixes, with the
 * page's own title as a fallback. Dispatcher callbacks show a progress dialog and then either move
 * to the returned intent or show an error. Two flags mark this screen's own transitions, so that
 * only other leaves from the preference screens send the stop-session broadcast.
 */
package jp.co.zaldarix.game.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.res.AssetManager;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.StringTokenizer;

import jp.co.zaldarix.game.app.MyFragmentActivity;
import jp.co.zaldarix.game.app.TransitionDispatcher;
import jp.co.zaldarix.game.ff13_2.R;
import jp.gcluster.app.MyDialogFragment;
import jp.gcluster.app.SharedApplication;
import jp.gcluster.util.Log;
import jp.gcluster.util.NetworkUtil;
import jp.gcluster.util.ViewUtil;

public class WebViewContainerActivity extends MyFragmentActivity implements
        TransitionDispatcher.OnDispatcherListener {

    /**
     * The inquiry URL ends in "?" because callers append query parameters directly.
     */
    public static final String URL_INQUIRY = "https://www.streaming-service.example/game/user/input?";
    public static final String URL_FAQ = "http://streaming-service.example/app/support/faq2.html";
    public static final String URL_LISENCE = "http://streaming-service.example/app/support/license.html";

    /**
     * Extras read in onCreate: the URL to load as a String and the return activity as a
     * Serializable Class.
     */
    public static final String INTENT_KEY_OPEN_URL = "intent_key_open_url";
    public static final String INTENT_KEY_BACK_ACTIVITY = "intent_key_back_activity";

    private static final int ERROR_TYPE_COMMON = 0;
    private static final int ERROR_TYPE_NETWORK_CONNECTION = 1;

    /**
     * Filled from INTENT_KEY_BACK_ACTIVITY; backActivity() starts it without extras.
     */
    private Class<? extends Activity> backActivity;

    private TextView titleLabelText;
    private Button infoButton;

    private WebView webView;
    /**
     * Guards onReceivedWebViewError so each instance shows at most one error dialog, even when
     * several errors arrive.
     */
    boolean occurredWebViewError = false;

    private boolean transitToBackActivity;
    private boolean transitToDispatcherActivity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_web_view_container);
        initViews();

        // When offline, nothing is loaded and the network error dialog is shown instead.
        if ( NetworkUtil.isOnline() ) {
            String openUrl = getIntent().getStringExtra(INTENT_KEY_OPEN_URL);
            Log.d("openUrl:" + openUrl);
            webView.loadUrl(openUrl);
        } else {
            onReceivedWebViewError(ERROR_TYPE_NETWORK_CONNECTION);
        }

        // Read after the load has started, so a missing extra throws only after loading or the
        // error dialog has begun, and it ends the activity's creation.
        backActivity = (Class<? extends Activity>)getIntent().getSerializableExtra(INTENT_KEY_BACK_ACTIVITY);
        if (backActivity == null) throw new RuntimeException("notfound INTENT_KEY_BACK_ACTIVITY");
    }

    @Override
    protected void onPause() {
        super.onPause();
    }
    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The WebView is cleaned up out of root_layout and the reference dropped, so no later
        // callback uses the destroyed view.
        ViewUtil.cleanupWebView(this, (ViewGroup)findViewById(R.id.root_layout), webView);
        webView = null;
    }

    @Override
    protected void onPressBackKey() {
        // The hardware back key follows the same path as the title bar's back button.
        onBackButton();
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void initViews() {
        titleLabelText = (TextView)findViewById(R.id.title_bar_label_text);
        titleLabelText.setText(R.string.web_view_default_title_label);

        Button backButton = (Button) findViewById(R.id.title_bar_left_button);
        backButton.setText(R.string.general_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackButton();
            }
        });

        webView = (WebView) findViewById(R.id.web_view);
        webView.setWebViewClient(new MyWebViewClient());
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setVerticalScrollbarOverlay(true);
        webView.setVerticalScrollBarEnabled(false);
        // Returning true consumes long presses, so the WebView's own long-press handling never
        // runs.
        webView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return true;
            }
        });
    }

    private void onBackButton() {
        // Web history comes first; the return activity is started only once there is no page left
        // to go back to.
        if ( webView.canGoBack() ) {
            webView.goBack();
        } else {
            backActivity();
        }
    }
    /**
     * Starts a new instance of backActivity with no extras, so a preference screen opened this way
     * keeps its static values from its previous launch.
     */
    private void backActivity() {
        transitToBackActivity = true;
        Intent intent = new Intent(getApplicationContext(), backActivity);
        transition(intent);
    }

    private void onReceivedWebViewError(int errorType) {
        if ( !occurredWebViewError ) {
            occurredWebViewError = true;

            // The WebView and the title are hidden behind the dialog so a partly loaded page does
            // not show.
            webView.setVisibility(View.INVISIBLE);
            titleLabelText.setVisibility(View.INVISIBLE);

            MyDialogFragment.Builder builder = new MyDialogFragment.Builder();
            if (errorType == ERROR_TYPE_NETWORK_CONNECTION) {
                builder.setTitle(R.string.web_view_network_error_dialog_header);
                builder.setMessage(R.string.web_view_network_error_dialog_message);
                builder.setIcon(R.drawable.icon);
            } else {
                builder.setTitle(R.string.web_view_error_dialog_header);
                builder.setMessage(R.string.web_view_error_dialog_message);
                builder.setIcon(R.drawable.icon);
            }
            builder.setPositiveText(R.string.general_ok);
            // Both OK and cancel go back, so an error always ends this screen.
            builder.setCallback(new MyDialogFragment.DialogFragmentCallback() {
                @Override
                public void onDialogClicked(String tag, Bundle data, int button, boolean isMaskOn) {
                    backActivity();
                }
                @Override
                public void onDialogCancelled(String tag, Bundle data) {
                    backActivity();
                }
            });
            builder.create().show(getSupportFragmentManager(), "dialog");
        }
    }

    @Override
    public void onPreNetworkAccess() {
        // Called before the dispatcher accesses the network; onDispatcherEnd dismisses the
        // progress dialog.
        showProgressDialog();
    }

    @Override
    public void onDispatcherEnd(Intent intent) {
        dismissProgressDialog();
        // A null intent means the dispatch failed, so an error dialog is shown with no callback
        // and this screen stays open.
        if (intent == null) {
            MyDialogFragment.Builder builder = new MyDialogFragment.Builder();
            builder.setTitle(R.string.web_view_error_dialog_header);
            builder.setMessage(R.string.web_view_error_dialog_message);
            builder.setIcon(R.drawable.icon);
            builder.setPositiveText(R.string.general_ok);
            builder.create().show(getSupportFragmentManager(), "dialog");
        } else {
            // The flag is set before transition, so the leave that follows sends no stop
            // broadcast.
            transitToDispatcherActivity = true;
            transition(intent);
        }
    }

    private void transition(Intent intent) {
        startActivity(intent);
        finish();
    }

    @Override
    protected void onUserLeaveHint() {
        super.onUserLeaveHint();

        // Stop is broadcast only for a user leave from a screen that two preference screens
        // opened; otherwise the flags are only cleared.
        if (!transitToBackActivity && !transitToDispatcherActivity) {
            if (backActivity.equals(StreamingModePreferenceActivity.class)
             || backActivity.equals(StreamingModeInputOnlyPreferenceActivity.class)) {
                // ストリーミングセッション終了要求通知.
                String[] bloadcastNames = { 
                        "jp.co.zaldarix.game.ff13_2.stopStreamingSession"
                };
                for (String bloadcastName : bloadcastNames) {
                    Intent intent = new Intent(bloadcastName);
                    sendBroadcast(intent);
                }
            }
        } else {
            transitToBackActivity = false;
            transitToDispatcherActivity = false;
        }
    }

    public class MyWebViewClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            boolean retValue;

            // When offline, the error dialog is shown and false is returned, letting the WebView
            // handle the URL itself.
            if ( NetworkUtil.isOffline() ) {
                onReceivedWebViewError(ERROR_TYPE_NETWORK_CONNECTION);
                retValue = false;
            } else {
                url.toLowerCase(Locale.ENGLISH);
                retValue = super.shouldOverrideUrlLoading(view, url);
            }

            return retValue;
        }

        /*
           assets/web_view_page_titles.txt からタイトルを取得できなかった場合、WebView の title を代替タイトルとして使用する.
         */
        @Override
        public void onPageFinished(WebView view, String url) {
            // The asset table takes precedence; the page's own title is used only when no URL
            // prefix matches.
            String pageTitle = WebViewPageTitles.getPageTitleByUrl(url);
            if (pageTitle == null) {
                pageTitle = view.getTitle();
                Log.d("pageTitle:" + pageTitle);
            } else {
                Log.d("pageTitle(by tsv):" + pageTitle);
            }
            updateTitleLabelText(pageTitle);
        }
        private void updateTitleLabelText(String pageTitle) {
            // The app title is set first, so a null or empty page title leaves it showing.
            titleLabelText.setText(R.string.app_title);
            if (pageTitle != null && !pageTitle.isEmpty()) {
                titleLabelText.setText(pageTitle);
            }
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // Every load error uses the common message; only the first error of an instance
            // reaches the dialog.
            onReceivedWebViewError(ERROR_TYPE_COMMON);
        }
    };

    /*
       タブ区切りの「タイトル<TAB>URL」形式のファイルから URL とページタイトルの対応を読み込む.
     */
    private static class WebViewPageTitles {
        private static final String PAGE_TITLES_FILE_NAME = "web_view_page_titles.txt";
        /**
         * Parsed lazily on first lookup and shared by all instances for the rest of the process; a
         * failed read caches whatever lines were read, possibly none.
         */
        private static Map<String, String> pageTitles = null;

        private static Map<String, String> parsePageTitles() {
            Map<String, String> pageTitles = new HashMap<String, String>();
            BufferedReader br = null;
            AssetManager assets = SharedApplication.getInstance().getResources().getAssets();
            try {
                InputStream inputStream = assets.open(PAGE_TITLES_FILE_NAME);
                br = new BufferedReader(new InputStreamReader(inputStream));

                String line;
                while ((line = br.readLine()) != null) {
                    // StringTokenizer skips empty tokens, so a line with two tabs in a row still
                    // splits into two fields; lines with any other count are ignored, and for a
                    // repeated URL the later line wins.
                    StringTokenizer st = new StringTokenizer(line, "\t");
                    if (st.countTokens() == 2) {
                        String title = st.nextToken();
                        String url = st.nextToken();
                        pageTitles.put(url, title);
                    }
                }
                Log.d("pageTitlesSize(from tsv):" + pageTitles.size());
            } catch (IOException e) {
                Log.stackTrace(e);
            } finally {
                try {
                    if (br != null) br.close();
                } catch (IOException e) {
                    Log.stackTrace(e);
                }
            }
            return pageTitles;
        }
        public static String getPageTitleByUrl(String url) {
            if (pageTitles == null) {
                pageTitles = WebViewPageTitles.parsePageTitles();
            }

            String pageTitle = null;
            int matchedLength = -1;
            /*
               String#startsWith() から求めるので O(n)。一致したURLのうち最も長いものを使う
             */
            for (Map.Entry<String, String> entry : pageTitles.entrySet()) {
                if (url.startsWith(entry.getKey()) && entry.getKey().length() > matchedLength) {
                    pageTitle = entry.getValue();
                    matchedLength = entry.getKey().length();
                }
            }
            // Null when no key is a prefix, which makes onPageFinished fall back to the page's own
            // title.
            return pageTitle;
        }
    }
}
