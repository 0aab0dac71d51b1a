/*
 * Plain holder for one picker entry's display data: icon and title resource ids, texts, colour,
 * weight, ratio, an arbitrary tag and a choice array, all set and read through accessors. Ordering
 * uses only sortKey, which has a setter but no getter.
 */
package app.model;

public class PickerItem implements Comparable<PickerItem> {
    private int iconRes;
    private int titleRes;
    private int weight;
    private int color;
    private float ratio;

    private Object tag;
    private CharSequence title;
    private CharSequence subtitle;
    private CharSequence summary;

    private int sortKey;

    private CharSequence[] choices;

    @Override
    public int compareTo(PickerItem another) {
        // Ascending by sortKey; items with equal keys compare as 0 however much their other fields
        // differ.
        return this.sortKey - another.sortKey;
    }

    public void setRatio(float ratio) {
        this.ratio = ratio;
    }

    public void setSortKey(int sortKey) {
        this.sortKey = sortKey;
    }

    public float getRatio() {
        return ratio;
    }


    public CharSequence getSummary() {
        return summary;
    }

    public int getWeight() {
        return weight;
    }

    public int getIconRes() {
        return iconRes;
    }

    public Object getTag() {
        return tag;
    }

    public int getColor() {
        return color;
    }

    public CharSequence getSubtitle() {
        return subtitle;
    }

    public CharSequence[] getChoices() {
        // Returns the stored array itself, so changes made through it show in this item.
        return choices;
    }

    public int getTitleRes() {
        return titleRes;
    }

    public CharSequence getTitle() {
        return title;
    }

    public void setSummary(CharSequence summary) {
        this.summary = summary;
    }

    public void setWeight(int weight) {
        this.weight = weight;
    }

    public void setIconRes(int iconRes) {
        this.iconRes = iconRes;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public void setSubtitle(CharSequence subtitle) {
        this.subtitle = subtitle;
    }

    public void setChoices(CharSequence[] choices) {
        // Stores the caller's array without copying.
        this.choices = choices;
    }

    public void setTitleRes(int titleRes) {
        this.titleRes = titleRes;
    }

    public void setTitle(CharSequence title) {
        this.title = title;
    }

}
