// Stand-in for Google Fit's DataType (not served here): a kind of data, its fields and the
// scope area ("activity", "location") that grants access to it.
package com.google.android.gms.fitness.data;

import java.util.Arrays;
import java.util.List;

public final class DataType {
    public static final DataType TYPE_STEP_COUNT_DELTA = new DataType("com.google.step_count.delta", "activity", Field.FIELD_STEPS);
    public static final DataType TYPE_STEP_COUNT_CUMULATIVE = new DataType("com.google.step_count.cumulative", "activity", Field.FIELD_STEPS);
    public static final DataType TYPE_DISTANCE_DELTA = new DataType("com.google.distance.delta", "location", Field.FIELD_DISTANCE);
    public static final DataType TYPE_CALORIES_EXPENDED = new DataType("com.google.calories.expended", "activity", Field.FIELD_CALORIES);

    private final String name;
    private final String scopeArea;
    private final List<Field> fields;

    private DataType(String name, String scopeArea, Field... fields) {
        this.name = name;
        this.scopeArea = scopeArea;
        this.fields = Arrays.asList(fields);
    }

    public String getName() {
        return name;
    }

    public List<Field> getFields() {
        return fields;
    }

    public String getScopeArea() {
        return scopeArea;
    }
}
