/*
 * Declares the single error callback that the other billing callbacks extend.
 */
package app.billing;

public interface ErrorListener {
    void onError(String errorMessage);
}
