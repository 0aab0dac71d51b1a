/*
 * Sends explore config build and update events to the global tracker, each under a fixed event
 * name with the version and step joined into one string.
 */
package app.download;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import state.AppState;

public class UpdateReporter {
    private static List<String> keys = new CopyOnWriteArrayList<>();

    /**
     * Does nothing while the tracker is null. For example, version 3, step creatExploreConfig and
     * message no ver become 3_creatExploreConfig:::no ver.
     */
    public static void logCreateError(int ver, String step, String errorMsg) {
        // 检查全局跟踪器是否已初始化
        if (AppState.getTracker() != null) {
            // 构造错误信息并通过跟踪器记录下来
            AppState.getTracker().log("explore_create_error", ver + "_" + step + ":::" + errorMsg);
        }
    }

    /**
     * Numeric steps use a double underscore before the message, so version 2, step 1 and message
     * timeout give 2_1__timeout.
     */
    public static void logServerUpdateError(int ver, int step, String errorMsg) {
        if (AppState.getTracker() != null) {
            AppState.getTracker().log("explore_server_update_error", ver + "_" + step + "__" + errorMsg);
        }
    }

    /**
     * Start and success events carry only version and step, as in 2_1.
     */
    public static void logServerUpdateStart(int ver, int step) {
        if (AppState.getTracker() != null) {
            AppState.getTracker().log("explore_server_update_start", ver + "_" + step);
        }
    }

    public static void logServerUpdateSuccess(int ver, int step) {
        if (AppState.getTracker() != null) {
            AppState.getTracker().log("explore_server_update_success", ver + "_" + step);
        }
    }

    public static void logUpdateError(int ver, int step, String errorMsg) {
        if (AppState.getTracker() != null) {
            AppState.getTracker().log("explore_update_error", ver + "_" + step + "__" + errorMsg);
        }
    }

    public static void logUpdateStart(int ver, int step) {
        if (AppState.getTracker() != null) {
            AppState.getTracker().log("explore_update_start", ver + "_" + step);
        }
    }

    public static void logUpdateSuccess(int ver, int step) {
        if (AppState.getTracker() != null) {
            AppState.getTracker().log("explore_update_success", ver + "_" + step);
        }
    }
}
