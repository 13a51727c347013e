/*
 * Draws a rounded grey track with a round knob the height of the view and moves the knob with the
 * finger. onTouchEvent updates knobX and the unlocked flag, and onDraw paints from knobX. A drag
 * only starts on or left of the knob. Releasing at the right end calls the listener once and
 * ignores further touches. Any other release or a cancel puts the knob back at the left. reset
 * clears both states.
 */
package com.lanratra.ibraceletplus.aigoband.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A slider to unlock: the knob must be dragged from the left end to the right end; letting go
 * before the end slides it back. Reaching the end tells the listener and leaves the knob there
 * until reset.
 */
public class SlideUnlockView extends View {

    /**
     * Left edge of the knob in pixels, kept between 0 and maxX() while dragging.
     */
    private float knobX = 0;
    private boolean dragging = false;
    private boolean unlocked = false;
    private OnUnLockListener onUnLockListener;
    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint knobPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();

    public SlideUnlockView(Context context, AttributeSet attrs) {
        super(context, attrs);
        trackPaint.setColor(Color.LTGRAY);
        knobPaint.setColor(Color.rgb(0x1E, 0x88, 0xE5));
    }

    public void setOnUnLockListener(OnUnLockListener onUnLockListener) {
        this.onUnLockListener = onUnLockListener;
    }

    public void reset() {
        knobX = 0;
        unlocked = false;
        invalidate();
    }

    /**
     * The knob is a circle as wide as the view is tall, so it can travel width minus height. For
     * example, 300 by 60 gives 240. A view narrower than it is tall gives 0 rather than a negative
     * range.
     */
    private float maxX() {
        return Math.max(0, getWidth() - getHeight());
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // After unlocking, every touch is refused until reset() clears the flag.
        if (unlocked) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // A touch right of the knob's right edge returns false, so the view gets no more
                // events from that gesture.
                dragging = event.getX() <= knobX + getHeight();
                return dragging;
            case MotionEvent.ACTION_MOVE:
                if (dragging) {
                    // Centres the knob under the finger, then clamps it. With height 60, a finger
                    // at x=100 puts the knob's left edge at 70.
                    knobX = Math.max(0, Math.min(maxX(), event.getX() - getHeight() / 2f));
                    invalidate();
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // The clamp in ACTION_MOVE caps knobX at maxX(), so reaching it means the knob was
                // dragged fully to the end.
                if (dragging && knobX >= maxX()) {
                    unlocked = true;
                    if (onUnLockListener != null) {
                        onUnLockListener.setUnLocked(true);
                    }
                } else {
                    knobX = 0;
                }
                dragging = false;
                invalidate();
                return true;
        }
        return false;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float radius = getHeight() / 2f;
        rect.set(0, 0, getWidth(), getHeight());
        canvas.drawRoundRect(rect, radius, radius, trackPaint);
        // The circle's centre is one radius right of knobX and vertically centred.
        canvas.drawCircle(knobX + radius, radius, radius, knobPaint);
    }

    public interface OnUnLockListener {
        void setUnLocked(boolean bUnLocked);
    }
}
