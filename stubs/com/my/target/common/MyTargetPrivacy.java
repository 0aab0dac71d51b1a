// Stand-in for myTarget's MyTargetPrivacy (not served here): keeps the user's consent answer.
package com.my.target.common;

public final class MyTargetPrivacy {
    private static Boolean userConsent;

    public static void setUserConsent(boolean consent) {
        userConsent = consent;
    }

    public static Boolean isUserConsent() {
        return userConsent;
    }
}
