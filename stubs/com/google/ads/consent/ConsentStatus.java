// Stand-in for the Google Mobile Ads consent SDK's ConsentStatus (com.google.android.ads.consent,
// not served here): the user's answer about personalized ads.
package com.google.ads.consent;

public enum ConsentStatus {
    UNKNOWN,
    NON_PERSONALIZED,
    PERSONALIZED
}
