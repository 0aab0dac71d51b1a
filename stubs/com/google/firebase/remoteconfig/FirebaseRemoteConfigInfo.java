// Stand-in for Firebase Remote Config's FirebaseRemoteConfigInfo (not served here): the state of
// the last fetch.
package com.google.firebase.remoteconfig;

public interface FirebaseRemoteConfigInfo {
    long getFetchTimeMillis();

    int getLastFetchStatus();

    FirebaseRemoteConfigSettings getConfigSettings();
}
