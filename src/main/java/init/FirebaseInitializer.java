package init;

import android.content.Context;

import com.google.firebase.FirebaseApp;

/**
 * Sets up the default Firebase app once per process, before its services are used.
 */
public class FirebaseInitializer {

    public static void initialize(Context context) {
        try {
            FirebaseApp.getInstance();
        } catch (IllegalStateException notYet) {
            FirebaseApp.initializeApp(context.getApplicationContext());
        }
    }
}
