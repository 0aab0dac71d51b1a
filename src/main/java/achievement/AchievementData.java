package achievement;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.ImageView;
import android.widget.TextView;

import java.lang.ref.WeakReference;

import app.format.AltitudeScaleFormatter;
import app.format.CountScaleFormatter;
import app.format.ImperialScaleFormatter;
import app.format.MetricScaleFormatter;
import app.format.StepScaleFormatter;
import app.format.TimeScaleFormatter;
import app.util.StepUtils;
import levels.AchievementStats;
import res.AdItem;

/**
 * One achievement: its levels (a threshold each), the level reached and, per source that shows
 * it (the pop-up "_source_ui", the list "_source_shine", ...), the level last shown there.
 * Types: 0 level (total steps), 1 daily steps, 2 combo days, 3 total days, 4 total distance.
 */
public abstract class AchievementData {
    private static final AchievementData[] cache = new AchievementData[5];

    protected WeakReference<Context> contextRef;
    protected SharedPreferences prefs;
    public int[] thresholds;
    /** Badge background of each level. */
    public int[] levels;
    int[] titles;
    int titleRes;
    public String[] levelNames;
    /** Highest level reached, -1 for none. */
    public int level = -1;

    protected AchievementData(Context context, int[] thresholds, int[] levels, int[] titles, int titleRes) {
        contextRef = new WeakReference<>(context.getApplicationContext());
        prefs = StepUtils.getMainPrefs(context);
        this.thresholds = thresholds;
        this.levels = levels;
        this.titles = titles;
        this.titleRes = titleRes;
        levelNames = new String[thresholds.length];
        fillLevelNames(context, levelNames);
    }

    protected abstract void fillLevelNames(Context context, String[] arr);

    protected abstract int getLevelIcon(int idx);

    /** Description of a reached level; subjectRes names who reached it. */
    protected abstract CharSequence formatLevelDescription(Context context, int subjectRes, int level);

    protected abstract CharSequence formatAchievedText(Context context, int subjectRes, int level);

    /** The value measured against the thresholds now. */
    public abstract double getCurrentValue();

    /** amount left to reach level idx. */
    public abstract CharSequence formatLevelProgress(Context context, float amount, int idx);

    /** amount as shown in a list; idx 0 for the plain first form. */
    public abstract CharSequence formatCurrentValue(Context context, float amount, int idx);

    public abstract int getType();

    private static AchievementData create(Context context, int type) {
        switch (type) {
            case 0:
                return new StepScaleFormatter(context);
            case 1:
                return new CountScaleFormatter(context);
            case 2:
                return new MetricScaleFormatter(context);
            case 3:
                return new AltitudeScaleFormatter(context);
            default:
                return StepUtils.getUnitType(context) == 0 ? new TimeScaleFormatter(context) : new ImperialScaleFormatter(context);
        }
    }

    /** Makes the achievements once and loads the served step-level table. */
    public static synchronized void init(Context context) {
        if (cache[0] == null) {
            for (int i = 0; i < cache.length; i++) {
                cache[i] = create(context, i);
            }
            ((StepScaleFormatter) cache[0]).syncThresholds(null);
        }
    }

    /** Makes them again, e.g. with the texts of a new language. */
    public static synchronized void reload(Context context) {
        cache[0] = null;
        init(context);
    }

    /** The achievement of a type (0..4) with its level brought up to date, or null. */
    public static synchronized AchievementData load(Context context, int type) {
        if (type < 0 || type >= cache.length) {
            return null;
        }
        init(context);
        if (type == 4 && (StepUtils.getUnitType(context) == 0) != (cache[4] instanceof TimeScaleFormatter)) {
            cache[4] = create(context, 4);
        }
        AchievementData data = cache[type];
        data.level = Math.max(data.getSavedLevel(""), data.computeLevel());
        return data;
    }

    public static AchievementData[] loadAll(Context context) {
        AchievementData[] all = new AchievementData[cache.length];
        for (int i = 0; i < all.length; i++) {
            all[i] = load(context, i);
        }
        return all;
    }

    /** Key of a level reached on a day, as kept in the day's record. */
    public static int hourKey(int type, int level) {
        return type * 100 + level;
    }

    /** Highest level the current value reaches, -1 for none. */
    public int computeLevel() {
        return toLevel((float) getCurrentValue());
    }

    public int toLevel(float value) {
        int l = -1;
        while (l + 1 < thresholds.length && value >= thresholds[l + 1]) {
            l++;
        }
        return l;
    }

