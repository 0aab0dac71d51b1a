package security;

import android.content.Context;

import com.google.android.gms.security.ProviderInstaller;

/**
 * Brings the security provider up to date through Google Play services so that TLSv1.2 is
 * available on old platform versions.
 */
public class SslProviderInstaller {

    public static void install(Context context) throws Exception {
        ProviderInstaller.installIfNeeded(context);
    }
}
