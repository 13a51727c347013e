package com.lanratra.ibraceletplus.aigoband.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;

import java.util.HashMap;
import java.util.Map;

/**
 * The ring of the home and device cards: a grey track with up to two arcs (e.g. systolic and
 * diastolic) or with bottom segments (e.g. sleep periods), and in its middle a value, an icon,
 * a unit and a note. Angles are in degrees, clockwise from the top.
 */
public class ProgressView extends View {

    private float startAngle, sweep1, sweep2;
    private HashMap<Float, Float> bottom = new HashMap<>();
    private String value = "", icon = "", unit = "", note = "";

    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint arc2Paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();

    public ProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        trackPaint.setStyle(Paint.Style.STROKE);
        trackPaint.setStrokeWidth(10 * density);
        trackPaint.setColor(Color.LTGRAY);
        arcPaint.set(trackPaint);
        arcPaint.setColor(Color.rgb(0x1E, 0x88, 0xE5));
        arc2Paint.set(trackPaint);
        arc2Paint.setColor(Color.rgb(0xFB, 0x8C, 0x00));
        textPaint.setColor(Color.DKGRAY);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    /**
     * Rotates the ring by start degrees and fills sweep1 degrees, and sweep2 degrees on an inner
     * ring.
     */
    public void setProgress(float start, float sweep1, float sweep2) {
        this.startAngle = start;
        this.sweep1 = sweep1;
        this.sweep2 = sweep2;
        invalidate();
    }

    /**
     * Segments on the track, start angle to sweep.
     */
    public void setProgressBottom(HashMap<Float, Float> bottom) {
        this.bottom = bottom;
        invalidate();
    }

    /**
     * The middle texts; icon is a drawable resource id as text, or empty.
     */
    public void setBackground(String value, String icon, String unit, String note) {
        this.value = value;
        this.icon = icon;
        this.unit = unit;
        this.note = note;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float stroke = trackPaint.getStrokeWidth();
        float size = Math.min(getWidth(), getHeight());
        float cx = getWidth() / 2f, cy = getHeight() / 2f;
        float radius = size / 2f - stroke;
        oval.set(cx - radius, cy - radius, cx + radius, cy + radius);
        float top = startAngle - 90;
        canvas.drawArc(oval, 0, 360, false, trackPaint);
        for (Map.Entry<Float, Float> segment : bottom.entrySet()) {
            canvas.drawArc(oval, top + segment.getKey(), segment.getValue(), false, arcPaint);
        }
        if (sweep1 != 0) {
            canvas.drawArc(oval, top, sweep1, false, arcPaint);
        }
        if (sweep2 != 0) {
            float inner = radius - stroke * 1.5f;
            oval.set(cx - inner, cy - inner, cx + inner, cy + inner);
            canvas.drawArc(oval, top, sweep2, false, arc2Paint);
        }

        float textSize = radius / 3;
        textPaint.setTextSize(textSize);
        canvas.drawText(value, cx, cy + textSize / 3, textPaint);
        textPaint.setTextSize(textSize / 2.5f);
        canvas.drawText(unit, cx, cy + textSize, textPaint);
        canvas.drawText(note, cx, cy + textSize * 1.6f, textPaint);
        if (!icon.isEmpty()) {
            Drawable drawable = ContextCompat.getDrawable(getContext(), Integer.parseInt(icon));
            if (drawable != null) {
                int half = (int) (textSize / 2);
                drawable.setBounds((int) cx - half, (int) (cy - textSize * 1.5f) - half, (int) cx + half, (int) (cy - textSize * 1.5f) + half);
                drawable.draw(canvas);
            }
        }
    }
}
