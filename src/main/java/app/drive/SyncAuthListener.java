/*
 * Declares two authorization starters, storage and Drive, each reporting through an AuthCallback.
 */
package app.drive;

public interface SyncAuthListener {
    void startStorageAuth(AuthCallback callback);

    void startDriveAuth(AuthCallback callback);
}
