/*
 * Declares a callback that reports one boolean outcome through onResult.
 */
package app.ads;

public interface StateListener {
    void onResult(boolean complied);
}
