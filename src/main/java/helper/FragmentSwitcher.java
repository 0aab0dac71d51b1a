package helper;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.config.ViewIds;

/**
 * Fragment transactions of the exercise screen, all in its one page container. The direction
 * given to replaceWithDirection reaches the new page as its "switch_direction" argument, which its
 * switch animation reads (0 forward, 1 back).
 */
public class FragmentSwitcher {

    public static void add(FragmentManager fm, Fragment fragment, String tag) {
        fm.beginTransaction().add(ViewIds.fragmentContainer, fragment, tag).commitAllowingStateLoss();
    }

    public static void show(FragmentManager fm, Fragment fragment) {
        if (fragment == null) return;
        fm.beginTransaction().show(fragment).commitAllowingStateLoss();
    }

    public static void hide(FragmentManager fm, Fragment fragment) {
        if (fragment == null) return;
        fm.beginTransaction().hide(fragment).commitAllowingStateLoss();
    }

    public static void remove(FragmentManager fm, Fragment fragment) {
        if (fragment == null) return;
        fm.beginTransaction().remove(fragment).commitAllowingStateLoss();
    }

    /** Without animate the pages change with no switch animation. */
    public static void replace(FragmentManager fm, Fragment from, Fragment to, boolean animate) {
        replaceWithDirection(fm, from, to, animate, 0);
    }

    public static void replaceWithDirection(FragmentManager fm, Fragment from, Fragment to, boolean animate, int direction) {
        Bundle args = to.getArguments();
        if (args == null) {
            args = new Bundle();
            to.setArguments(args);
        }
        args.putInt("switch_direction", direction);
        FragmentTransaction ft = fm.beginTransaction();
        ft.setTransition(animate ? FragmentTransaction.TRANSIT_NONE : FragmentTransaction.TRANSIT_UNSET);
        // Replacing clears the container, so the page being left (from) and any page hidden under
        // an overlay both go, even when from has not been added yet.
        ft.replace(ViewIds.fragmentContainer, to, to.getClass().getSimpleName());
        ft.commitAllowingStateLoss();
    }
}
