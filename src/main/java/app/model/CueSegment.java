/*
 * Holds one cue segment's display fields and a list of names that cycle over its run time.
 * findOffset maps milliseconds into the segment to the current name index and the time left on
 * that name. It uses per-name durations summed into a lazily built table, or a fixed interval when
 * no usable durations exist. Setters that affect the table clear it, so the next call rebuilds it.
 */
package app.model;

import java.util.ArrayList;

public class CueSegment implements Cloneable {

    public String type;
    public String name;
    public String description;
    public String videoUrl;
    public String unitType;
    public int baseValue;
    public int stepCount;
    public float factor;
    private int interval;
    private ArrayList<String> names;
    public ArrayList<String> labels;
    private ArrayList<Integer> durations;
    private int[] cumulative = null;
    private int total = 0;

    private void buildCumulative() {
        if (cumulative != null) {
            return;
        }
        // Missing lists or a length mismatch give an empty table and total 0, which routes
        // findOffset to the interval case.
        if (durations == null || names == null || durations.size() != names.size()) {
            cumulative = new int[0];
            total = 0;
            return;
        }
        int count = durations.size();
        cumulative = new int[count];
        int acc = 0;
        for (int i = 0; i < count; i++) {
            acc += durations.get(i);
            cumulative[i] = acc;
        }
        total = acc;
    }

    @Override
    public CueSegment clone() {
        try {
            return (CueSegment) super.clone();
        } catch (Throwable e) {
            e.printStackTrace();
        }
        CueSegment obj = new CueSegment();
        obj.type = this.type;
        obj.name = this.name;
        obj.description = this.description;
        obj.videoUrl = this.videoUrl;
        obj.unitType = this.unitType;
        obj.baseValue = this.baseValue;
        obj.stepCount = this.stepCount;
        obj.factor = this.factor;
        obj.interval = this.interval;
        obj.names = this.names;
        obj.labels = this.labels;
        obj.durations = this.durations;
        obj.cumulative = this.cumulative;
        obj.total = this.total;
        return obj;
    }

    public float getValue() {
        // Unit "s" quarters the base value, e.g. 10 gives 2.5; other units return it unchanged.
        return "s".equals(this.unitType) ? baseValue / 4.0f : baseValue;
    }

    /**
     * Packs the milliseconds left on the current name above bit 8 and its index in the low 8 bits;
     * SegmentCountdown.update unpacks them with >> 8 and & 0xff.
     */
    public int findOffset(int ms) {
        buildCumulative();
        if (total != 0) {
            // Durations 1000 and 2000 give cumulative 1000, 3000; ms 4500 wraps to 1500, index 1
            // is the first sum above it, and the result is (1500 << 8) + 1.
            int pos = ms % total;
            int[] arr = cumulative;
            if (arr.length != 0) {
                for (int i = 0; i < arr.length; i++) {
                    if (pos < arr[i]) {
                        return ((arr[i] - pos) << 8) + i;
                    }
                }
            }
        } else {
            int count = names.size();
            if (count != 0) {
                int mInterval = interval;
                if (mInterval != 0) {
                    // Interval 500 with three names and ms 1200 gives cycle 2, 300 ms left, index
                    // 2.
                    int cycle = ms / mInterval;
                    return ((mInterval * (cycle + 1) - ms) << 8) + cycle % count;
                }
            }
        }
        // Equals (1000 << 8) + 0: one second left at index 0.
        return 256000;
    }

    public String getName(int index) {
        // Out-of-range indexes give an empty string.
        return names.size() > index && index >= 0 ? names.get(index) : "";
    }

    public ArrayList<String> getNames() {
        return names;
    }

    public void setNames(ArrayList<String> list) {
        cumulative = null;
        names = list;
    }

    public void setInterval(int mInterval) {
        cumulative = null;
        interval = mInterval;
    }

    public void setDurations(ArrayList<Integer> durations) {
        cumulative = null;
        this.durations = durations;
    }
}
