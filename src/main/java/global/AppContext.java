package global;

import android.app.Application;
import android.content.Context;

/**
 * The process-wide application, set by the Application at startup.
 */
public class AppContext {
    public static Application app;

    public static Context getContext() {
        return app;
    }
}