    public int getReachedIndex() {
        return level;
    }

    public boolean isMaxLevel() {
        return isMaxLevel(level);
    }

    public boolean isMaxLevel(int l) {
        return l >= thresholds.length - 1;
    }

    /** Amount left to reach level l. */
    float getLeft(int l) {
        return (float) Math.max(0, thresholds[l] - getCurrentValue());
    }

    /** Way from level l to the next one, 0..1 (1 at the last level). */
    public float getProgress(int l) {
        if (isMaxLevel(l)) {
            return 1f;
        }
        float low = l < 0 ? 0 : thresholds[l];
        float p = ((float) getCurrentValue() - low) / (thresholds[l + 1] - low);
        return Math.max(0f, Math.min(1f, p));
    }

    /** Title of level l; for no level the achievement's name; null where there is none. */
    public CharSequence getTitle(int l) {
        Context c = contextRef.get();
        if (l < 0) {
            return titleRes != 0 ? c.getString(titleRes) : null;
        }
        return titles != null && l < titles.length ? c.getString(titles[l]) : null;
    }

    /** Number of level titles. */
    public int getCount() {
        return titles == null ? 0 : titles.length;
    }

    /** What level l means; for no level, what the first level takes. */
    public CharSequence getDescription(Context context, int l) {
        return l < 0 ? formatLevelProgress(context, getLeft(0), 0) : formatLevelDescription(context, AdItem.subjectYou, l);
    }

    /** Text of a shared picture of level l, null for no level. */
    public CharSequence getShareDescription(Context context, int l) {
        return l < 0 ? null : formatAchievedText(context, AdItem.subjectI, l);
    }

    /** The badge icon (icon true) or background of level l; the background of -1 is the locked one. */
    public int getBadge(int l, boolean icon) {
        if (icon) {
            return getLevelIcon(Math.max(l, 0));
        }
        return l < 0 ? AchievementStats.lockedBadge : levels[l];
    }

    /** Badge of level l; state below 0 shows it reached, else locked. */
    public void bindBadgeImages(ImageView bg, ImageView fg, int l, int state) {
        bg.setImageResource(getBadge(state < 0 ? l : -1, false));
        fg.setImageResource(getBadge(l, true));
    }

    /** What is left to reach level l. */
    public void bindLeftText(TextView view, int l, int idx) {
        view.setText(formatCurrentValue(view.getContext(), getLeft(l), idx));
    }

    /**
     * Shows the level reached: badge, title, what is left to the next level (desc) and the
     * description (fullDesc). Returns the progress to the next level, or -1 at the last level.
     */
    public float bindViews(ImageView bg, ImageView fg, TextView title, TextView desc, TextView fullDesc) {
        Context c = title.getContext();
        int l = Math.max(level, 0);
        bindBadgeImages(bg, fg, l, level >= 0 ? -1 : 0);
        CharSequence t = getTitle(l);
        title.setText(t != null ? t : levelNames[l]);
        fullDesc.setText(getDescription(c, level));
        if (isMaxLevel()) {
            return -1f;
        }
        desc.setText(formatLevelProgress(c, getLeft(level + 1), level + 1));
        return getProgress(level);
    }

    protected String buildKey(String suffix) {
        return "key_achievement_" + getType() + suffix;
    }

    /** Level kept under suffix ("" the level reached, else the level last shown there), -1 for none. */
    public int getSavedLevel(String suffix) {
        return prefs.getInt(buildKey(suffix), -1);
    }

    public boolean saveLevel(String suffix, int l, SharedPreferences.Editor editor) {
        if (getSavedLevel(suffix) == l) {
            return false;
        }
        editor.putInt(buildKey(suffix), l);
        return true;
    }

    /** Keeps the larger of value and min as the level reached; true when that changed it. */
    public boolean saveIfChanged(int value, int min, SharedPreferences.Editor editor) {
        int l = Math.max(value, min);
        if (l > level) {
            level = l;
        }
        return saveLevel("", l, editor);
    }

    /** True when a level was reached that source did not show yet (a level from 0 is not news). */
    public boolean isPending(String source) {
        return level >= 0 && thresholds[level] > 0 && getSavedLevel(source) < level;
    }

    /** Marks the level reached as shown by source, when it is news there or force is set. */
    public boolean update(String source, boolean force, SharedPreferences.Editor editor) {
        if (!force && !isPending(source)) {
            return false;
        }
        return saveLevel(source, level, editor);
    }
}
