// Stand-in for Firebase Authentication's AuthCredential (not served here): the tokens a provider
// hands over for a sign-in.
package com.google.firebase.auth;

public class AuthCredential {
    private final String provider;
    private final String idToken;
    private final String accessToken;

    AuthCredential(String provider, String idToken, String accessToken) {
        this.provider = provider;
        this.idToken = idToken;
        this.accessToken = accessToken;
    }

    public String getProvider() {
        return provider;
    }

    String getIdToken() {
        return idToken;
    }

    String getAccessToken() {
        return accessToken;
    }
}
