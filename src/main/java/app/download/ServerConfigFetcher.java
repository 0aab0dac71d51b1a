/*
 * Fetches the config text from the configured server with a blocking HTTP GET, so it must run off
 * the main thread, as fetchRemoteConfig arranges. Only a 200 response body is returned; any other
 * status, a timeout, or any Exception or Error gives "".
 */
package app.download;

import android.content.Context;

import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

import endpoints.AppEndpoints;

public class ServerConfigFetcher {

    public static String fetchConfig(Context context) {

        String res = requestConfigText(context);
        // requestConfigText starts from "", so the null check only adds a guarantee that callers
        // never see null.
        return res == null ? "" : res;
    }

    private static String requestConfigText(Context context) {
        URL url = null;
        HttpURLConnection con = null;
        InputStreamReader in = null;
        String serviceJsonConfig = "";
        try {

            String urlStr = AppEndpoints.getConfigServerUrl() + "?pkg=" + context.getPackageName() + "&filetype=1";
            url = new URL(urlStr);

            // The https check only changes the cast; openConnection already picks the protocol
            // handler from the URL.
            if (urlStr.startsWith("https")) {
                con = (HttpsURLConnection) url.openConnection();
            } else {
                con = (HttpURLConnection) url.openConnection();
            }

            con.setDoOutput(false);
            con.setDoInput(true);
            // Connecting and each read are each limited to ten seconds, after which the exception
            // leaves the result as "".
            con.setConnectTimeout(10000);
            con.setReadTimeout(10000);
            con.setRequestMethod("GET");
            con.setRequestProperty("Content-Type", "application/json");
            con.setRequestProperty("Charset", "utf-8");
            if (200 == con.getResponseCode()) {
                in = new InputStreamReader(con.getInputStream());
                char[] buffer = new char[1024 * 8];
                int readLen = 0;
                StringBuffer sb = new StringBuffer();
                while ((readLen = in.read(buffer)) != -1) {
                    sb.append(buffer, 0, readLen);
                }
                serviceJsonConfig = sb.toString();
            }
        } catch (Exception | Error e) {
            e.printStackTrace();
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
                if (con != null) {
                    con.disconnect();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return serviceJsonConfig;
    }
}
