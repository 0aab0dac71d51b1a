/*
 * Reports whether any network the device knows about is connected. Below Lollipop it scans the
 * legacy NetworkInfo array, and from Lollipop on it looks up the info for each Network. Any
 * exception is printed and treated as no connection.
 */
package app.workout3;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.os.Build;

public class NetworkUtils {
  public static boolean isNetworkConnected(Context context) {
    try {
      ConnectivityManager mConnectivityManager =
          (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
      if (mConnectivityManager != null) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
          NetworkInfo[] mNetworkInfo = mConnectivityManager.getAllNetworkInfo();
          if (mNetworkInfo != null) {
            for (int i = 0; i < mNetworkInfo.length; i++) {
              if (mNetworkInfo[i] != null && mNetworkInfo[i].isConnected()) {
                return true;
              }
            }
          }
        } else {
          Network[] networks = mConnectivityManager.getAllNetworks();
          if (networks != null) {
            for (int i = 0; i < networks.length; i++) {
              NetworkInfo networkInfo = mConnectivityManager.getNetworkInfo(networks[i]);
              // Returns true at the first connected network and false if none is found. Only the
              // connected state is checked, not whether the internet can actually be reached.
              if (networkInfo != null && networkInfo.isConnected()) {
                return true;
              }
            }
          }
        }
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
    return false;
  }
}
