package app.connection;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * The default implementation of {@link ConnectionFactory} that will use the
 * default implementation of {@link java.net.URLConnection} that the system
 * would normally use for handling http requests.
 */
public class DefaultConnectionFactory implements ConnectionFactory {

    /**
     * Returns connection by calling {@link URL#openConnection()}
     */
    @Override

    public HttpURLConnection open(URL url) throws IOException {
        // The cast fails with ClassCastException for URLs whose scheme does not give an HTTP
        // connection, such as file URLs.
        return (HttpURLConnection) url.openConnection();
    }

}
