/*
 * Reports whether any network known to the connectivity service is currently connected.
 */
package app.download;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.os.Build;

public class NetworkUtils {

    public static boolean isNetworkAvailable(Context context) {

        boolean isAvailable = false;
        // Any exception, such as a SecurityException when network-state permission is missing,
        // makes the result false.
        try {
            //get connection service
            ConnectivityManager connectivityManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
            // A null service also leaves the result false.
            if (connectivityManager != null) {
                // Before API 21 the getAllNetworkInfo list is scanned; from API 21 each Network
                // from getAllNetworks is looked up with getNetworkInfo. Both loops stop at the
                // first connected entry, and null entries are skipped.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                    //below android 5.0
                    NetworkInfo[] info = connectivityManager.getAllNetworkInfo();
                    if (info != null) {
                        for (int i = 0; i < info.length; i++) {
                            if (info[i] != null && info[i].isConnected()) {
                                isAvailable = true;
                                break;
                            }
                        }
                    }
                } else {

                    //android 5.0+，API：21+
                    Network[] networks = connectivityManager.getAllNetworks();
                    if (networks != null) {
                        for (int i = 0; i < networks.length; i++) {

                            NetworkInfo networkInfo = connectivityManager.getNetworkInfo(networks[i]);
                            if (networkInfo != null && networkInfo.isConnected()) {
                                isAvailable = true;
                                break;
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            isAvailable = false;
        }

        return isAvailable;
    }
}
