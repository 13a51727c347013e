// Part of the hellocharts replacement (lecho.lib.hellocharts), written for this project: one bar of
// a column (one slice when the columns are stacked).
package lecho.lib.hellocharts.model;

public class SubcolumnValue {
    private final float value;
    private int color;
    private String label;
    private boolean labelTop;
    private int touchWidth;
    private boolean arrow;
    private boolean round;

    public SubcolumnValue(float value, int color) {
        this.value = value;
        this.color = color;
    }

    public float getValue() {
        return value;
    }

    public int getColor() {
        return color;
    }

    public SubcolumnValue setColor(int color) {
        this.color = color;
        return this;
    }

    /** The text of its value label; null shows the value. */
    public String getLabel() {
        return label;
    }

    public SubcolumnValue setLabel(String label) {
        this.label = label;
        return this;
    }

    /** The label stands above the bar rather than inside its top. */
    public boolean isLabelTop() {
        return labelTop;
    }

    public SubcolumnValue setLabelTop(boolean labelTop) {
        this.labelTop = labelTop;
        return this;
    }

    /** dp beside the bar that still count as touching it. */
    public int getTouchWidth() {
        return touchWidth;
    }

    public SubcolumnValue setTouchWidth(int touchWidth) {
        this.touchWidth = touchWidth;
        return this;
    }

    /** An arrowhead on top of the bar. */
    public boolean hasArrow() {
        return arrow;
    }

    public SubcolumnValue setArrow(boolean arrow) {
        this.arrow = arrow;
        return this;
    }

    /** Round ends. */
    public boolean isRound() {
        return round;
    }

    public SubcolumnValue setRound(boolean round) {
        this.round = round;
        return this;
    }
}
