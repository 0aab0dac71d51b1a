package adloading;

import android.view.View;

/**
 * A loading screen shown for a while before a full-screen ad: its duration (milliseconds, as
 * text) and its view.
 */
public class LoadingConfig {
    public String time;
    public View view;
}
