/*
 * Display data for one list row: title, subtitle and three more text fields; integer colour, icon,
 * background, layout and action identifiers; a badge count, sort order, bitmap and free-form tag.
 * Every setter stores its argument as given and every getter returns it, with no validation.
 */
package app.model;

import android.graphics.Bitmap;

public class ListItem {
    private int textColor;
    private int actionType;
    private int backgroundRes;
    private int iconRes;
    /**
     * Stores SettingType.ordinal(); SettingType.fromOrdinal maps it back and returns DEFAULT for
     * anything outside the enum's range.
     */
    private int settingType;
    /**
     * The bitmap reference is kept as passed, so recycling that bitmap elsewhere affects this item
     * too.
     */
    private Bitmap image;
    private Object tag;
    /**
     * Like the other *Res fields, this is an int that this class never resolves.
     */
    private int layoutRes;
    /**
     * Title and subtitle have package visibility, so other classes in app.model can read and write
     * them without the accessors.
     */
    CharSequence title;
    private CharSequence primaryText;
    private CharSequence secondaryText;
    private CharSequence footerText;
    CharSequence subtitle;
    private int colorRes;
    private int badgeCount;
    /**
     * All int fields start at 0 until set.
     */
    private int sortOrder;

    public void setSettingType(final SettingType settingType) {
        // A null argument throws NullPointerException from the ordinal() call.
        this.settingType = settingType.ordinal();
    }

    public void setIconRes(final int iconRes) {
        this.iconRes = iconRes;
    }

    public void setTitle(final CharSequence title) {
        this.title = title;
    }

    public void setSecondaryText(final CharSequence secondaryText) {
        this.secondaryText = secondaryText;
    }

    public void setSubtitle(final CharSequence subtitle) {
        this.subtitle = subtitle;
    }

    public void setPrimaryText(final CharSequence text) {
        this.primaryText = text;
    }

    public void setFooterText(final CharSequence text) {
        this.footerText = text;
    }

    public void setColorRes(final int colorRes) {
        this.colorRes = colorRes;
    }

    public void setBackgroundRes(final int backgroundRes) {
        this.backgroundRes = backgroundRes;
    }

    public void setActionType(final int actionType) {
        this.actionType = actionType;
    }

    public void setSortOrder(final int sortOrder) {
        this.sortOrder = sortOrder;
    }

    public void setBadgeCount(final int badgeCount) {
        this.badgeCount = badgeCount;
    }

    public void setImage(final Bitmap bm) {
        this.image = bm;
    }

    public void setTag(final Object tag) {
        this.tag = tag;
    }

    public void setTextColor(final int textColor) {
        this.textColor = textColor;
    }

    public CharSequence getTitle() {
        return this.title;
    }

    public CharSequence getSecondaryText() {
        return this.secondaryText;
    }

    public CharSequence getSubtitle() {
        return this.subtitle;
    }

    public CharSequence getPrimaryText() {
        return this.primaryText;
    }

    public CharSequence getFooterText() {
        return this.footerText;
    }

    public int getColorRes() {
        return this.colorRes;
    }

    public int getIconRes() {
        return this.iconRes;
    }

    public int getBackgroundRes() {
        return this.backgroundRes;
    }

    public int getActionType() {
        return this.actionType;
    }

    public int getSortOrder() {
        return this.sortOrder;
    }

    public int getBadgeCount() {
        return this.badgeCount;
    }

    public int getSettingType() {
        return this.settingType;
    }

    public Bitmap getImage() {
        return this.image;
    }

    public Object getTag() {
        return this.tag;
    }

    public int getTextColor() {
        return this.textColor;
    }

    public void setLayoutRes(final int layoutRes) {
        this.layoutRes = layoutRes;
    }

    public int getLayoutRes() {
        return this.layoutRes;
    }
}
