/*
 * Downloads a configuration text body with an HTTP(S) GET request that names the app by its
 * package, and returns it as a string. fetchConfig calls requestConfig and turns a null into an
 * empty string, so callers always get a non-null value. Any failure, including a non-200 status,
 * also yields an empty string.
 */
package app.workout3;

import android.content.Context;

import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

import settings.UrlConfig;

public class ConfigFetcher {

  public static String fetchConfig(Context context) {
    String configData = requestConfig(context);
    if (configData == null) {
      configData = "";
    }
    return configData;
  }

  private static String requestConfig(Context context) {
    String configData = "";
    HttpURLConnection conn = null;
    InputStreamReader in = null;
    try {

      String urlStr = UrlConfig.getConfigUrl() + "?pkg=" + context.getPackageName() + "&filetype=2";
      URL url = new URL(urlStr);
      // The https check is only a prefix test on the string, and both branches give an
      // HttpURLConnection, so the rest of the code treats them the same.
      if (urlStr.startsWith("https")) {
        conn = (HttpsURLConnection) url.openConnection();
      } else {
        conn = (HttpURLConnection) url.openConnection();
      }
      conn.setDoOutput(false);
      conn.setDoInput(true);
      // Both timeouts are 10 seconds, so a stalled server makes the request fail instead of
      // blocking without limit.
      conn.setConnectTimeout(10000);
      conn.setReadTimeout(10000);
      conn.setRequestMethod("GET");
      conn.setRequestProperty("Content-Type", "application/json");
      conn.setRequestProperty("Charset", "utf-8");
      // Only a 200 response is read; any other status leaves configData as the empty string.
      int statusCode = conn.getResponseCode();
      if (HttpURLConnection.HTTP_OK == statusCode) {
        in = new InputStreamReader(conn.getInputStream());
        char buffer[] = new char[8192];
        StringBuffer sb = new StringBuffer();
        int readLen;
        while ((readLen = in.read(buffer)) != -1) {
          sb.append(buffer, 0, readLen);
        }
        configData = sb.toString();
      }
    } catch (Exception e) {
      e.printStackTrace();
    } catch (Error e) {
      e.printStackTrace();
    } finally {
      // A failure while closing is only printed and does not change the returned data.
      try {
        if (in != null) {
          in.close();
        }
        if (conn != null) {
          conn.disconnect();
        }
      } catch (IOException ie) {
        ie.printStackTrace();
      }
    }
    return configData;
  }
}
