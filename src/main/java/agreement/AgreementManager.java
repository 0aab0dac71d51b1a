package agreement;

import android.content.Context;

import consent.ConsentDialog;
import consent.ConsentState;

/**
 * Whether the user has accepted the agreement, read from the stored consent status.
 */
public class AgreementManager {
    public static boolean accepted = false;

    /**
     * Reads the stored status into accepted; when notify is set the callback hears the result.
     */
    public static void checkAgreement(Context context, boolean notify, ConsentDialog.ResultCallback callback) {
        accepted = ConsentState.getStatus(context) != -1;
        if (notify && callback != null) {
            callback.onResult(accepted);
        }
    }
}
