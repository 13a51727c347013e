// Part of the hellocharts replacement (lecho.lib.hellocharts), written for this project: a line
// chart. It keeps the LineChartData it is given, fits the viewport to its points and draws each line
// (no segment into a point without a line), its points, the axes and the value labels of the lines
// that have them (of the touched point only, where a line asks for that).
package lecho.lib.hellocharts.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;

import java.util.List;

import lecho.lib.hellocharts.listener.LineChartOnValueSelectListener;
import lecho.lib.hellocharts.model.AbstractChartData;
import lecho.lib.hellocharts.model.Line;
import lecho.lib.hellocharts.model.LineChartData;
import lecho.lib.hellocharts.model.PointValue;

public class LineChartView extends AbstractChartView {
    private LineChartData data;
    private LineChartOnValueSelectListener listener;
    private int selectedLine = -1;
    private int selectedPoint = -1;

    public LineChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** May be called off the main thread: keeps the data, fits the viewport and redraws later. */
    public void setLineChartData(LineChartData data) {
        // A null data is stored as given and the loop below then throws on it, unlike hellocharts,
        // which puts its generated dummy data in place of null.
        this.data = data;
        selectedLine = -1;
        float left = Float.MAX_VALUE;
        float right = -Float.MAX_VALUE;
        float bottom = Float.MAX_VALUE;
        float top = -Float.MAX_VALUE;
        for (Line line : data.getLines()) {
            for (PointValue point : line.getValues()) {
                left = Math.min(left, point.getX());
                right = Math.max(right, point.getX());
                bottom = Math.min(bottom, point.getY());
                top = Math.max(top, point.getY());
            }
        }
        if (left > right) {
            fit(0, 1, 1, 0);
        } else {
            fit(left, top, right, bottom);
        }
    }

    public void setOnValueTouchListener(LineChartOnValueSelectListener listener) {
        this.listener = listener;
    }

    @Override
    AbstractChartData data() {
        return data;
    }

    @Override
    void drawValues(Canvas canvas) {
        List<Line> lines = data.getLines();
        for (Line line : lines) {
            List<PointValue> points = line.getValues();
            strokePaint.setColor(line.getColor());
            strokePaint.setStrokeWidth(line.getStrokeWidth() * density);
            fillPaint.setColor(line.getColor());
            float radius = line.getPointRadius() * density;
            for (int i = 0; i < points.size(); i++) {
                PointValue point = points.get(i);
                float x = toX(point.getX());
                float y = toY(point.getY());
                if (i > 0 && point.hasLine()) {
                    PointValue previous = points.get(i - 1);
                    canvas.drawLine(toX(previous.getX()), toY(previous.getY()), x, y, strokePaint);
                }
                if (radius > 0) {
                    canvas.drawCircle(x, y, radius, fillPaint);
                }
            }
        }
        for (int l = 0; l < lines.size(); l++) {
            Line line = lines.get(l);
            if (!line.hasLabels()) {
                continue;
            }
            List<PointValue> points = line.getValues();
            for (int i = 0; i < points.size(); i++) {
                PointValue point = points.get(i);
                if (line.hasLabelsOnlyForSelected() && !isSelected(l, i, point)) {
                    continue;
                }
                float offset = line.getPointRadius() * density;
                float y = toY(point.getY());
                String text = point.getLabel() != null ? point.getLabel() : format(point.getY());
                drawLabel(canvas, text, toX(point.getX()), line.isLabelTop() ? y - offset : y + offset, line.isLabelTop(), line.getColor());
            }
        }
    }

    /** The touched point, and with touch-all every point at its x. */
    private boolean isSelected(int line, int index, PointValue point) {
        if (selectedLine < 0) {
            return false;
        }
        if (line == selectedLine && index == selectedPoint) {
            return true;
        }
        return data.isValueLabelTouchAll()
                && point.getX() == data.getLines().get(selectedLine).getValues().get(selectedPoint).getX();
    }

    /** The point nearest by x; without touch-all it must lie within its radius and touch margin. */
    @Override
    boolean select(float x, float y) {
        int bestLine = -1;
        int bestPoint = -1;
        float bestDistance = Float.MAX_VALUE;
        List<Line> lines = data.getLines();
        for (int l = 0; l < lines.size(); l++) {
            Line line = lines.get(l);
            float reach = (line.getPointRadius() + line.getTouchMargin()) * density;
            List<PointValue> points = line.getValues();
            for (int i = 0; i < points.size(); i++) {
                float dx = Math.abs(toX(points.get(i).getX()) - x);
                float dy = Math.abs(toY(points.get(i).getY()) - y);
                if (!data.isValueLabelTouchAll() && (dx > reach || dy > reach)) {
                    continue;
                }
                if (dx + dy / 1000 < bestDistance) {
                    bestDistance = dx + dy / 1000;
                    bestLine = l;
                    bestPoint = i;
                }
            }
        }
        if (bestLine < 0) {
            return deselect();
        }
        if (bestLine == selectedLine && bestPoint == selectedPoint) {
            return false;
        }
        selectedLine = bestLine;
        selectedPoint = bestPoint;
        if (listener != null) {
            listener.onValueSelected(bestLine, bestPoint, lines.get(bestLine).getValues().get(bestPoint));
        }
        return true;
    }

    @Override
    boolean deselect() {
        if (selectedLine < 0) {
            return false;
        }
        selectedLine = -1;
        selectedPoint = -1;
        if (listener != null) {
            listener.onValueDeselected();
        }
        return true;
    }
}
