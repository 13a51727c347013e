// Part of the hellocharts replacement (lecho.lib.hellocharts), written for this project: one line of
// a line chart, its points (drawn as ValueShape.CIRCLE) and its look.
package lecho.lib.hellocharts.model;

import android.graphics.Color;

import java.util.List;

public class Line {
    private final List<PointValue> values;
    private int color = Color.DKGRAY;
    private int strokeWidth = 2;
    private int pointRadius = 4;
    private boolean hasLabels;
    private boolean hasLabelsOnlyForSelected;
    private boolean labelTop;
    private int touchMargin;

    public Line(List<PointValue> values) {
        this.values = values;
    }

    public List<PointValue> getValues() {
        return values;
    }

    public int getColor() {
        return color;
    }

    public Line setColor(int color) {
        this.color = color;
        return this;
    }

    /** In dp. */
    public int getStrokeWidth() {
        return strokeWidth;
    }

    public Line setStrokeWidth(int strokeWidth) {
        this.strokeWidth = strokeWidth;
        return this;
    }

    /** In dp; 0 draws no points. */
    public int getPointRadius() {
        return pointRadius;
    }

    public Line setPointRadius(int pointRadius) {
        this.pointRadius = pointRadius;
        return this;
    }

    public boolean hasLabels() {
        return hasLabels;
    }

    public Line setHasLabels(boolean hasLabels) {
        this.hasLabels = hasLabels;
        return this;
    }

    /** Labels show only for the selected (touched) point. */
    public boolean hasLabelsOnlyForSelected() {
        return hasLabelsOnlyForSelected;
    }

    public Line setHasLabelsOnlyForSelected(boolean hasLabelsOnlyForSelected) {
        this.hasLabelsOnlyForSelected = hasLabelsOnlyForSelected;
        return this;
    }

    /** Labels stand above their points rather than below. */
    public boolean isLabelTop() {
        return labelTop;
    }

    public Line setLabelTop(boolean labelTop) {
        this.labelTop = labelTop;
        return this;
    }

    /** dp around a point, beyond its radius, that still count as touching it. */
    public int getTouchMargin() {
        return touchMargin;
    }

    public Line setTouchMargin(int touchMargin) {
        this.touchMargin = touchMargin;
        return this;
    }
}
