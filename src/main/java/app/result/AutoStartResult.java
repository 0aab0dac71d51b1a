package app.result;

import android.content.Intent;

import app.permission.AutoStartCategory;

/**
 * One vendor settings page the user is guided to: its kind (0 auto start, 1 protection or
 * battery, 2 overlay), the vendor, the guide layout (an AutoStartCategory; the downloaded
 * resource guide unless the vendor names a built-in one), which configured entry it is, the intent
 * that opens it and a tag (the phone model of its guide) for reports.
 */
public class AutoStartResult {
    public final int type;
    public final String vendor;
    public int category = AutoStartCategory.resourceGuide;
    public int index;
    public Intent intent;
    public String tag;
    public boolean enabled;
    /** With no downloaded guide steps, show three text steps instead of opening settings at once. */
    public boolean skipIfEmpty;

    public AutoStartResult(int type, String vendor) {
        this.type = type;
        this.vendor = vendor;
    }
}
