package app.permission;

import com.kaixin.zouzou.R;

/**
 * Guide layouts of a vendor settings page (AutoStartResult.category): the screen's container and
 * the guides it shows. The resource guide pages through the steps downloaded for the phone; the
 * others are built in.
 */
public final class AutoStartCategory {
    public static final int container = R.layout.pg_activity_guide;
    public static final int descGuide = R.layout.pg_guide_desc;
    public static final int detailGuide = R.layout.pg_guide_detail;
    public static final int simpleGuide = R.layout.pg_guide_simple;
    public static final int resourceGuide = R.layout.pg_guide_resource;

    public static final int AUTO_START = detailGuide;
    public static final int AUTO_START_ALT = descGuide;
    public static final int PROTECT = detailGuide;
    public static final int BATTERY = descGuide;
    public static final int BATTERY_OPTIMIZATION = simpleGuide;
    public static final int GENERAL = detailGuide;
    public static final int COMMON = descGuide;
}
