package app.drive;

/**
 * Registers and unregisters callbacks for auth results.
 */
public interface SyncAuthListener {
    void addListener(AuthCallback callback);

    void removeListener(AuthCallback callback);
}
