/*
 * Lazily creates one shared instance whose public, mutable integer-to-integer map is the same
 * object for every caller of getInstance.
 */
package app.config;

import java.util.HashMap;
import java.util.Map;

public class IntCache {
    private static IntCache instance;

    private IntCache() {

    }

    public static IntCache getInstance() {
        if (instance == null) {
            instance = new IntCache();
        }
        return instance;
    }

    public Map<Integer, Integer> values = new HashMap<>();
}
