/*
 * Stand-in for the Tencent Shadow plug-in runtime's Uri redirection: Shadow rewrote the plug-in's
 * authorities to the host's; a plain app keeps its own, so the Uri is made as given.
 */
package com.tencent.shadow.core.runtime;

import android.net.Uri;

public class UriConverter {

    public static Uri parse(String uriString) {
        return Uri.parse(uriString);
    }

    public static Uri build(Uri.Builder builder) {
        return builder.build();
    }
}
