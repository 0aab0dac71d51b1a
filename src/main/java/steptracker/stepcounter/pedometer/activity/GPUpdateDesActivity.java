/*
 * Shows a help page in a WebView, localized to the app's language, with a toolbar and a button
 * that opens the store app. onCreate binds the views, then setupWebView sets the title, installs
 * the loading and navigation callbacks, enables JavaScript and loads the page. A cover view is
 * hidden once loading passes halfway, and the progress bar is hidden at completion, or both are
 * hidden at once on an error. Back presses step through the WebView's history before closing, and
 * the WebView follows the activity's pause, resume and destroy calls.
 */
package steptracker.stepcounter.pedometer.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import com.kaixin.zouzou.R;

import app.util.LanguageUtils;
import app.util.StepUtils;

import steptracker.stepcounter.pedometer.BaseActivity;
import steptracker.stepcounter.pedometer.widgets.LollipopFixedWebView;

public class GPUpdateDesActivity extends BaseActivity {

    private Toolbar toolbar;

    private LollipopFixedWebView webView;

    private ProgressBar progressBar;

    private LinearLayout confirmButtonLayout;

    private View coverView;

    /**
     * Ends with a question mark, so buildLocalizedUrl can append query parameters directly.
     */
    private final String helpUrl = "https://support.google.com/googleplay/answer/113412?";

    private String currentUrl = "";

    private String pageTitle = "";

    private String subtitle = "";

    /**
     * For a language code of en, the result is this address followed by hl=en&dark=0.
     */
    private String buildLocalizedUrl() {
        String languageTag = LanguageUtils.getLanguageCode(this);
        return helpUrl + "hl=" + languageTag + "&dark=0";
    }

    private void bindViews() {
        toolbar = findViewById(R.id.toolbar);
        progressBar = findViewById(R.id.progressBar);
        webView = findViewById(R.id.webView);
        confirmButtonLayout = findViewById(R.id.ll_confirm_button);
        coverView = findViewById(R.id.viewCover);
    }

    /**
     * Does nothing when there is no package manager or no launch intent for com.android.vending,
     * for example when that app is not installed.
     */
    private void openPlayStore() {
        PackageManager packageManager = getPackageManager();
        if (packageManager == null) {
            return;
        }
        Intent intent = packageManager.getLaunchIntentForPackage("com.android.vending");
        if (intent != null) {
            startActivity(intent);
        }
    }

    private void setupWebView() {
        // pageTitle is only set here, so getPageName returns an empty string until setup has run.
        pageTitle = "GP 升级引导";
        subtitle = getString(R.string.step2_how_to_update);

        setSupportActionBar(toolbar);
        ActionBar supportActionBar = getSupportActionBar();
        if (supportActionBar != null) {
            supportActionBar.setTitle(StepUtils.applyTypefaceSpan(subtitle, getString(R.string.roboto_regular)));
            supportActionBar.setDisplayHomeAsUpEnabled(true);
            supportActionBar.setHomeAsUpIndicator(R.drawable.icon_back);
        }

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // The cover is removed past 50 percent so partial content shows, while the
                // progress bar stays until exactly 100.
                if (newProgress > 50) {
                    if (null != coverView) {
                        coverView.setVisibility(View.GONE);
                    }
                }
                if (newProgress == 100 && progressBar != null) {
                    progressBar.setVisibility(View.GONE);
                }
            }
        });
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                if (coverView != null) {
                    coverView.setVisibility(View.GONE);
                }
                if (progressBar != null) {
                    progressBar.setVisibility(View.GONE);
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Every link is loaded in this same WebView instead of being handed to another
                // app; returning true marks the load as handled here.
                view.loadUrl(url);
                return true;
            }
        });

        webView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    // Hardware back moves through the page history first; when there is none,
                    // returning false lets the activity handle the key.
                    if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
                        webView.goBack();
                        return true;
                    }
                }
                return false;
            }
        });

        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);

        currentUrl = buildLocalizedUrl();
        webView.loadUrl(currentUrl);

        confirmButtonLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openPlayStore();
            }
        });
    }

    /**
     * FLAG_ACTIVITY_NEW_TASK lets this be started from a context that is not an activity.
     */
    public static void launch(Context context) {
        Intent intent = new Intent(context, GPUpdateDesActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        StepUtils.startActivitySafe(context, intent);
    }

    @Override
    public String getPageName() {
        return pageTitle;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_google_play_update_des);
        bindViews();
        setupWebView();
    }

    @Override
    protected void onDestroy() {
        // The WebView is cleared and destroyed before super.onDestroy(), and the field is nulled
        // so the pause, resume and menu handlers skip it; any exception here is only printed.
        try {
            if (webView != null) {
                webView.removeAllViews();
                webView.setTag(null);
                webView.clearCache(true);
                webView.clearHistory();
                webView.destroy();
                webView = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow acts like back: page history first, otherwise the activity
        // finishes; both cases consume the event.
        if (item.getItemId() == android.R.id.home) {
            if (webView != null && webView.canGoBack()) {
                webView.goBack();
                return true;
            } else {
                finish();
                return true;
            }
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (webView != null) {
            webView.onPause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (webView != null) {
            webView.onResume();
        }
    }
}
