// Stand-in for Firebase Authentication's FirebaseUser (not served here): a signed-in account.
package com.google.firebase.auth;

public abstract class FirebaseUser {
    public abstract String getUid();

    public abstract String getEmail();
}
