package app.ad.splash;

/**
 * Single-method callback invoked when a native ad flow finishes.
 */
public abstract class FinishCallback {
    public abstract void onFinish();
}
