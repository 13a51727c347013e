// Part of the hellocharts replacement (lecho.lib.hellocharts), written for this project: what
// column and line data share: the bottom and right axes and the look of value labels.
package lecho.lib.hellocharts.model;

import android.graphics.Color;

public abstract class AbstractChartData {
    private Axis axisXBottom;
    private Axis axisYRight;
    private boolean valueLabelBackgroundAuto = true;
    private int valueLabelBackgroundColor = Color.DKGRAY;
    private boolean valueLabelTouchAll;

    public Axis getAxisXBottom() {
        return axisXBottom;
    }

    public void setAxisXBottom(Axis axisXBottom) {
        this.axisXBottom = axisXBottom;
    }

    public Axis getAxisYRight() {
        return axisYRight;
    }

    public void setAxisYRight(Axis axisYRight) {
        this.axisYRight = axisYRight;
    }

    /** Label background in a darker shade of the value's colour, else in the background colour. */
    public boolean isValueLabelBackgroundAuto() {
        return valueLabelBackgroundAuto;
    }

    public void setValueLabelBackgroundAuto(boolean valueLabelBackgroundAuto) {
        this.valueLabelBackgroundAuto = valueLabelBackgroundAuto;
    }

    public int getValueLabelBackgroundColor() {
        return valueLabelBackgroundColor;
    }

    public void setValueLabelBackgroundColor(int valueLabelBackgroundColor) {
        this.valueLabelBackgroundColor = valueLabelBackgroundColor;
    }

    /**
     * A touch selects by its x alone (the whole column, every line's point at that x) rather than
     * having to hit a bar or point.
     */
    public boolean isValueLabelTouchAll() {
        return valueLabelTouchAll;
    }

    public void setValueLabelTouchAll(boolean valueLabelTouchAll) {
        this.valueLabelTouchAll = valueLabelTouchAll;
    }
}
