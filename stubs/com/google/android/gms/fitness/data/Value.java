// Stand-in for Google Fit's Value (not served here): the value of one field of a data point.
package com.google.android.gms.fitness.data;

public final class Value {
    private final int format;
    private boolean set;
    private float number;

    Value(int format) {
        this.format = format;
    }

    public void setInt(int value) {
        if (format != Field.FORMAT_INT32) {
            throw new IllegalStateException("Attempting to set an int value to a field that is not in INT32 format.");
        }
        number = value;
        set = true;
    }

    public boolean isSet() {
        return set;
    }

    public int asInt() {
        return (int) number;
    }
}
