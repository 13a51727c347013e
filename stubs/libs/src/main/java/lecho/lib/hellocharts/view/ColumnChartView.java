// Part of the hellocharts replacement (lecho.lib.hellocharts), written for this project: a column
// chart. It keeps the ColumnChartData it is given, fits the viewport to it (column i at x = i) and
// draws the bars, the axes and the value labels of the columns that have them (of the touched column
// only, where a column asks for that).
package lecho.lib.hellocharts.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;

import java.util.List;

import lecho.lib.hellocharts.model.AbstractChartData;
import lecho.lib.hellocharts.model.Column;
import lecho.lib.hellocharts.model.ColumnChartData;
import lecho.lib.hellocharts.model.SubcolumnValue;

/**
 * A touch only marks a column, so that labels of columns set to show only when selected appear; no
 * value-select listener is offered or called, unlike hellocharts' ColumnChartView, which reports
 * touched values through one.
 */
public class ColumnChartView extends AbstractChartView {
    private ColumnChartData data;
    private int selected = -1;

    public ColumnChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** May be called off the main thread: keeps the data, fits the viewport and redraws later. */
    public void setColumnChartData(ColumnChartData data) {
        this.data = data;
        selected = -1;
        float top = 0;
        float bottom = 0;
        List<Column> columns = data.getColumns();
        for (Column column : columns) {
            float sum = 0;
            for (SubcolumnValue value : column.getValues()) {
                sum = data.isStacked() ? sum + value.getValue() : value.getValue();
                top = Math.max(top, sum);
                bottom = Math.min(bottom, sum);
            }
        }
        fit(-0.5f, top, columns.size() - 0.5f, bottom);
    }

    public ColumnChartData getColumnChartData() {
        return data;
    }

    public ColumnChartData getChartData() {
        return data;
    }

    @Override
    AbstractChartData data() {
        return data;
    }

    private float columnWidth() {
        return content.width() / viewport.width() * data.getFillRatio();
    }

    /** The rectangle of bar index of column i, in pixels. */
    private RectF bar(int i, List<SubcolumnValue> values, int index) {
        float width = columnWidth();
        float left = toX(i) - width / 2;
        float from = 0;
        if (data.isStacked()) {
            for (int k = 0; k < index; k++) {
                from += values.get(k).getValue();
            }
        } else {
            float space = data.getSubSpace() * density;
            float barWidth = (width - space * (values.size() - 1)) / values.size();
            left += index * (barWidth + space);
            width = barWidth;
        }
        float to = from + values.get(index).getValue();
        return new RectF(left, toY(Math.max(from, to)), left + width, toY(Math.min(from, to)));
    }

    @Override
    void drawValues(Canvas canvas) {
        List<Column> columns = data.getColumns();
        float half = columnWidth() / 2;
        for (int i = 0; i < columns.size(); i++) {
            float x = toX(i);
            if (x + half < content.left || x - half > content.right) {
                continue;
            }
            List<SubcolumnValue> values = columns.get(i).getValues();
            for (int k = 0; k < values.size(); k++) {
                SubcolumnValue value = values.get(k);
                RectF rect = bar(i, values, k);
                fillPaint.setColor(value.getColor());
                if (value.isRound()) {
                    float radius = Math.min(rect.width(), rect.height()) / 2;
                    canvas.drawRoundRect(rect, radius, radius, fillPaint);
                } else {
                    canvas.drawRect(rect, fillPaint);
                }
                if (value.hasArrow()) {
                    Path arrow = new Path();
                    arrow.moveTo(rect.left, rect.top);
                    arrow.lineTo(rect.centerX(), rect.top - rect.width() / 2);
                    arrow.lineTo(rect.right, rect.top);
                    arrow.close();
                    canvas.drawPath(arrow, fillPaint);
                }
            }
        }
        // labels last, so that no bar covers them; invisible bars get none
        for (int i = 0; i < columns.size(); i++) {
            Column column = columns.get(i);
            if (!column.hasLabels() || (column.hasLabelsOnlyForSelected() && i != selected)) {
                continue;
            }
            List<SubcolumnValue> values = column.getValues();
            for (int k = 0; k < values.size(); k++) {
                SubcolumnValue value = values.get(k);
                if (Color.alpha(value.getColor()) == 0) {
                    continue;
                }
                RectF rect = bar(i, values, k);
                String text = value.getLabel() != null ? value.getLabel() : format(value.getValue());
                float top = value.hasArrow() ? rect.top - rect.width() / 2 : rect.top;
                drawLabel(canvas, text, rect.centerX(), top, value.isLabelTop(), value.getColor());
            }
        }
    }

    @Override
    boolean select(float x, float y) {
        int index = Math.round(fromX(x));
        if (index < 0 || index >= data.getColumns().size()) {
            return deselect();
        }
        if (!data.isValueLabelTouchAll()) {
            int touchWidth = 0;
            for (SubcolumnValue value : data.getColumns().get(index).getValues()) {
                touchWidth = Math.max(touchWidth, value.getTouchWidth());
            }
            if (Math.abs(x - toX(index)) > columnWidth() / 2 + touchWidth * density) {
                return deselect();
            }
        }
        boolean changed = selected != index;
        selected = index;
        return changed;
    }

    @Override
    boolean deselect() {
        boolean changed = selected != -1;
        selected = -1;
        return changed;
    }
}
