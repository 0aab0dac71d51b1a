// Stand-in for Firebase's FirebaseApp (firebase-common, not served here): holds the application
// context. The real library initializes the default app as the app's process starts (its
// FirebaseInitProvider); here getInstance does it from the running application when first asked.
package com.google.firebase;

import android.app.ActivityThread;
import android.content.Context;

public class FirebaseApp {
    private static FirebaseApp instance;

    private final Context applicationContext;

    private FirebaseApp(Context applicationContext) {
        this.applicationContext = applicationContext;
    }

    public static synchronized FirebaseApp getInstance() {
        if (instance == null && ActivityThread.currentApplication() != null) {
            initializeApp(ActivityThread.currentApplication());
        }
        if (instance == null) {
            throw new IllegalStateException("Default FirebaseApp is not initialized in this process. Make sure to call FirebaseApp.initializeApp(Context) first.");
        }
        return instance;
    }

    public static synchronized FirebaseApp initializeApp(Context context) {
        if (instance == null) {
            Context app = context.getApplicationContext();
            instance = new FirebaseApp(app != null ? app : context);
        }
        return instance;
    }

    public Context getApplicationContext() {
        return applicationContext;
    }
}
