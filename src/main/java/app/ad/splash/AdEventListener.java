/*
 * Callback contract notifying an ad's load success, load failure, and closing.
 */
package app.ad.splash;

/**
 * 广告事件监听器
 */
public interface AdEventListener {
    void onLoaded();

    void onFailed();

    void onClosed();
}
