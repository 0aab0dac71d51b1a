/*
 * Helpers that begin a fragment transaction only when there is something to change, so callers can
 * chain removals and commit only a non-null result.
 */
package app.util;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

public class FragmentUtils {
    public static FragmentTransaction ensureTransaction(FragmentManager manager, FragmentTransaction ft) {
        if (ft == null) {
            ft = manager.beginTransaction();
        }
        return ft;
    }

    /**
     * Returns ft unchanged, possibly null, when container id holds no fragment; callers must
     * null-check before committing.
     */
    public static FragmentTransaction removeFragmentById(FragmentManager manager, FragmentTransaction ft, int id) {
        Fragment fragment = manager.findFragmentById(id);
        if (fragment != null) {
            ft = ensureTransaction(manager, ft);
            ft.remove(fragment);
        }
        return ft;
    }  

}
