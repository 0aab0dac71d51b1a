/*
 * Builds the data and axis settings for one usage chart in a single constructor pass. It picks an
 * hourly (24 slots), weekly (7) or monthly layout from span and lays out the x-axis labels. It
 * then fills data from the matching UsageProfile entries, using one metric chosen by type. Last,
 * it derives the vertical scale from the largest value and the column width from the screen size.
 * All fields are set once there; every other method only reads them back.
 */
package app.chart;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.DisplayMetrics;

import com.kaixin.zouzou.R;

import app.model.HourRecord2;
import app.model.UsageProfile;

import app.util.UnitConverter;
import app.util.StepUtils;
import app.util.CrashReporter;
import app.util.DensityUtil;
import app.util.LanguageUtils;
import app.util.FeatureUtil;

import java.io.Serializable;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Locale;

import app.core.DateUtils;
import app.ui3.ScreenUtils;
import app.font.FontManager;

public class ChartModel implements Serializable {
    /**
     * Set from type: 0 for types 0 and 2, 1 for type 1, 2 for types 3 and 4; any other type leaves
     * it 0.
     */
    private int unit;
    private int span;
    /**
     * Slot number to a map holding the rounded value under the key "value". Slots start at 1 (hour
     * + 1, or the day of the week or month counted from 1), and slots with no data are absent.
     */
    private LinkedHashMap<Integer, HashMap<String, Float>> data;
    /**
     * The step goal from StepUtils, read only when type is 0 and span is not 0; on the weekly and
     * monthly step-count path it is a floor for stepValue.
     */
    private float maxValue;
    private int type;
    private int columnWidth;
    private float density;
    /**
     * Read under the same condition as maxValue, otherwise left at 0.
     */
    private long threshold;
    /**
     * Stays 0 except on step-count (type 0) paths, where it is always a multiple of 5000.
     */
    private long axisMax;
    private long stepValue;
    /**
     * Midnight of the first slot: the day itself, the first day of the week, or the first of the
     * month.
     */
    private long startTime;
    private int labelWidth;
    /**
     * 24, 7, or the month's day count while labels are built; the month span ends with 31.
     */
    private int pointCount;
    private int labelStep;
    private int labelInterval;
    private ArrayList<String> labels;
    private boolean compact;

