package adshow;

/**
 * Callbacks of showing a loaded full-screen ad.
 */
public class AdShower {
    public interface ShowCallback {
        void onShow(boolean success);
    }
}
