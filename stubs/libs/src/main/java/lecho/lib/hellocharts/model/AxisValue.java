// Part of the hellocharts replacement (lecho.lib.hellocharts), written for this project: one axis
// mark, at a value, with an optional text of its own.
package lecho.lib.hellocharts.model;

public class AxisValue {
    private final float value;
    private String label;

    public AxisValue(float value) {
        this.value = value;
    }

    public float getValue() {
        return value;
    }

    /** The text shown for the mark; null shows the value. */
    public String getLabel() {
        return label;
    }

    public AxisValue setLabel(String label) {
        this.label = label;
        return this;
    }
}
