/*
 * Writes info-level messages to the Android log under one fixed tag.
 */
package imageloader;

import android.util.Log;

public class ImageLogger {

  public static void logInfo(String message) {
    Log.i("ZOE_IMG_LOG", message);
  }
}
