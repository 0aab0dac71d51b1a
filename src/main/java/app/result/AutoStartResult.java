package app.result;

import android.content.Intent;

/**
 * One vendor settings page the user is guided to: its kind (0 auto start, 1 protection or
 * battery, 2 overlay), the vendor, the guide category, which configured entry it is, the intent
 * that opens it and a tag for reports.
 */
public class AutoStartResult {
    public final int type;
    public final String vendor;
    public int category;
    public int index;
    public Intent intent;
    public String tag;
    public boolean enabled;

    public AutoStartResult(int type, String vendor) {
        this.type = type;
        this.vendor = vendor;
    }
}
