package consent;

import android.content.Context;

import com.google.ads.consent.ConsentStatus;

import app.core.AppConfig;

/**
 * The stored consent status as a number: -1 while it is unknown, else the status' ordinal.
 */
public class ConsentState {

    public static int getStatus(Context context) {
        ConsentStatus status = AppConfig.getConsentStatus(context);
        return status == ConsentStatus.UNKNOWN ? -1 : status.ordinal();
    }
}
