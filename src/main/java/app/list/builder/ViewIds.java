package app.list.builder;

import com.kaixin.zouzou.R;

/**
 * 原生广告布局中的视图ID
 */
public final class ViewIds {
    public static final int title = R.id.ad_title;
    public static final int description = R.id.ad_description;
    public static final int actionButton = R.id.ad_action;
    public static final int picture = R.id.ad_picture;
    public static final int iconLayout = R.id.ad_icon_layout;
    public static final int rootLayout = R.id.ad_root;
    public static final int cover = R.id.ad_cover;
    public static final int mediaLayout = R.id.ad_media_layout;
}
