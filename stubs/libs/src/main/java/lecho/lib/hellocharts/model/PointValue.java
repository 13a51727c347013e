// Part of the hellocharts replacement (lecho.lib.hellocharts), written for this project: one point
// of a line.
package lecho.lib.hellocharts.model;

public class PointValue {
    private final float x;
    private final float y;
    private String label;
    private boolean hasLine = true;

    public PointValue(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }

    /** The text of its value label; null shows y. */
    public String getLabel() {
        return label;
    }

    public PointValue setLabel(String label) {
        this.label = label;
        return this;
    }

    /** Whether the line runs to this point from the one before it. */
    public boolean hasLine() {
        return hasLine;
    }

    public PointValue setHasLine(boolean hasLine) {
        this.hasLine = hasLine;
        return this;
    }

    @Override
    public String toString() {
        return "PointValue [x=" + x + ", y=" + y + "]";
    }
}
