// Stand-in for play-services-fitness' Value: one field's value in a data point.
package com.google.android.gms.fitness.data;

public class Value {
    private float value;

    public void setInt(int value) {
        this.value = value;
    }

    public void setFloat(float value) {
        this.value = value;
    }

    public float asFloat() {
        return value;
    }
}
