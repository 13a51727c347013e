// Part of the hellocharts replacement (lecho.lib.hellocharts), written for this project: the columns
// of a column chart (column i stands at x = i) and how they are laid out.
package lecho.lib.hellocharts.model;

import java.util.ArrayList;
import java.util.List;

public class ColumnChartData extends AbstractChartData {
    private List<Column> columns = new ArrayList<>();
    private boolean stacked;
    private float fillRatio = 0.75f;
    private int subSpace = 1;

    public List<Column> getColumns() {
        return columns;
    }

    public void setColumns(List<Column> columns) {
        this.columns = columns;
    }

    /** A column's bars are piled up instead of standing side by side. */
    public boolean isStacked() {
        return stacked;
    }

    public void setStacked(boolean stacked) {
        this.stacked = stacked;
    }

    /** Column width as a share of the space per column (above 1 columns overlap). */
    public float getFillRatio() {
        return fillRatio;
    }

    public void setFillRatio(float fillRatio) {
        this.fillRatio = fillRatio;
    }

    /** dp between bars standing side by side. */
    public int getSubSpace() {
        return subSpace;
    }

    public void setSubSpace(int subSpace) {
        this.subSpace = subSpace;
    }
}
