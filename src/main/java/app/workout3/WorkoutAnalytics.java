/*
 * Sends workout download, unzip and load events to the event logger held by AppConfig, packing the
 * workout id, item order and error text into one string parameter. Each method does nothing when
 * AppConfig has no event logger. One underscore joins the id and item order, two underscores come
 * before the error text, and the two begin events add a trailing underscore.
 */
package app.workout3;

import config.AppConfig;

public class WorkoutAnalytics {
    public static void logDownloadBegin(long workoutId) {
        if (AppConfig.getInstance().getEventLogger() != null) {
            // For id 42 the parameter is "42_".
            AppConfig.getInstance().getEventLogger().logEvent("WorkoutDownload_begin", workoutId + "_");
        }
    }

    public static void logDownloadError(long workoutId, String error) {
        if (AppConfig.getInstance().getEventLogger() != null) {
            // For id 42 and error "timeout" the parameter is "42__timeout".
            AppConfig.getInstance().getEventLogger().logEvent("WorkoutDownload_error", workoutId + "__" + error);
        }
    }

    public static void logDownloadSuccess(long workoutId) {
        if (AppConfig.getInstance().getEventLogger() != null) {
            // The success event carries only the id, for example "42".
            AppConfig.getInstance().getEventLogger().logEvent("WorkoutDownload_success", workoutId + "");
        }
    }

    public static void logZipError(long workoutId, int itemOrder, String error) {
        if (AppConfig.getInstance().getEventLogger() != null) {
            // For id 42, item 3 and error "bad" the parameter is "42_3__bad".
            AppConfig.getInstance().getEventLogger().logEvent("WorkoutDownload_zip_error", workoutId + "_" + itemOrder + "__" + error);
        }
    }

    public static void logZipSuccess(long workoutId, int itemOrder) {
        if (AppConfig.getInstance().getEventLogger() != null) {
            AppConfig.getInstance().getEventLogger().logEvent("WorkoutDownload_zip_success", workoutId + "_" + itemOrder);
        }
    }

    public static void logException(String message) {
        if (AppConfig.getInstance().getEventLogger() != null) {
            // The message is passed unchanged under the FB_exception event.
            AppConfig.getInstance().getEventLogger().logEvent("FB_exception", message);
        }
    }

    public static void logLoadBegin(long workoutId) {
        if (AppConfig.getInstance().getEventLogger() != null) {
            AppConfig.getInstance().getEventLogger().logEvent("WorkoutLoad_begin", workoutId + "_");
        }
    }

    public static void logLoadError(long workoutId, int itemOrder, String error) {
        if (AppConfig.getInstance().getEventLogger() != null) {
            // Uses the same id, item and error format as the zip error event.
            AppConfig.getInstance().getEventLogger().logEvent("WorkoutLoad_error", workoutId + "_" + itemOrder + "__" + error);
        }
    }

    public static void logLoadSuccess(long workoutId, int itemOrder) {
        if (AppConfig.getInstance().getEventLogger() != null) {
            AppConfig.getInstance().getEventLogger().logEvent("WorkoutLoad_success", workoutId + "_" + itemOrder);
        }
    }
}
