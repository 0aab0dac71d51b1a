package adlist;

import java.util.List;

/**
 * Caps a list of ad sources: entries past the first max are dropped; a max of 0 or less keeps
 * them all.
 */
public class AdListLimiter {
    public static void limit(List<?> list, int max) {
        if (max <= 0) {
            return;
        }
        while (list.size() > max) {
            list.remove(list.size() - 1);
        }
    }
}
