package app.cache;

import java.io.IOException;

/**
 * An exception indicating that a network request failed with a given status code.
 */
public final class HttpException extends IOException {

  private static final long serialVersionUID = 1L;

  private final int statusCode;

  /**
   * @param statusCode HTTP request status code.
   */
  public HttpException(int statusCode) {
    this("Http request failed", statusCode);
  }

  /**
   * @param statusCode HTTP request status code.
   */
  public HttpException(String message, int statusCode) {
    this(message, statusCode, null);
  }

  /**
   * @param statusCode HTTP request status code.
   */
  public HttpException(String message, int statusCode, Throwable cause) {
    // The code is appended to the message. For example, HttpException(404) reads "Http request
    // failed, status code: 404".
    super(message + ", status code: " + statusCode, cause);
    this.statusCode = statusCode;
  }
}
