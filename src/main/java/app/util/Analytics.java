package app.util;

/**
 * The name most of the app reports its statistics under; the work is done by {@link ErrorLogger}.
 */
public final class Analytics extends ErrorLogger {

    private Analytics() {
    }
}
