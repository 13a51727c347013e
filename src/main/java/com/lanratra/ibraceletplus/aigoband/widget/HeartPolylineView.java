/*
 * Draws the last thirty values passed to setHeartValue as a red line, scaled to the smallest and
 * largest value held. Each call adds a value, drops the oldest past thirty and asks for a redraw.
 * Points are spaced as if thirty were always held, with the newest at the right edge, so a short
 * history fills only the right part of the view. The newest value is printed above the line's
 * right end.
 */
package com.lanratra.ibraceletplus.aigoband.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;

/**
 * A live line of the latest measured values (heart rate, temperature), scaled to their range;
 * the newest value is at the right end and labelled.
 */
public class HeartPolylineView extends View {

    /**
     * Points are spaced width / 29, so a full set of thirty reaches from x 0 to the right edge.
     */
    private static final int MAX_POINTS = 30;

    private final ArrayList<Float> values = new ArrayList<>();
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public HeartPolylineView(Context context, AttributeSet attrs) {
        super(context, attrs);
        linePaint.setColor(Color.RED);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeWidth(3 * getResources().getDisplayMetrics().density);
        textPaint.setColor(Color.RED);
        textPaint.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
        textPaint.setTextAlign(Paint.Align.RIGHT);
    }

    public void setHeartValue(float value) {
        values.add(value);
        // Drops the oldest value once a thirty-first arrives, so the window slides one point per
        // call.
        if (values.size() > MAX_POINTS) {
            values.remove(0);
        }
        invalidate();
    }

    public void resetData() {
        values.clear();
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (values.isEmpty()) {
            return;
        }
        float min = Float.MAX_VALUE, max = -Float.MAX_VALUE;
        for (float v : values) {
            min = Math.min(min, v);
            max = Math.max(max, v);
        }
        // At least 1, so a flat series does not divide by zero. Example: values all 72 give range
        // 1 and a flat line at the bottom. Values 60 to 90 give range 30, and 75 plots halfway up.
        float range = max - min < 1 ? 1 : max - min;
        // Reserves room above the line for the label.
        float top = textPaint.getTextSize() * 1.5f;
        float height = getHeight() - top - linePaint.getStrokeWidth();
        float step = getWidth() / (float) (MAX_POINTS - 1);
        Path path = new Path();
        float x = 0, y = 0;
        for (int i = 0; i < values.size(); i++) {
            // Counts back from the right edge. With width 290, step is 10; three values go at x
            // 270, 280 and 290.
            x = getWidth() - (values.size() - 1 - i) * step;
            y = top + height - (values.get(i) - min) / range * height;
            if (i == 0) {
                path.moveTo(x, y);
            } else {
                path.lineTo(x, y);
            }
        }
        canvas.drawPath(path, linePaint);
        // Right-aligned at the last point's x, so the label ends at the newest point; a float
        // prints with a decimal, such as 72.0.
        canvas.drawText(String.valueOf(values.get(values.size() - 1)), x, top - textPaint.getTextSize() * 0.3f, textPaint);
    }
}
