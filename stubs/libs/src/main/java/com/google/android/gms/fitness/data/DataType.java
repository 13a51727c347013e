// Stand-in for play-services-fitness' DataType: the data types the app writes, each with the
// scope category its access needs.
package com.google.android.gms.fitness.data;

public class DataType {
    public static final DataType TYPE_STEP_COUNT_DELTA = new DataType("com.google.step_count.delta", "activity");
    public static final DataType TYPE_DISTANCE_DELTA = new DataType("com.google.distance.delta", "location");
    public static final DataType TYPE_CALORIES_EXPENDED = new DataType("com.google.calories.expended", "activity");
    public static final DataType TYPE_HEART_RATE_BPM = new DataType("com.google.heart_rate.bpm", "heart_rate");
    public static final DataType TYPE_WEIGHT = new DataType("com.google.weight", "body");

    private final String name;
    private final String scopeCategory;

    private DataType(String name, String scopeCategory) {
        this.name = name;
        this.scopeCategory = scopeCategory;
    }

    @Override
    public String toString() {
        return name;
    }

    /**
     * Not in the library's DataType; the stub's FitnessOptions builds its scope names from this
     * category.
     */
    public String getScopeCategory() {
        return scopeCategory;
    }
}
