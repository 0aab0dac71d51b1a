package app.connection;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Interface for creating {@link HttpURLConnection}
 */
public interface ConnectionFactory {
    /**
     * Creates an {@link HttpURLConnection} with the given url.
     *
     * @param url The url to connect to.
     * @return An HttpConnection for the given url.
     * @throws IOException
     */
    HttpURLConnection open(URL url) throws IOException;
}
