// Part of the hellocharts replacement (lecho.lib.hellocharts), written for this project: told when a
// touch selects a point of a LineChartView and when the selection ends.
package lecho.lib.hellocharts.listener;

import lecho.lib.hellocharts.model.PointValue;

public interface LineChartOnValueSelectListener {

    void onValueSelected(int lineIndex, int pointIndex, PointValue value);

    void onValueDeselected();
}
