/*
 * Returns true as soon as any network listed by the connectivity service is Wi-Fi or mobile and
 * connected, and false otherwise.
 */
package app.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtils {
    public static boolean isNetworkConnected(Context context) {
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (cm != null) {
                NetworkInfo[] infos = cm.getAllNetworkInfo();
                if (infos != null) {
                    for (int i = 0; i < infos.length; i++) {
                        // Null entries and every other network type are skipped, so a device
                        // online only through another type yields false.
                        if (infos[i] != null
                                && (infos[i].getType() == ConnectivityManager.TYPE_WIFI || infos[i].getType() == ConnectivityManager.TYPE_MOBILE)
                                && infos[i].isConnected()) {
                            return true;
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Any exception is reported and swallowed, and the method then returns false.
            ErrorLogger.reportException(context,"NetWorkUtils",e,false);
            e.printStackTrace();
        }
        return false;
    }
}