    /**
     * dayMillis may be any instant of the target day, since it is cut back to midnight. profiles
     * is scanned for entries whose dayBucket falls in the shown range.
     */
    public ChartModel(Context context, ArrayList<UsageProfile> profiles, boolean compact, long dayMillis, int span, int type) {
        this.span = span;
        this.type = type;
        this.compact = compact;
        if (type == 0) {
            this.unit = 0;
            if (span != 0) {
                this.maxValue = StepUtils.getGoal(context);
                this.threshold = StepUtils.getRecordDateIfValid(context);
            }
        } else if (type == 1) {
            this.unit = 1;
        } else if (type != 2) {
            if (type == 3 || type == 4) {
                this.unit = 2;
            }
        } else {
            this.unit = 0;
        }
        // The current hour is read from the clock before the calendar is reused for dayMillis; it
        // marks which hour of today is filled from the day totals.
        Calendar instance = Calendar.getInstance();
        instance.setTimeInMillis(System.currentTimeMillis());
        int currentHour = instance.get(Calendar.HOUR_OF_DAY);
        instance.setTimeInMillis(dayMillis);
        instance.set(Calendar.HOUR_OF_DAY, 0);
        instance.set(Calendar.MINUTE, 0);
        instance.set(Calendar.SECOND, 0);
        instance.set(Calendar.MILLISECOND, 0);
        long timeInMillis = instance.getTimeInMillis();
        this.data = new LinkedHashMap<>();
        int unitType = StepUtils.getUnitType(context);
        if (span == 0) {
            this.startTime = timeInMillis;
            this.pointCount = 24;
            this.labelStep = 6;
            this.labelInterval = 6;
            this.labels = new ArrayList<>();
            SimpleDateFormat shortTimeFormat = DateUtils.getShortTimeFormat(context);
            for (int hour = 0; hour < this.pointCount; hour++) {
                // Resetting to hour 0 before adding makes each label an offset from midnight
                // rather than a running sum of offsets.
                instance.set(Calendar.HOUR_OF_DAY, 0);
                instance.add(Calendar.HOUR_OF_DAY, hour);
                this.labels.add(hour, shortTimeFormat.format(Long.valueOf(instance.getTimeInMillis())));
            }
            // Only the first profile whose dayBucket equals this day's key is used, because every
            // path inside that match ends with break.
            long dayKey = DateUtils.dateKeyOf(timeInMillis);
            int size = profiles.size();
            for (int index = 0; index < size; index++) {
                UsageProfile usageProfile = profiles.get(index);
                long bucket = usageProfile.dayBucket;
                if (bucket == dayKey) {
                    boolean isToday = bucket == DateUtils.todayDateKey();
                    // These day totals are reduced by each recorded hour below, so what remains
                    // belongs to the hour still running. Example: 5000 steps for the day, hours 8
                    // and 9 recorded at 1200 and 800, and current hour 10 leave 3000, which goes
                    // to slot 11.
                    int totalCount = usageProfile.getTotalCount();
                    int totalSeconds = usageProfile.getTotalSeconds();
                    float totalPrimaryRounded = usageProfile.getTotalPrimaryRounded();
                    double totalSecondary = usageProfile.getTotalSecondary();
                    HashMap<Integer, HourRecord2> hourlyStats = usageProfile.hourlyStats;
                    for (Integer hourKey : hourlyStats.keySet()) {
                        int hour = hourKey;
                        HourRecord2 hourRecord = hourlyStats.get(hour);
                        // Today's current hour is filled from what remains of the day totals.
                        if (!isToday || currentHour != hour || type == 4) {
                            totalCount -= hourRecord.steps;
                            totalSeconds -= (int) (hourRecord.costMs / 1000L);
                            // Calories are subtracted after rounding to one decimal half-up
                            // (rounding mode 4).
                            totalPrimaryRounded -= new BigDecimal(hourRecord.calories).setScale(1, 4).floatValue();
                            totalSecondary -= hourRecord.distance;
                            HashMap<String, Float> hourValue = new HashMap<>();
                            if (type == 0) {
                                // Each metric is rounded half-up: counts and seconds to whole
                                // numbers, calories to one decimal, distance and speed to two. Any
                                // unitType other than 0 is first converted with
                                // UnitConverter.toImperial.
                                hourValue.put("value", Float.valueOf(new BigDecimal(hourRecord.steps).setScale(0, 4).floatValue()));
                            } else if (type == 1) {
                                hourValue.put("value", Float.valueOf(new BigDecimal(hourRecord.calories).setScale(1, 4).floatValue()));
                            } else if (type == 2) {
                                hourValue.put("value", Float.valueOf(new BigDecimal(hourRecord.costMs / 1000L).setScale(0, 4).floatValue()));
                            } else if (type == 3) {
                                if (unitType == 0) {
                                    hourValue.put("value", Float.valueOf(new BigDecimal(hourRecord.distance).setScale(2, 4).floatValue()));
                                } else {
                                    hourValue.put("value", Float.valueOf(new BigDecimal(UnitConverter.toImperial((float) hourRecord.distance)).setScale(2, 4).floatValue()));
                                }
                            } else if (type == 4) {
                                if (unitType == 0) {
                                    hourValue.put("value", Float.valueOf(new BigDecimal(hourRecord.speed).setScale(2, 4).floatValue()));
                                } else {
                                    hourValue.put("value", Float.valueOf(new BigDecimal(UnitConverter.toImperial((float) hourRecord.speed)).setScale(2, 4).floatValue()));
                                }
                            }
                            // Hours 0 to 23 map to slots 1 to 24.
                            this.data.put(Integer.valueOf(hour + 1), hourValue);
                        }
                    }
                    if (isToday) {
                        HashMap<String, Float> todayValue = new HashMap<>();
                        if (type == 0) {
                            // A zero or negative remainder leaves the current hour's slot empty.
                            if (totalCount <= 0) {
                                break;
                            }
                            todayValue.put("value", Float.valueOf(new BigDecimal(totalCount).setScale(0, 4).floatValue()));
                            this.data.put(Integer.valueOf(currentHour + 1), todayValue);
                            break;
                        } else if (type == 1) {
                            HourRecord2 currentRecord = hourlyStats.get(currentHour);
                            // When the remaining calories are not positive, the current hour's own
                            // record is used instead, if there is one.
                            if (totalPrimaryRounded > 0.0f) {
                                todayValue.put("value", Float.valueOf(new BigDecimal(totalPrimaryRounded).setScale(1, 4).floatValue()));
                            } else {
                                if (currentRecord == null) {
                                    break;
                                }
                                todayValue.put("value", Float.valueOf(new BigDecimal(currentRecord.calories).setScale(1, 4).floatValue()));
                            }
                            this.data.put(Integer.valueOf(currentHour + 1), todayValue);
                            break;
                        } else {
                            if (type == 2) {
                                if (totalSeconds <= 0) {
                                    break;
                                }
                                todayValue.put("value", Float.valueOf(new BigDecimal(totalSeconds).setScale(0, 4).floatValue()));
                            } else if (type == 3) {
                                if (!(totalSecondary > 0.0d)) {
                                    break;
                                }
                                if (unitType == 0) {
                                    todayValue.put("value", Float.valueOf(new BigDecimal(totalSecondary).setScale(2, 4).floatValue()));
                                } else {
                                    todayValue.put("value", Float.valueOf(new BigDecimal(UnitConverter.toImperial((float) totalSecondary)).setScale(2, 4).floatValue()));
                                }
                            } else {
                                // Type 4 adds nothing here, since its current hour was already
                                // written in the loop.
                                break;
                            }
                            this.data.put(Integer.valueOf(currentHour + 1), todayValue);
                            break;
                        }
                    }
                    break;
                }
            }
        } else if (span == 1) {
            // Moves the calendar back to the configured first day of the week; both the labels and
            // weekStartKey begin there.
            instance.add(Calendar.DAY_OF_YEAR, DateUtils.weekStartOffset(context, instance.getTimeInMillis()));
            this.startTime = instance.getTimeInMillis();
            this.pointCount = 7;
            Calendar weekCalendar = Calendar.getInstance();
            weekCalendar.setTimeInMillis(timeInMillis);
            weekCalendar.add(Calendar.DAY_OF_YEAR, DateUtils.weekStartOffset(context, weekCalendar.getTimeInMillis()));
            long weekStartKey = DateUtils.dateKeyOf(weekCalendar.getTimeInMillis());
            // The week ends six days after its start, covering seven date keys in all.
            weekCalendar.add(Calendar.DAY_OF_YEAR, 6);
            long weekEndKey = DateUtils.dateKeyOf(weekCalendar.getTimeInMillis());
            this.labelStep = 1;
            this.labelInterval = 0;
            this.labels = new ArrayList<>();
            int firstOfWeek = StepUtils.getFirstOfWeek(context);
            String[] weekNames = new String[7];
            try {
                // Polish uses the full day-name array instead of the short one.
                weekNames = context.getResources().getStringArray(R.array.week_name_simple);
                if ("pl".equals(context.getResources().getConfiguration().locale.getLanguage().toLowerCase())) {
                    weekNames = context.getResources().getStringArray(R.array.week_name);
                }
            } catch (Resources.NotFoundException e) {
                e.printStackTrace();
                // If the arrays are missing, single-letter day initials are filled in.
                CrashReporter.getInstance().logBreadcrumb(context, "catch getStringArray Resources.NotFoundException");
                weekNames[0] = "S";
                weekNames[1] = "M";
                weekNames[2] = "T";
                weekNames[3] = "W";
                weekNames[4] = "T";
                weekNames[5] = "F";
                weekNames[6] = "S";
            }
            for (int day = 0; day < 7; day++) {
                long dayStart = instance.getTimeInMillis();
                // The day equal to todayMillis gets the uppercased today string instead of a
                // weekday name.
                if (DateUtils.todayMillis() == dayStart) {
                    this.labels.add(day, context.getString(R.string.today).toUpperCase());
                } else if (firstOfWeek == 0) {
                    this.labels.add(day, weekNames[day]);
                } else if (firstOfWeek != 1) {
                    if (firstOfWeek == 6) {
                        if (day == 0) {
                            this.labels.add(day, weekNames[6]);
                        } else {
                            this.labels.add(day, weekNames[day - 1]);
                        }
                    }
                } else if (day == 6) {
                    this.labels.add(day, weekNames[0]);
                } else {
                    this.labels.add(day, weekNames[day + 1]);
                }
                instance.add(Calendar.DAY_OF_YEAR, 1);
            }
            int size = profiles.size();
            for (int index = 0; index < size; index++) {
                UsageProfile usageProfile = profiles.get(index);
                long bucket = usageProfile.dayBucket;
                // The scan stops at the first profile older than the week, so it relies on
                // profiles being ordered from newest to oldest. Profiles newer than weekEndKey are
                // skipped.
                if (bucket < weekStartKey) {
                    break;
                }
                if (bucket <= weekEndKey) {
                    // Day offset from the week start plus one, so the first day of the week is
                    // slot 1.
                    int dayIndex = DateUtils.daysBetweenKeys(weekStartKey, bucket) + 1;
                    HashMap<String, Float> dayValue = new HashMap<>();
                    if (type == 0) {
                        dayValue.put("value", Float.valueOf(new BigDecimal(usageProfile.getTotalCount()).setScale(0, 4).floatValue()));
                    } else if (type == 1) {
                        // Calories use the profile's rounded total as is; type 4 uses getRatio,
                        // rounded and converted like distance.
                        dayValue.put("value", Float.valueOf(usageProfile.getTotalPrimaryRounded()));
                    } else if (type == 2) {
                        dayValue.put("value", Float.valueOf(new BigDecimal(usageProfile.getTotalSeconds()).setScale(0, 4).floatValue()));
                    } else {
                        if (type == 3) {
                            if (unitType == 0) {
                                dayValue.put("value", Float.valueOf(new BigDecimal(usageProfile.getTotalSecondary()).setScale(2, 4).floatValue()));
                            } else {
                                dayValue.put("value", Float.valueOf(new BigDecimal(UnitConverter.toImperial((float) usageProfile.getTotalSecondary())).setScale(2, 4).floatValue()));
                            }
                        } else if (type == 4) {
                            if (unitType == 0) {
                                dayValue.put("value", Float.valueOf(new BigDecimal(usageProfile.getRatio()).setScale(2, 4).floatValue()));
                            } else {
                                dayValue.put("value", Float.valueOf(new BigDecimal(UnitConverter.toImperial((float) usageProfile.getRatio())).setScale(2, 4).floatValue()));
                            }
                        }
                    }
                    this.data.put(Integer.valueOf(dayIndex), dayValue);
                }
            }
        } else if (span == 2) {
            // Moves to the first of the month; getActualMaximum then gives the month's real
            // length, 28 to 31.
            instance.set(Calendar.DAY_OF_MONTH, 1);
            this.startTime = instance.getTimeInMillis();
            this.pointCount = instance.getActualMaximum(5);
            Calendar monthCalendar = Calendar.getInstance();
            monthCalendar.setTimeInMillis(timeInMillis);
            monthCalendar.set(Calendar.DAY_OF_MONTH, 1);
            long monthStartKey = DateUtils.dateKeyOf(monthCalendar.getTimeInMillis());
            // One month forward and one day back lands on the month's last day.
            monthCalendar.add(Calendar.MONTH, 1);
            monthCalendar.add(Calendar.DAY_OF_YEAR, -1);
            long monthEndKey = DateUtils.dateKeyOf(monthCalendar.getTimeInMillis());
            this.labelStep = 6;
            this.labelInterval = 2;
            this.labels = new ArrayList<>();
            SimpleDateFormat dateFormat;
            SimpleDateFormat longDateFormat = DateUtils.getLongDateFormat(context);
            // On narrow screens Finnish labels switch to the fixed "MMM d" pattern in the US
            // locale.
            if (ScreenUtils.isNarrowScreen() && LanguageUtils.getLanguageCode(context).equals("fi")) {
                longDateFormat = new SimpleDateFormat("MMM d", Locale.US);
            }
            // On target devices, or when the feature is enabled, Finnish and Vietnamese also use
            // the fixed pattern; all other languages keep the long date format.
            if (!ScreenUtils.isTargetDevice(context) && !FeatureUtil.isEnabled(context)) {
                dateFormat = longDateFormat;
            } else {
                String languageCode = LanguageUtils.getLanguageCode(context);
                if (languageCode.equals("fi") || languageCode.equals("vi")) {
                    dateFormat = new SimpleDateFormat("MMM d", Locale.US);
                } else {
                    dateFormat = longDateFormat;
                }
            }
            for (int day = 0; day < this.pointCount; day++) {
                this.labels.add(day, dateFormat.format(Long.valueOf(instance.getTimeInMillis())));
                instance.add(Calendar.DAY_OF_YEAR, 1);
            }
            int size = profiles.size();
            for (int index = 0; index < size; index++) {
                UsageProfile usageProfile = profiles.get(index);
                long bucket = usageProfile.dayBucket;
                // Same newest-first ordering rule as the weekly scan.
                if (bucket < monthStartKey) {
                    break;
                }
                if (bucket <= monthEndKey) {
                    int dayIndex = DateUtils.daysBetweenKeys(monthStartKey, bucket) + 1;
                    HashMap<String, Float> dayValue = new HashMap<>();
                    if (type == 0) {
                        dayValue.put("value", Float.valueOf(new BigDecimal(usageProfile.getTotalCount()).setScale(0, 4).floatValue()));
                    } else if (type == 1) {
                        dayValue.put("value", Float.valueOf(usageProfile.getTotalPrimaryRounded()));
                    } else if (type == 2) {
                        dayValue.put("value", Float.valueOf(new BigDecimal(usageProfile.getTotalSeconds()).setScale(0, 4).floatValue()));
                    } else {
                        if (type == 3) {
                            if (unitType == 0) {
                                dayValue.put("value", Float.valueOf(new BigDecimal(usageProfile.getTotalSecondary()).setScale(2, 4).floatValue()));
                            } else {
                                dayValue.put("value", Float.valueOf(new BigDecimal(UnitConverter.toImperial((float) usageProfile.getTotalSecondary())).setScale(2, 4).floatValue()));
                            }
                        } else if (type == 4) {
                            if (unitType == 0) {
                                dayValue.put("value", Float.valueOf(new BigDecimal(usageProfile.getRatio()).setScale(2, 4).floatValue()));
                            } else {
                                dayValue.put("value", Float.valueOf(new BigDecimal(UnitConverter.toImperial((float) usageProfile.getRatio())).setScale(2, 4).floatValue()));
                            }
                        }
                    }
                    this.data.put(Integer.valueOf(dayIndex), dayValue);
                }
            }
        }
        // Finds the largest value in data to size the vertical axis.
        Iterator<Integer> it = this.data.keySet().iterator();
        float peak = 0.0f;
        while (it.hasNext()) {
            float value = this.data.get(Integer.valueOf(it.next().intValue())).get("value").floatValue();
            if (type == 2) {
                // Seconds are compared in minutes.
                value = new BigDecimal(value / 60.0f).setScale(0, 4).floatValue();
            }
            peak = Math.max(peak, value);
        }
        // With no positive value, fixed steps are used: 5000 for type 0 (10000 in compact weekly
        // or monthly views), 600 for type 1, 40 for type 2 and 4 for types 3 and 4. axisMax is set
        // only for type 0.
        if (peak == 0.0f) {
            if (type == 0) {
                this.axisMax = 5000;
                this.stepValue = 5000;
                if (isCompact() && span != 0) {
                    this.axisMax = 10000;
                    this.stepValue = 10000;
                }
            } else if (type == 1) {
                this.stepValue = 600;
            } else if (type != 2) {
                if (type == 3 || type == 4) {
                    this.stepValue = 4;
                }
            } else {
                this.stepValue = 40;
            }
        } else {
            int heightPixels = context.getResources().getDisplayMetrics().heightPixels;
            float scaled;
            // Every chart except weekly or monthly step counts scales the peak. The factor is 2 in
            // compact mode at heights up to 854 px, 1.5 in compact mode above that, and 1.3
            // otherwise.
            if (type != 0 || span == 0) {
                if (isCompact()) {
                    if (heightPixels <= 854) {
                        scaled = peak * 2.0f;
                    } else {
                        scaled = peak * 1.5f;
                    }
                } else {
                    scaled = peak * 1.3f;
                }
                float rounded;
                // The scaled value is rounded by range, with a minimum of 2. Example: a
                // non-compact peak of 37 scales to 48.1; (int) 48 / 10.0 is 4.8, plus 1 is 5.8,
                // times 10 is 58. Because the divisions are in float, the other ranges keep the
                // truncated integer: 5.2 becomes 7, and 456.3 becomes 456.
                if (scaled < 2.0f) {
                    rounded = 2.0f;
                } else if (scaled < 10.0f) {
                    rounded = ((int) (scaled + 2.0f)) / 2.0f * 2.0f;
                } else if (scaled < 100.0f) {
                    rounded = 10.0f * (((int) scaled) / 10.0f + 1.0f);
                } else if (scaled < 1000.0f) {
                    rounded = 10.0f * (((int) scaled) / 10.0f);
                } else if (scaled < 10000.0f) {
                    rounded = ((int) scaled) / 100.0f * 100.0f;
                } else {
                    rounded = ((int) scaled) / 1000.0f * 1000.0f;
                }
                this.stepValue = (long) (!(rounded < 2.0f) ? rounded : 2.0f);
            } else {
                // Weekly or monthly step counts first get axisMax: the peak rounded up to a
                // multiple of 5000, at least 5000, and at least 10000 in compact mode. Example: a
                // peak of 12,300 gives ceil(2.46) = 3, so 15000.
                this.axisMax = Math.max(Double.valueOf(Math.ceil(peak / 5000.0f)).intValue(), 1) * 5000L;
                if (isCompact()) {
                    this.axisMax = Math.max(this.axisMax, 10000L);
                }
                // On screens taller than 854 px the headroom depends on axisMax. Compact mode adds
                // 2000, 5000 or 7000, or multiplies by 1.5 from 20000 up. Full size adds 1500,
                // 3000 or 5000, or multiplies by 1.4 from 30000 up.
                if (heightPixels > 854) {
                    if (isCompact()) {
                        long compactAxisMax = this.axisMax;
                        if (compactAxisMax >= 20000) {
                            scaled = peak * 1.5f;
                        } else if (compactAxisMax > 10000) {
                            scaled = peak + 7000.0f;
                        } else if (compactAxisMax > 5000) {
                            scaled = peak + 5000.0f;
                        } else {
                            scaled = peak + 2000.0f;
                        }
                    } else {
                        long fullAxisMax = this.axisMax;
                        if (fullAxisMax >= 30000) {
                            scaled = peak * 1.4f;
                        } else if (fullAxisMax >= 20000) {
                            scaled = peak + 5000.0f;
                        } else if (fullAxisMax > 5000) {
                            scaled = peak + 3000.0f;
                        } else {
                            scaled = peak + 1500.0f;
                        }
                    }
                } else if (isCompact()) {
                    if (heightPixels > 480) {
                        scaled = peak * 2.0f;
                    } else {
                        // In compact mode at 480 px or less, axisMax is replaced. It becomes 10000
                        // for peaks up to 10000, otherwise 20000 times the whole number of
                        // ten-thousands. Example: a peak of 25,000 gives 2 × 20000 = 40000.
                        this.axisMax = peak <= 10000.0f ? 10000 : Double.valueOf(Math.floor(peak / 10000.0f)).intValue() * 20000L;
                        scaled = peak * 2.8f;
                    }
                } else {
                    scaled = peak * 1.3f;
                }
                // The step is the largest of the scaled peak, axisMax and the goal. Example: peak
                // 12,300, axisMax 15000, non-compact, on a tall screen gives 15300, against 15000
                // and a goal of 10000, so the step is 15300.
                this.stepValue = Float.valueOf(Math.max(Math.max(scaled, (float) this.axisMax), this.maxValue)).longValue();
            }
        }
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        this.density = displayMetrics.density;
        Typeface typeface = FontManager.getInstance().getTypeface();
        Paint paint = new Paint();
        paint.setTypeface(typeface);
        // The label column is the width of five digits at 12 text units, converted by
        // DensityUtil.toPx, plus a density-scaled padding. The padding is 16, or 5 on screens 480
        // px wide or less.
        paint.setTextSize(DensityUtil.toPx(12.0f, context));
        int padding;
        if (context.getResources().getDisplayMetrics().widthPixels > 480) {
            padding = 16;
        } else {
            padding = 5;
        }
        float measureText = paint.measureText("88888");
        this.labelWidth = (int) (padding * this.density + measureText);
        // The month view always divides the width into 31 columns, so column width does not depend
        // on month length; labels still hold only the month's real days.
        if (span == 2) {
            this.pointCount = 31;
        }
        // The width left after the label column and 16 density-scaled pixels, shared by the slots
        // and truncated. Example: 1080 px at density 3 with a 138 px label column leaves 894,
        // which gives 37 per hourly slot.
        this.columnWidth = (int) ((displayMetrics.widthPixels - this.labelWidth - this.density * 16.0f) / this.pointCount);
    }

