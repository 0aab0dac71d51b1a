/*
 * Plays a video inside a WebView by loading an HTML page bundled in the app assets, passing the
 * video id, start time, activity name, package and an optional width as query parameters. Page
 * script calls back through a JsBridge registered under the activity's simple class name, which
 * can log analytics and ask for a simulated center tap; Java drives the page by calling its
 * stopVideo, clearVideo and pauseVideo functions. Callers construct the player, which logs a
 * click, then call loadVideo or loadVideoAt, may call pause, and call release to tear the WebView
 * down. A load error sets a flag that blocks later loads on the same instance, and openInYouTube
 * hands the video to an outside app or browser instead.
 */
package app.workout3;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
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

import com.tencent.shadow.core.runtime.ShadowActivity;
import com.tencent.shadow.core.runtime.UriConverter;

import analytics2.Analytics;
import analytics2.EventTracker;

import java.io.File;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class WebVideoPlayer {
    /**
     * When true, adds selfvideo=1 to the page URL, lets page links open outside the app and picks
     * the leap label in click tracking.
     */
    private boolean selfVideo = false;
    /**
     * Set by onReceivedError; once true, canLoadWebView returns false for this instance.
     */
    private boolean loadFailed = false;
    private VideoListener listener;
    private ShadowActivity activity;
    private WebView webView;
    private String videoUrl;
    private String packageName;
    private String activityName;
    /**
     * Set only between a load and release; pause and release check it before calling page script.
     */
    private JsBridge jsBridge;

    private int index;
    private String source;

    /**
     * onLoaded fires once the WebView is created and its URL requested, not when the page
     * finishes; onFailed can still follow later from a load error.
     */
    public interface VideoListener {
        public void onLoaded();
        public void onFailed();
    }

    /**
     * The JavascriptInterface methods can be called from page script under the name passed to
     * addJavascriptInterface; the others are called from Java only.
     */
    private class JsBridge {

        @JavascriptInterface
        public void gareport(String trackingthing,String click, String category,String label) {
            if (activity != null) {
                String[] pps = new String[]{"t_category","t_action","t_label"};
                String[] vvs = new String[]{click,category,label};
                Analytics.logEvent(activity,"action_webvideo",pps,vvs);
            }
        }

        @JavascriptInterface
        public void analogPlayVideo() {
            if (webView != null) {
                webView.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        try {
                            // Checked again because release may have cleared the WebView during
                            // the delay.
                            if (webView != null) {
                                simulateTouch(webView, webView.getWidth() / 2, webView.getHeight() / 2);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, 1200);
            }
        }

        private void stopWebVideo(WebView webView) {
            if (webView != null) {
                webView.loadUrl("javascript:stopVideo()");
            }
        }

        /**
         * Stops before clearing, so the page runs stopVideo and then clearVideo.
         */
        public void clearWebVideo(WebView webView) {
            if (webView != null) {
                stopWebVideo(webView);
                webView.loadUrl("javascript:clearVideo()");
            }
        }

        public void pauseWebVideo(WebView webView) {
            if (webView != null) {
                webView.loadUrl("javascript:pauseVideo()");
            }
        }
    }


    public WebVideoPlayer(ShadowActivity activity, int index,String url,String source) {
        this.activity = activity;
        // Used as the JavaScript interface name and the activityname parameter; e.g. a.b.Player
        // gives Player.
        activityName = extractSimpleName(activity.getLocalClassName());
        packageName = activity.getPackageName();
        videoUrl = url;
        this.index = index;
        this.source = source;
        loadFailed = false;

        // Runs while selfVideo still holds its initial false, so the label ends in third; e.g.
        // index 2 and source list give 2->list->third.
        trackClick();
    }

    /**
     * Sends a down event and, 90 ms later, an up event at the same point straight to onTouchEvent;
     * a zero coordinate, such as the center of a view that has not been laid out, skips the tap.
     */
    private static void simulateTouch(final View view, final float x, final float y) {
        if (view == null) {
            return;
        }
        if (x <= 0) {
            return;
        }
        if (y <= 0) {
            return;
        }

        long downTime = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(downTime, downTime, MotionEvent.ACTION_DOWN, x, y, 0);
        view.onTouchEvent(event);

        long clickTime = downTime + 90;
        MotionEvent eventUp = MotionEvent.obtain(downTime, clickTime, MotionEvent.ACTION_UP, x, y, 0);
        view.onTouchEvent(eventUp);
        event.recycle();
        eventUp.recycle();
    }

    /**
     * Example: videoUrl watch?v=abcdefghijk&t=1m30s with width 360 gives
     * ?videoid=abcdefghijk&activityname=<name>&devicetype=1&gotime=90&pkg=<package>&screenwidth=360;
     * a width of 0 or less leaves screenwidth out.
     */
    private String buildUrl(String html, int screenwidth) {
        String url = html + "?videoid=" + extractVideoId(videoUrl)+"&activityname=" + activityName+"&devicetype=1"+"&gotime="+parseStartTime(videoUrl) + "&pkg=" + packageName;
        if (screenwidth > 0) {
            url += "&screenwidth=" + screenwidth;
        }
        if (selfVideo) {
            url += "&selfvideo=" + 1;
        }

        return url;
    }

    private String extractSimpleName(String localName) {
        if(TextUtils.isEmpty(localName)){
            return "";
        }
        String[] locNames = localName.split("\\.");
        if(locNames==null||locNames.length==0){
            return "";
        }
        return locNames[locNames.length-1];
    }

    /**
     * Returns the 11-character id after a youtube.com path form (v=, v/, e/, embed/ or other path
     * segments) or after youtu.be/; null or blank input returns null, and input with no match
     * returns an empty string.
     */
    private String extractVideoId(String url) {
        if(url==null||url.trim().length()<=0){
            return null;
        }

        String pattern = "(?:youtube(?:-nocookie)?\\.com\\/(?:[^\\/\\n\\s]+\\/\\S+\\/|(?:v|e(?:mbed)?)\\/|\\S*?[?&]v=)|youtu\\.be\\/)([a-zA-Z0-9_-]{11})";
        Matcher matcher = Pattern.compile(pattern,Pattern.CASE_INSENSITIVE).matcher(url);
        if(matcher.find()){
            return matcher.group(1);
        }

        return "";
    }

    /**
     * Tries the labels in order and reads the text after the last place where the first found
     * label occurs: 1m30s gives 90, 45s gives 45 and 45 gives 45. Any other text gives 0, as do a
     * null URL or an unparsable number, through the catch.
     */
    private int parseStartTime(String url) {
        try {
            String[] labels = new String[]{"&t=","#t=","&#t="};
            for (int i = 0,j = labels.length;i<j;i++){
                String label = labels[i];
                int index = url.lastIndexOf(label);
                if(index!=-1){
                    String timeStr = url.substring(index + label.length());
                    if(timeStr.contains("m")&&timeStr.contains("s")) {
                        int minutes = Integer.parseInt(timeStr.substring(0, timeStr.indexOf("m")));
                        int seconds = Integer.parseInt(timeStr.substring(timeStr.indexOf("m")+1, timeStr.indexOf("s")));
                        return minutes*60+seconds;
                    }else if(timeStr.indexOf("s")==timeStr.length()-1){
                        return Integer.parseInt(timeStr.substring(0,timeStr.indexOf("s")));
                    }else if(TextUtils.isDigitsOnly(timeStr)){
                        return Integer.parseInt(timeStr);
                    }
                    return 0;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return 0;
    }

    private void trackClick(){
        EventTracker.logEvent(activity,"exepreview_click_video", index+"->"+source+"->"+(selfVideo ?"leap":"third"));
    }

    /**
     * Order matters: the page is told to stop and clear while JavaScript is still on, then loading
     * stops and both clients are detached so no callback reaches the cleared listener before the
     * view is destroyed; a second call does nothing because webView is null.
     */
    public void release(){
        this.listener = null;
        if (webView != null) {
            if (jsBridge != null) {
                jsBridge.clearWebVideo(webView);
                jsBridge = null;
            }

            webView.stopLoading();
            webView.setWebChromeClient(null);
            webView.setWebViewClient(null);
            WebSettings settings = webView.getSettings();
            settings.setJavaScriptEnabled(false);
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

    public void loadVideo(ViewGroup parentGroup,VideoListener listenerP){
        loadVideoAt(parentGroup,0,listenerP);
    }

    /**
     * Returns without any callback when the listener, activity or parent is null; otherwise
     * onFailed runs when canLoadWebView is false or setup throws, and onLoaded runs once the URL
     * is requested.
     */
    public void loadVideoAt(final ViewGroup parentGroup, final int screenWidth,VideoListener listenerP) {
        if (listenerP == null||activity==null||parentGroup==null) {
            return;
        }
        this.listener = listenerP;

        if (!canLoadWebView()) {
            this.listener.onFailed();
            return;
        }

        final long start = System.currentTimeMillis();

        Analytics.logSelectContent(activity,"action_web_video","web_init");
        try {
            webView = new WebView(activity);
            webView.setBackgroundColor(Color.parseColor("#000000"));
            // Clears the parent so the new WebView fills it alone.
            parentGroup.removeAllViews();
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            parentGroup.addView(webView, params);

            WebSettings settings = webView.getSettings();
            settings.setJavaScriptEnabled(true);
            jsBridge = new JsBridge();
            // Registered before loadUrl so the page can reach the bridge from its first script.
            webView.addJavascriptInterface(jsBridge, activityName);
            settings.setDefaultTextEncodingName("utf-8");
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                // Uses cached resources even when they are stale, and goes to the network only on
                // a cache miss.
                settings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
            }

            webView.loadUrl(buildUrl("file:///" + "/android_asset" + File.separator + "pauseVideo"
                    + File.separator + "webvideo.html",screenWidth));
            webView.setWebViewClient(new WebViewClient() {

                @Override
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);
                    // Elapsed time is whole seconds from integer division; e.g. 2500 ms logs
                    // pageFinished:2s.
                    long end = System.currentTimeMillis() - start;
                    Analytics.logSelectContent(activity,"action_web_video","pageFinished:"+end/1000+"s");
                }

                @SuppressLint("NewApi")
                @Override
                public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                    // This overload reports errors for subresources too, so any failing resource
                    // marks the player failed and calls onFailed, possibly after onLoaded has
                    // already fired.
                    super.onReceivedError(view, request, error);
                    int sdk = Build.VERSION.SDK_INT;
                    if (sdk >= Build.VERSION_CODES.M){
                        Analytics.logSelectContent(activity,"action_web_video","error:"+sdk+"::"+error.getErrorCode()+"::"+error.getDescription().toString());
                    }else{
                        Analytics.logSelectContent(activity,"action_web_video",
                                "error:"+sdk+"::"+error.toString());
                    }
                    loadFailed = true;
                    listener.onFailed();
                }

                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    // Returning true cancels every navigation and keeps the page in place; only
                    // with selfVideo is the link opened outside, first in the browser package set
                    // on the intent and then in any handler.
                    if (selfVideo && activity != null) {
                        EventTracker.logEvent(activity,"exepreview_youtube_click", index + "->" + source);
                        Intent intent = new Intent(Intent.ACTION_VIEW, UriConverter.parse(url));
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.setPackage("com.android.chrome");
                        Analytics.logSelectContent(activity,"action_web_video","click_sub");
                        try {
                            activity.startActivity(intent);
                        } catch (Exception e) {
                            // Chrome is not available, let any browser handle the link
                            try {
                                intent.setPackage(null);
                                activity.startActivity(intent);
                            } catch (Exception e1) {
                            }
                        }
                    }
                    return true;
                }
            });

            this.listener.onLoaded();
        } catch (Throwable e) {
            e.printStackTrace();

            this.listener.onFailed();
        }
    }

    public boolean canLoadWebView(){
        // Needs API 21 or later and no earlier load error.
        return Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP&&!loadFailed;
    }

    public void pause() {
        // Does nothing before a load or after release.
        if (jsBridge != null && webView != null) {
            jsBridge.pauseWebVideo(webView);
        }
    }

    /**
     * Tries the vnd.youtube: URI first so an installed app can take it, then falls back to the web
     * watch URL when no activity accepts it; a failure there is only printed.
     */
    public void openInYouTube(){
        if(activity==null){
            return;
        }
        String videoId = extractVideoId(videoUrl);
        Intent appIntent = new Intent(Intent.ACTION_VIEW, UriConverter.parse("vnd.youtube:"+videoId));
        Intent linkIntent = new Intent(Intent.ACTION_VIEW, UriConverter.parse("https://www.youtube.com/watch?v=" + videoId));
        try {
            activity.startActivity(appIntent);
        } catch (Exception e) {
            try {
                activity.startActivity(linkIntent);
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }
    }
}
