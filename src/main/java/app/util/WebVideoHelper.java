/*
 * Plays a video link inside a WebView that loads a bundled HTML page, passing the video id, start
 * time and caller names as query parameters. load creates the WebView in a container, registers a
 * JsBridge that page script calls for analytics and simulated taps, and reports through
 * PlayerCallback. reload, pauseVideo2 and release act on that WebView, so load must come first. A
 * page load error sets loadFailed, after which isSupported is false and later load calls report
 * onError at once. openInYoutube hands the same link to an external app or browser instead.
 */
package app.util;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Build;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.kaixin.zouzou.R;
import com.tencent.shadow.core.runtime.ShadowActivity;
import com.tencent.shadow.core.runtime.UriConverter;

import analytics2.Analytics;

import java.io.File;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class WebVideoHelper {


    /**
     * onReady fires once the WebView is created and the page load is issued, not when the page
     * finishes. onError can still follow it later.
     */
    public static interface PlayerCallback {
        void onReady();

        void onError();
    }

    private ShadowActivity activity;
    private PlayerCallback listener;
    private WebView webView;
    private JsBridge jsBridge;


    private String activityName;
    private String packageName;
    private String videoUrl;
    /**
     * Set by a page load error and reset only in the constructor; while true, isSupported returns
     * false.
     */
    private boolean loadFailed=false;

    private class JsBridge {

        private void stopVideoJs(WebView webView) {
            if (webView != null) webView.loadUrl("javascript:stopVideo()");
        }

        public void stop(WebView webView) {
            if (webView != null) stopVideoJs(webView);
            if (webView != null) webView.loadUrl("javascript:clearVideo()");
        }

        /**
         * 进行模拟播放视频
         */
        @JavascriptInterface
        public void analogPlayVideo() {
            if (webView != null) {
                // Page script calls this off the main thread, so postDelayed moves the tap onto
                // the WebView's UI thread 800 ms later. The check is repeated there because
                // release may have nulled webView in the meantime.
                webView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (webView != null) WebVideoHelper.simulateTouch(webView, webView.getWidth() / 2, webView.getHeight() / 2);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, 800);
            }
        }


        public void pause(WebView webView) {
            if (webView != null) webView.loadUrl("javascript:pauseVideo()");
        }

        /**
         * Logs a page event as action_webvideo with category, action and label as parameters;
         * nothing is logged once activity is null.
         */
        @JavascriptInterface
        public void gareport(String type, String category, String action, String label) {
            if (activity != null) {
                String keys[] = {"t_category", "t_action",
                        "t_label"};
                String values[] = {category, action,
                        label};
                Analytics.logEvent(activity, "action_webvideo",
                        keys, values);
            }
        }


    }


    public WebVideoHelper(ShadowActivity activity, String videoUrl) {
        this.activity = activity;
        activityName = getSimpleName(activity.getLocalClassName());
        packageName = activity.getPackageName();
        this.videoUrl = videoUrl;

        loadFailed=false;
    }


    /**
     * Sends a tap straight to the view's onTouchEvent: a down and an up at the same point, with
     * the up stamped 90 ms later. Zero or negative coordinates, as from a view not yet laid out,
     * are ignored. Both events are recycled after dispatch.
     */
    private static void simulateTouch(View view, float x, float y) {
        if (null == view) return;
        if (x <= 0) return;
        if (y <= 0) return;
        long timeTown = SystemClock.uptimeMillis();
        MotionEvent downEvent = MotionEvent.obtain(timeTown, timeTown, MotionEvent.ACTION_DOWN, x, y, 0);
        view.onTouchEvent(downEvent);
        MotionEvent upEvent = MotionEvent.obtain(timeTown, timeTown + 90, MotionEvent.ACTION_UP, x, y, 0);
        view.onTouchEvent(upEvent);
        downEvent.recycle();
        upEvent.recycle();
    }

    private String buildPageUrl(String url) {
        String videoId = extractVideoId(videoUrl);
        StringBuilder sb = new StringBuilder();
        sb.append(url).append("?videoid=");
        sb.append(videoId);
        sb.append("&activityname=");
        sb.append(activityName);
        sb.append("&devicetype=").append(1);
        sb.append("&gotime=").append(parseStartTime(videoUrl));
        sb.append("&pkg=");
        sb.append(packageName);
        return sb.toString();
    }

    /**
     * Keeps the text after the last dot, so ui.PlayerActivity gives PlayerActivity. Empty or null
     * input gives an empty string.
     */
    private String getSimpleName(String cls) {
        if (TextUtils.isEmpty(cls)) return "";
        String[] split = cls.split("\\.");
        if (split == null || split.length == 0) return "";
        return split[split.length - 1];
    }


    //提取视频id
    private String extractVideoId(String mUrl) {
        // Takes the 11-character id after a youtube.com path such as watch?v=, embed/ or v/, or
        // after youtu.be/. Returns an empty string when nothing matches and null for a null or
        // blank URL.
        if (mUrl != null && mUrl.trim().length() > 0) {
            StringBuilder videoId = new StringBuilder("");
            Pattern p = Pattern.compile("(?:youtube(?:-nocookie)?\\.com\\/(?:[^\\/\\n\\s]+\\/\\S+\\/|(?:v|e(?:mbed)?)\\/|\\S*?[?&]v=)|youtu\\.be\\/)([a-zA-Z0-9_-]{11})", Pattern.CASE_INSENSITIVE);

            Matcher m = p.matcher(mUrl);

            while (m.find()) {
                videoId.append(m.group(1));
                // Only the first match is kept.
                break;
            }
            return videoId.toString();
        }
        return null;
    }

    /**
     * Returns the start offset in seconds from the first of &t=, #t= or &#t= that is found,
     * reading the text after its last occurrence. 1m30s gives 90, 45s gives 45 and 90 gives 90. A
     * marker followed by none of these forms gives 0, and a parse error or a null url is caught
     * and also gives 0.
     */
    private int parseStartTime(String url) {
        try {
            int startTime = 0;
            int paramsLength = 0;
            final String[] conditions = {"&t=", "#t=", "&#t="};
            for (final String c : conditions) {
                final int index = url.lastIndexOf(c);
                if (index != -1) {
                    String tmp = url.substring(index + c.length());
                    if (tmp.contains("m") && tmp.contains("s")) {
                        paramsLength = Integer.parseInt(tmp.substring(0, tmp.indexOf("m")));
                        startTime = Integer.parseInt(tmp.substring(tmp.indexOf("m") + 1, tmp.indexOf("s")));
                    } else if (tmp.indexOf("s") == tmp.length() - 1)
                        startTime = Integer.parseInt(tmp.substring(0, tmp.indexOf("s")));
                    else if (TextUtils.isDigitsOnly(tmp)) {
                        startTime = Integer.parseInt(tmp);
                    }
                    return paramsLength * 60 + startTime;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Stops the page video, detaches the clients, disables script and destroys the WebView; errors
     * from destroy are printed and ignored. Afterwards webView, jsBridge and listener are null, so
     * reload and pauseVideo2 do nothing until load runs again.
     */
    public void release() {
        listener = null;
        if (webView != null) {
            if (jsBridge != null) {
                jsBridge.stop(webView);
                jsBridge = null;
            }
            webView.stopLoading();
            webView.setWebChromeClient(null);
            webView.setWebViewClient(null);
            webView.getSettings().setJavaScriptEnabled(false);
            webView.clearCache(true);
            webView.removeAllViews();
            try {
                webView.destroy();
            } catch (Exception e) {
                e.printStackTrace();
            }
            webView = null;
        }
    }

    /**
     * Does nothing if listener, activity or container is null. Otherwise replaces the container's
     * views with a new black WebView, enables script, registers the bridge, loads the page and
     * then calls onReady. Any Throwable during setup reports onError instead.
     */
    public void load(ViewGroup wv_container, PlayerCallback listener) {
        if (listener == null || activity == null || wv_container == null) return;
        this.listener = listener;
        if (!isSupported()) {
            this.listener.onError();
            return;
        }
        final long startTime = System.currentTimeMillis();
        Analytics.logSelectContent(activity, "action_web_video", "web_init");
        try {
            webView = new WebView(activity);
            webView.setBackgroundColor(activity.getResources().getColor(R.color.black));
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            wv_container.removeAllViews();
            wv_container.addView(webView,params);
            WebSettings settings = webView.getSettings();
            settings.setJavaScriptEnabled(true);
            jsBridge = new JsBridge();
            webView.addJavascriptInterface(jsBridge, activityName);
            settings.setDefaultTextEncodingName("utf-8");
            webView.loadUrl(buildPageUrl("file:////android_asset" + File.separator + "pauseVideo" + File.separator + "webvideo.html"));
            webView.setWebViewClient(new WebViewClient() {
                @Override
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);
                    // Logs whole seconds since load started, truncated, so 2500 ms logs
                    // pageFinished:2s.
                    long elapsedSeconds = (System.currentTimeMillis() - startTime) / 1000;
                    Analytics.logSelectContent(activity, "action_web_video", "pageFinished:" + elapsedSeconds + "s");
                }

                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    // Returning true keeps the WebView on the bundled page by blocking every
                    // navigation it would start.
                    return true;
                }

                @Override
                public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                    super.onReceivedError(view, request, error);
                   int ver= Build.VERSION.SDK_INT;
                    // getErrorCode and getDescription exist only from API 23, so older versions
                    // log the error's toString instead.
                    if (ver >= Build.VERSION_CODES.M) {
                        Analytics.logSelectContent(activity, "action_web_video", "error:"+ver+"::" + error.getErrorCode() + "::" + error.getDescription().toString());
                    } else {
                        Analytics.logSelectContent(activity, "action_web_video", "error:"+ver+"::" + error.toString());
                    }
                    loadFailed=true;
                    WebVideoHelper.this.listener.onError();
                }
            });
            this.listener.onReady();
        } catch (Throwable e) {
            e.printStackTrace();
            this.listener.onError();
        }

    }



    /**
     * True on API 21 or higher unless a previous load error has set loadFailed.
     */
    public boolean isSupported() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if(loadFailed) return false;
            return true;
        }
        return false;
    }

    /**
     * Rebuilds the page URL from the current videoUrl, so a setVideoUrl call takes effect here.
     * Needs a prior load and does nothing after release.
     */
    public void reload() {
        if (listener == null || activity == null || webView == null) return;
        try {
            webView.loadUrl(buildPageUrl("file:////android_asset" + File.separator + "pauseVideo" + File.separator + "webvideo.html"));
        } catch (Throwable e) {
            listener.onError();
        }

    }

    /**
     * Runs the page's pauseVideo function; does nothing before load or after release.
     */
    public void pauseVideo2() {
        if (jsBridge != null) {
            if (webView != null) jsBridge.pause(webView);
        }
    }


    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    /**
     * Tries the vnd.youtube: link first and falls back to the https watch page when no app handles
     * it. If neither resolves, the exception is printed and nothing opens.
     */
    public void openInYoutube() {
        if (activity == null) return;
        String videoId = extractVideoId(videoUrl);
        final Intent intent = new Intent(Intent.ACTION_VIEW,
                UriConverter.parse(("vnd.youtube:" + videoId)));
        final Intent intentFallback = new Intent(Intent.ACTION_VIEW,
                UriConverter.parse(("https://www.youtube.com/" + "watch?v=" + videoId)));
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException ex) {
            try {
                activity.startActivity(intentFallback);
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
            }
        }
    }


}
