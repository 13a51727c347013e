// Part of the hellocharts replacement (lecho.lib.hellocharts), written for this project: what the
// column and line chart views share: the shown viewport, the bottom and right axes, value labels
// and touch selection. Everything is drawn plainly on the view's Canvas; the charts never zoom.
package lecho.lib.hellocharts.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import lecho.lib.hellocharts.model.AbstractChartData;
import lecho.lib.hellocharts.model.Axis;
import lecho.lib.hellocharts.model.AxisValue;
import lecho.lib.hellocharts.model.Viewport;

/**
 * Draws plainly on the view's Canvas with a single shown viewport, unlike hellocharts, which also
 * keeps a separate maximum viewport and lets the user zoom and scroll within it; here nothing
 * moves the viewport except the calls below and the data-fitting in subclasses.
 */
public abstract class AbstractChartView extends View {
    protected final float density;
    /** The shown range of values. */
    protected final Viewport viewport = new Viewport();
    /** Where values are drawn, in pixels. */
    protected final RectF content = new RectF();
    protected final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected final Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint axisTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint labelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float margin;
    private boolean interactive = true;

    public AbstractChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = getResources().getDisplayMetrics().density;
        float scaled = getResources().getDisplayMetrics().scaledDensity;
        margin = 4 * density;
        axisTextPaint.setTextSize(10 * scaled);
        labelPaint.setTextSize(11 * scaled);
        labelPaint.setColor(Color.WHITE);
        strokePaint.setStyle(Paint.Style.STROKE);
    }

    abstract AbstractChartData data();

    abstract void drawValues(Canvas canvas);

    /** Selects what a touch at (x, y) in pixels hits; true when the selection changed. */
    abstract boolean select(float x, float y);

    /** Ends the selection; true when there was one. */
    abstract boolean deselect();

    public Viewport getCurrentViewport() {
        return new Viewport(viewport);
    }

    /**
     * The viewport is taken as given with no clamping, unlike hellocharts, which keeps the current
     * viewport inside the maximum viewport.
     */
    public void setCurrentViewport(Viewport shown) {
        viewport.set(shown);
        postInvalidate();
    }

    /** The chart shows the whole maximum viewport. */
    public void setMaximumViewport(Viewport maximum) {
        // No separate maximum is stored, so a later setCurrentViewport can show any range, unlike
        // hellocharts, where the maximum viewport stays as the limit for the current one.
        setCurrentViewport(maximum);
    }

    /** The charts never zoom: nothing to turn off. */
    public void setZoomEnabled(boolean enabled) {
    }

    /** Whether touches select values. */
    public void setInteractive(boolean interactive) {
        this.interactive = interactive;
        if (!interactive && deselect()) {
            postInvalidate();
        }
    }

    /** Fits the viewport to the data's range, keeping it at least 1 wide and high. */
    void fit(float left, float top, float right, float bottom) {
        viewport.left = left;
        viewport.right = right > left ? right : left + 1;
        viewport.bottom = bottom;
        viewport.top = top > bottom ? top : bottom + 1;
        postInvalidate();
    }

    float toX(float value) {
        float width = viewport.width() == 0 ? 1 : viewport.width();
        return content.left + (value - viewport.left) * content.width() / width;
    }

    float toY(float value) {
        float height = viewport.height() == 0 ? 1 : viewport.height();
        return content.bottom - (value - viewport.bottom) * content.height() / height;
    }

    float fromX(float pixel) {
        return viewport.left + (pixel - content.left) * viewport.width() / content.width();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        AbstractChartData data = data();
        if (data == null || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        Axis bottom = data.getAxisXBottom();
        Axis right = data.getAxisYRight();
        float textHeight = axisTextPaint.getFontSpacing();
        float rightWidth = 0;
        if (right != null && !right.isInside()) {
            rightWidth = right.getMaxLabelChars() * axisTextPaint.measureText("0");
            for (AxisValue value : marks(right, viewport.bottom, viewport.top)) {
                rightWidth = Math.max(rightWidth, axisTextPaint.measureText(text(value)));
            }
            rightWidth += 2 * margin;
        }
        content.set(getPaddingLeft() + margin, getPaddingTop() + textHeight / 2,
                getWidth() - getPaddingRight() - Math.max(rightWidth, margin),
                getHeight() - getPaddingBottom() - (bottom == null ? 0 : textHeight + 2 * margin));
        if (content.width() <= 0 || content.height() <= 0) {
            return;
        }
        drawAxis(canvas, right, true);
        drawAxis(canvas, bottom, false);
        drawValues(canvas);
    }

    private void drawAxis(Canvas canvas, Axis axis, boolean vertical) {
        if (axis == null) {
            return;
        }
        axisTextPaint.setColor(axis.getTextColor());
        strokePaint.setColor(axis.getLineColor());
        strokePaint.setStrokeWidth(1);
        float dash = axis.getLineDash() * density;
        strokePaint.setPathEffect(dash > 0 ? new DashPathEffect(new float[]{dash, dash}, 0) : null);
        float textHeight = axisTextPaint.getFontSpacing();
        for (AxisValue value : marks(axis, vertical ? viewport.bottom : viewport.left, vertical ? viewport.top : viewport.right)) {
            String text = text(value);
            if (vertical) {
                float y = toY(value.getValue());
                if (axis.hasLines()) {
                    canvas.drawLine(content.left, y, content.right, y, strokePaint);
                }
                if (axis.isInside()) {
                    axisTextPaint.setTextAlign(Paint.Align.RIGHT);
                    canvas.drawText(text, content.right - margin, y - margin, axisTextPaint);
                } else {
                    axisTextPaint.setTextAlign(Paint.Align.LEFT);
                    canvas.drawText(text, content.right + margin, y + textHeight / 3, axisTextPaint);
                }
            } else {
                float x = toX(value.getValue());
                if (axis.hasLines()) {
                    canvas.drawLine(x, content.top, x, content.bottom, strokePaint);
                }
                axisTextPaint.setTextAlign(Paint.Align.CENTER);
                canvas.drawText(text, x, content.bottom + margin + textHeight * 0.8f, axisTextPaint);
            }
        }
        strokePaint.setPathEffect(null);
        if (axis.hasSeparationLine()) {
            strokePaint.setColor(axis.getTextColor());
            if (vertical) {
                canvas.drawLine(content.right, content.top, content.right, content.bottom, strokePaint);
            } else {
                canvas.drawLine(content.left, content.bottom, content.right, content.bottom, strokePaint);
            }
        }
    }

    /** The axis' marks within [from, to]: its own, or about five at an even step. */
    private static List<AxisValue> marks(Axis axis, float from, float to) {
        List<AxisValue> marks = new ArrayList<>();
        if (axis.isAutoGenerated()) {
            double raw = (to - from) / 4.0;
            if (raw <= 0) {
                return marks;
            }
            double magnitude = Math.pow(10, Math.floor(Math.log10(raw)));
            double residual = raw / magnitude;
            double step = (residual > 5 ? 10 : residual > 2 ? 5 : residual > 1 ? 2 : 1) * magnitude;
            for (double value = Math.ceil(from / step) * step; value <= to + step / 1000; value += step) {
                marks.add(new AxisValue((float) value));
            }
        } else if (axis.getValues() != null) {
            for (AxisValue value : axis.getValues()) {
                if (value.getValue() >= from && value.getValue() <= to) {
                    marks.add(value);
                }
            }
        }
        return marks;
    }

    private static String text(AxisValue value) {
        return value.getLabel() != null ? value.getLabel() : format(value.getValue());
    }

    /** 3 as "3", 36.5 as "36.5". */
    static String format(float value) {
        if (value == Math.round(value)) {
            return String.valueOf(Math.round(value));
        }
        return String.format(Locale.US, "%.1f", value);
    }

    /**
     * A value label centred on x, above anchorY (or below it), on a background of the data's
     * colour or, when that is automatic, a darker shade of the value's colour.
     */
    void drawLabel(Canvas canvas, String text, float x, float anchorY, boolean above, int valueColor) {
        AbstractChartData data = data();
        float width = labelPaint.measureText(text) + 2 * margin;
        float height = labelPaint.getFontSpacing() + margin;
        float left = Math.max(0, Math.min(x - width / 2, getWidth() - width));
        float top = above ? anchorY - height - margin : anchorY + margin;
        fillPaint.setColor(data.isValueLabelBackgroundAuto()
                ? Color.argb(Color.alpha(valueColor), Color.red(valueColor) * 4 / 5, Color.green(valueColor) * 4 / 5, Color.blue(valueColor) * 4 / 5)
                : data.getValueLabelBackgroundColor());
        canvas.drawRoundRect(new RectF(left, top, left + width, top + height), margin, margin, fillPaint);
        labelPaint.setTextAlign(Paint.Align.CENTER);
        canvas.drawText(text, left + width / 2, top + margin / 2 - labelPaint.ascent(), labelPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!interactive || data() == null) {
            return super.onTouchEvent(event);
        }
        boolean changed;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                changed = select(event.getX(), event.getY());
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                changed = deselect();
                break;
            default:
                changed = false;
        }
        if (changed) {
            invalidate();
        }
        return true;
    }
}
