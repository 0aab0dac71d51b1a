// Stand-in for Firebase Authentication's FirebaseAuth (not served here): there is no Firebase
// project to sign in to, so no user is ever signed in and a sign-in attempt fails.
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class FirebaseAuth {
    private static final FirebaseAuth INSTANCE = new FirebaseAuth();

    public static FirebaseAuth getInstance() {
        return INSTANCE;
    }

    /** Always null: no account is signed in. */
    public FirebaseUser getCurrentUser() {
        return null;
    }

    public void signOut() {
    }

    public Task<AuthResult> signInWithCredential(AuthCredential credential) {
        return Tasks.forException(new IllegalStateException(
                "Firebase sign-in with " + credential.getProvider() + " is not available in this build"));
    }
}
