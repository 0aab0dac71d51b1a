/*
 * Performs one HTTPS GET. The base URL is extended with a query built from the parameter map, and
 * headers added earlier through addHeader are set on the connection. The response code and UTF-8
 * body are wrapped in an AdRegionConfig. Headers are read when execute runs, so they must be added
 * before it. Keys and values are joined as given, with no URL encoding. The stream and connection
 * are closed in finally even when the request throws.
 */
package app.http;

import logging.AppLogger;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

public class HttpGetRequest {
    private final String baseUrl;
    private final Map<String, String> params;
    private final Map<String, String> headers;

    public HttpGetRequest(String baseUrl, Map<String, String> params) {
        this.baseUrl = baseUrl;
        this.params = params;
        this.headers = new HashMap<>();
    }

    /**
     * Joins entries as key=value separated by &, in the map's iteration order, and writes a null
     * value as an empty one. For example, {a=1, b=null} iterated a then b gives a=1&b=.
     */
    private String buildQuery(Map<String, String> params) {
        StringBuilder query = new StringBuilder();
        Iterator<Map.Entry<String, String>> it = params.entrySet().iterator();
        if (!it.hasNext()) {
            return "";
        }
        Map.Entry<String, String> param = it.next();
        query.append(param.getKey()).append("=");
        if (param.getValue() != null) {
            query.append(param.getValue());
        }

        while (it.hasNext()) {
            param = it.next();
            query.append("&").append(param.getKey()).append("=");
            if (param.getValue() != null) {
                query.append(param.getValue());
            }
        }

        return query.toString();
    }

    /**
     * An empty query leaves the URL alone. A URL that already has ? gets & unless it ends with &.
     * Otherwise ? is added. For example, base/p?x=1 with a=1 becomes base/p?x=1&a=1.
     */
    private String appendQuery(String baseUrl, Map<String, String> params) {
        String query = this.buildQuery(params);
        if (query.isEmpty()) {
            return baseUrl;
        } else if (baseUrl.contains("?")) {
            return baseUrl + (baseUrl.endsWith("&") ? query : "&" + query);
        } else {
            return baseUrl + "?" + query;
        }
    }

    private String readStream(InputStream stream) throws IOException {
        BufferedReader reader = new BufferedReader(new InputStreamReader(stream, "UTF-8"));
        char[] buffer = new char[8192];
        StringBuilder out = new StringBuilder();

        int c;
        while ((c = reader.read(buffer)) != -1) {
            out.append(buffer, 0, c);
        }

        return out.toString();
    }

    public AdRegionConfig execute() throws IOException {
        InputStream stream = null;
        javax.net.ssl.HttpsURLConnection conn = null;

        AdRegionConfig response;
        try {
            String url = this.appendQuery(this.baseUrl, this.params);
            AppLogger.getInstance().info("GET Request URL: " + url);
            // The cast requires an https URL; an http URL yields a connection that is not an
            // HttpsURLConnection, and the cast throws ClassCastException.
            conn = (javax.net.ssl.HttpsURLConnection) (new URL(url)).openConnection();
            conn.setReadTimeout(10000);
            conn.setConnectTimeout(10000);
            conn.setRequestMethod("GET");
            Iterator<Map.Entry<String, String>> headerIterator = this.headers.entrySet().iterator();

            while (headerIterator.hasNext()) {
                Map.Entry<String, String> entry = headerIterator.next();
                conn.addRequestProperty(entry.getKey(), entry.getValue());
            }

            conn.connect();
            int responseCode = conn.getResponseCode();
            String body = null;
            // getInputStream throws IOException for status codes of 400 and above, so such
            // responses propagate as exceptions instead of becoming an AdRegionConfig.
            stream = conn.getInputStream();
            if (stream != null) {
                body = this.readStream(stream);
            }

            response = new AdRegionConfig(responseCode, body);
        } finally {
            if (stream != null) {
                stream.close();
            }

            if (conn != null) {
                conn.disconnect();
            }
        }

        return response;
    }

    public HttpGetRequest addHeader(String name, String value) {
        this.headers.put(name, value);
        return this;
    }
}
