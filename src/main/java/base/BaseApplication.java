package base;

import android.app.Application;

/**
 * The application base the app's Application extends; it adds nothing to the platform class.
 */
public class BaseApplication extends Application {
}
