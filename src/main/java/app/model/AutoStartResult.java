package app.model;

import android.content.Intent;

/**
 * One settings screen of a phone maker that the permission guide can open: auto start, protected
 * apps or battery optimisation, with the intent that opens it.
 */
public class AutoStartResult {

    /** 0 for auto start, 1 for protection and battery settings. */
    public final int type;
    /** The maker the screen belongs to, or "common". */
    public final String vendor;
    /** Which page of the guide shows the screen. */
    public int index;
    public Intent intent;
    /** A category of app.permission.AutoStartCategory. */
    public String category;
    /** Names a particular screen, e.g. "huawei_battery". */
    public String tag;
    /** Set when the screen is a system permission screen rather than a maker's page. */
    public boolean enabled;

    public AutoStartResult(int type, String vendor) {
        this.type = type;
        this.vendor = vendor;
    }
}
