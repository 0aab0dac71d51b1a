/*
 * Holds one list entry's display, layout and selection state as plain fields behind getters and
 * setters, and orders entries by their order value through compareTo. Nearly every setter stores
 * its argument as given. The exception is setSelectedIndex, which checks the index against the
 * current choices array, and getSelectedChoice maps that index back to a string. Because the index
 * check reads choices, callers should set the choices before the index.
 */
package app.model;

import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.view.animation.Animation;

/**
 * compareTo is the only ordering defined here; equals and hashCode keep Object's identity
 * behaviour, so two items with equal fields are still different objects.
 */
public class ListItem2 implements Comparable<ListItem2>{
    private int itemId;
    private int selectedIndex; // index into choices, starts from 0
    private int minWidth;
    private int maxWidth;
    private int spacing;
    private int level;
    private int depth;
    private int state = 0;
    private int groupId;
    private int width;
    private int height;
    private int order;
    private float scale;
    /**
     * Items start fully opaque at 1.0, and setAlpha stores any float without clamping it.
     */
    private float alpha = 1.0F;
    /**
     * Boxed, so setPriority can store null, which getPriority then hands back unchanged; the value
     * starts at 0.
     */
    private Integer priority = 0;
    private transient Drawable icon;
    private String[] choices;
    private CharSequence description;
    private CharSequence summary;
    private CharSequence title;
    /**
     * Public, so it can be assigned directly as well as through setHint, and getHint returns
     * whichever was written last.
     */
    public CharSequence hint;
    private boolean selected;
    /**
     * Items start enabled and not pressed, checked or expanded, while visible, selectable,
     * selected and hidden start false by default.
     */
    private boolean enabled = true;
    private boolean visible;
    private boolean selectable;
    private boolean pressed = false;
    private boolean checked = false;
    private boolean hidden;
    private boolean expanded = false;
    private transient Animation animation = null;
    private transient ColorStateList tint;
    private Object payload;
    private CueSegment listener;
    public String placeholder = "";
    /**
     * Public like hint, with no range check; position starts at 0 and setPosition accepts any
     * value.
     */
    public int position = 0;

    public int getState() {
        return state;
    }

    public String[] getChoices() {
        return choices;
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public CharSequence getSummary() {
        return summary;
    }

    public CueSegment getListener() {
        return listener;
    }

    public boolean isChecked() {
        return checked;
    }

    public boolean isSelectable() {
        return selectable;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setAnimation(Animation animation) {
        this.animation = animation;
    }

    public void setDepth(int depth) {
        this.depth = depth;
    }

    public void setPriority(Integer priority) {
        this.priority = priority;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public void setTint(ColorStateList tint) {
        this.tint = tint;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public void setHint(CharSequence hint) {
        this.hint = hint;
    }

    public void setIcon(Drawable icon) {
        this.icon = icon;
    }

    /**
     * Width and height only change together here, since there are no separate setters for them.
     */
    public void setSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    public void setAlpha(float alpha) {
        this.alpha = alpha;
    }

    public void setMinWidth(int minWidth) {
        this.minWidth = minWidth;
    }

    public void setMaxWidth(int maxWidth) {
        this.maxWidth = maxWidth;
    }

    public void setSpacing(int spacing) {
        this.spacing = spacing;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    @Override
    public int compareTo(ListItem2 p1) {
        // Sorts ascending by order: an item with order 3 compared with one of order 5 yields -2,
        // so it comes first. No other field takes part, so items with equal order compare as 0.
        return order - p1.order;
    }

    public void setGroupId(int groupId) {
        this.groupId = groupId;
    }

    public CharSequence getTitle() {
        return title;
    }

    public void setPayload(Object payload) {
        this.payload = payload;
    }

    public Animation getAnimation() {
        return animation;
    }

    public void setItemId(int itemId) {
        this.itemId = itemId;
    }

    public int getDepth() {
        return depth;
    }

    public void setScale(float scale) {
        this.scale = scale;
    }

    public Integer getPriority() {
        return priority;
    }

    public void setDescription(CharSequence description) {
        this.description = description;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setState(int state) {
        this.state = state;
    }

    public void setSelectable(boolean selectable) {
        this.selectable = selectable;
    }

    public void setChoices(String[] choices) {
        this.choices = choices;
    }

    public int getLevel() {
        return level;
    }

    public void setSelectedIndex(int selectedIndex) {
        // Any index outside the current choices, and any index at all while choices is null, falls
        // back to 0. With three choices, 5 and -1 both store 0, while 2 is kept. Setting choices
        // later does not recheck the stored index.
        if (this.choices == null || selectedIndex >= this.choices.length || selectedIndex < 0) {
            selectedIndex = 0;
        }
        this.selectedIndex = selectedIndex;
    }

    public ColorStateList getTint() {
        return tint;
    }

    public void setSummary(CharSequence summary) {
        this.summary = summary;
    }

    public CharSequence getHint() {
        return hint;
    }

    public void setListener(CueSegment listener) {
        this.listener = listener;
    }

    public Drawable getIcon() {
        return icon;
    }

    public int getHeight() {
        return height;
    }

    public int getWidth() {
        return width;
    }

    public boolean isHidden() {
        return hidden;
    }

    public float getAlpha() {
        return alpha;
    }

    public int getMinWidth() {
        return minWidth;
    }

    public int getMaxWidth() {
        return maxWidth;
    }

    public int getSpacing() {
        return spacing;
    }

    public boolean isSelected() {
        return selected;
    }

    public int getGroupId() {
        return groupId;
    }

    public Object getPayload() {
        return payload;
    }

    public int getItemId() {
        return itemId;
    }

    public String getSelectedChoice() {
        // The range is checked again because choices may have been replaced by a shorter array or
        // by null after the index was stored; in those cases a blank string is returned instead of
        // throwing.
        if (choices != null && selectedIndex < choices.length && selectedIndex >= 0) {
            return choices[selectedIndex];
        }
        return "";
    }

    public float getScale() {
        return scale;
    }

    public CharSequence getDescription() {
        return description;
    }

    /** The value line, as the adapters read it with getTitle. */
    public void setSubtitle(CharSequence subtitle) {
        // No setTitle exists, so this is the only setter that writes title.
        this.title = subtitle;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public boolean isExpanded() {
        return expanded;
    }
}