    /**
     * Returns the field itself, so changes made by the caller alter this model.
     */
    public LinkedHashMap<Integer, HashMap<String, Float>> getData() {
        return this.data;
    }

    public int getType() {
        return this.type;
    }

    public float getDensity() {
        return this.density;
    }

    /**
     * Widens the int field to long.
     */
    public long getUnit() {
        return this.unit;
    }

    public int getColumnWidth() {
        return this.columnWidth;
    }

    public long getThreshold() {
        return this.threshold;
    }

    /**
     * 0 unless type is 0 with no data, or type is 0 over a week or month.
     */
    public long getAxisMax() {
        return this.axisMax;
    }

    public long getStepValue() {
        return this.stepValue;
    }

    public long getStartTime() {
        return this.startTime;
    }

    public float getMaxValue() {
        return this.maxValue;
    }

    public int getLabelWidth() {
        return this.labelWidth;
    }

    /**
     * 31 for the month span whatever the month's length, while getLabels holds only its real days.
     */
    public int getPointCount() {
        return this.pointCount;
    }

    public int getSpan() {
        return this.span;
    }

    public int getLabelStep() {
        return this.labelStep;
    }

    public int getLabelInterval() {
        return this.labelInterval;
    }

    public ArrayList<String> getLabels() {
        return this.labels;
    }

    public boolean isCompact() {
        return this.compact;
    }
}
