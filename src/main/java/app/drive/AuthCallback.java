/*
 * Receives an authorization outcome as a success flag and an untyped response object.
 */
package app.drive;

public interface AuthCallback {
    void onResult(boolean success, Object response);
}
