/*
 * Shows one web page whose URL arrives in the bundle_key_url extra, with a toolbar and a progress
 * bar. start builds that intent. onCreate inflates the layout, finds the views and calls
 * initViews. initViews sets the title and page name, removes the banner container, configures the
 * WebView and loads the URL, or finishes at once if the URL is empty. Link clicks load in the same
 * WebView, and the toolbar arrow finishes the activity.
 */
package steptracker.stepcounter.pedometer;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import com.kaixin.zouzou.R;

import app.util.StepUtils;

public class WebViewActivity extends BaseActivity {
    private ProgressBar progressBar;
    private WebView webView;
    private Toolbar toolbar;
    private String url;
    /**
     * pageName and title start empty and are set only when the URL extra is present; getPageName
     * returns pageName for BaseActivity's tracking.
     */
    private String pageName = "";
    private String title = "";
    private int lastProgress;
    private long loadStartTime;

    private void findViews() {
        this.toolbar = (Toolbar) findViewById(R.id.toolbar);
        this.progressBar = (ProgressBar) findViewById(R.id.progressBar);
        this.webView = (WebView) findViewById(R.id.webView);
    }

    private void initViews() {
        Intent intent = getIntent();
        if (intent != null) {
            String stringExtra = intent.getStringExtra("bundle_key_url");
            if (stringExtra != null) {
                this.url = stringExtra;
                this.pageName = "权限引导页";
                this.title = getString(R.string.how_to_fix_issue);
                // ad_layout is removed from its parent before the first resume, so BaseActivity's
                // lazy lookup in canShowAd finds nothing and this screen shows no banner.
                View findViewById = findViewById(R.id.ad_layout);
                ViewParent parent = findViewById.getParent();
                if (parent instanceof ViewGroup) {
                    ((ViewGroup) parent).removeView(findViewById);
                }
            }
        }
        // An empty or missing URL finishes the activity here, before the toolbar and the WebView
        // are set up.
        if (TextUtils.isEmpty(this.url)) {
            finish();
            return;
        }
        setSupportActionBar(this.toolbar);
        ActionBar supportActionBar = getSupportActionBar();
        if (supportActionBar != null) {
            supportActionBar.setTitle(StepUtils.applyTypefaceSpan(this.title, getString(R.string.roboto_regular)));
            supportActionBar.setDisplayHomeAsUpEnabled(true);
            supportActionBar.setHomeAsUpIndicator(R.drawable.ic_backarrow);
        }
        this.webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                SystemClock.elapsedRealtime();
                long startTime = WebViewActivity.this.loadStartTime;
                // Each report of 100 posts a hide of the progress bar 3000 ms later, so the bar
                // stays visible briefly after the page completes.
                if (newProgress == 100) {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            WebViewActivity.this.progressBar.setVisibility(View.GONE);
                        }
                    }, 3000L);
                }
                if (newProgress == 100 && newProgress != WebViewActivity.this.lastProgress) {
                    WebViewActivity.this.lastProgress = newProgress;
                }
            }
        });
        this.webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        });
        WebSettings settings = this.webView.getSettings();
        // Password and form-data saving are turned off before the first load.
        settings.setSavePassword(false);
        settings.setAllowFileAccess(true);
        settings.setSaveFormData(false);
        this.loadStartTime = SystemClock.elapsedRealtime();
        this.lastProgress = -1;
        this.webView.loadUrl(this.url);
    }

    public static void start(Context context, String url) {
        Intent intent = new Intent(context, WebViewActivity.class);
        intent.putExtra("bundle_key_url", url);
        // FLAG_ACTIVITY_NEW_TASK is required when starting from a non-Activity
        // context.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        StepUtils.startActivitySafe(context, intent);
    }

    @Override
    public String getPageName() {
        return this.pageName;
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_web_view);
        findViews();
        initViews();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // The up arrow finishes the activity directly rather than stepping back through the
        // WebView history.
        if (menuItem.getItemId() != android.R.id.home) {
            return super.onOptionsItemSelected(menuItem);
        }
        finish();
        return true;
    }
}
