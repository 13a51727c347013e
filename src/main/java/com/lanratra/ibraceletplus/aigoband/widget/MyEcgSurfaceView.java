/*
 * Shows an ECG trace that scrolls at a steady rate, whatever rate samples arrive at. setData only
 * queues a sample, from any thread. The thread started by startThread moves about speed samples a
 * second from the queue into a ring buffer, one per pixel column, then redraws the grid and the
 * trace on the surface every 40 ms. addSample and drawTrace are synchronized because both use
 * trace and cursor. The surface callbacks only toggle a flag that lets drawing start or stop.
 * stopThread ends the loop and drops samples not yet drawn.
 */
package com.lanratra.ibraceletplus.aigoband.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * The live ECG trace: samples handed in by setData are drawn by a thread at speed samples a
 * second, sweeping from left to right over a grid, scaled to the range on screen.
 */
public class MyEcgSurfaceView extends SurfaceView implements SurfaceHolder.Callback {

    /**
     * Frame period in ms; at speed 256 each frame is due 10.24 samples.
     */
    private static final int FRAME_MS = 40;

    /**
     * Samples drawn per second.
     */
    public int speed = 256;

    /**
     * A concurrent queue, because setData's caller and the drawing thread add and remove at the
     * same time.
     */
    private final ConcurrentLinkedQueue<Double> queue = new ConcurrentLinkedQueue<>();
    /**
     * One value per pixel column, replaced when the view's width changes.
     */
    private double[] trace = new double[0];
    /**
     * Column the next sample is written to; it wraps to 0 at the width.
     */
    private int cursor = 0;
    /**
     * Volatile, so the drawing thread sees a stop made on another thread.
     */
    private volatile boolean running = false;
    private volatile boolean surfaceReady = false;
    private Thread thread;
    private final Paint gridPaint = new Paint();
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public MyEcgSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getHolder().addCallback(this);
        gridPaint.setColor(Color.rgb(0xF8, 0xC8, 0xC8));
        linePaint.setColor(Color.BLACK);
        linePaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
    }

    public void setData(double value) {
        queue.add(value);
    }

    public void startThread() {
        // A second start while running is ignored, so only one thread draws.
        if (running) {
            return;
        }
        running = true;
        thread = new Thread(new Runnable() {
            @Override
            public void run() {
                // Keeps the fractional sample. At 256 a second each frame takes 10 and carries
                // 0.24, and about every fourth frame takes 11, so the average stays 256 a second.
                double carry = 0;
                while (running) {
                    carry += speed * FRAME_MS / 1000.0;
                    int count = (int) carry;
                    carry -= count;
                    // When the queue runs short the frame takes fewer samples. When samples arrive
                    // faster than speed, the extra wait in the queue and the trace falls behind.
                    for (int i = 0; i < count && !queue.isEmpty(); i++) {
                        addSample(queue.poll());
                    }
                    drawTrace();
                    try {
                        Thread.sleep(FRAME_MS);
                    } catch (InterruptedException e) {
                        // The interrupt from stopThread usually lands during the sleep and ends
                        // the thread here.
                        return;
                    }
                }
            }
        });
        thread.start();
    }

    public void stopThread() {
        // Cleared before interrupting, so the loop also stops if the interrupt arrives outside the
        // sleep.
        running = false;
        if (thread != null) {
            thread.interrupt();
            thread = null;
        }
        // Only queued samples are dropped; trace and cursor stay, so a restart shows the old trace
        // until it is overwritten.
        queue.clear();
    }

    private synchronized void addSample(double value) {
        int width = getWidth();
        // Before layout the width is 0, and samples are discarded rather than stored.
        if (width <= 0) {
            return;
        }
        // A width change starts a blank trace at column 0.
        if (trace.length != width) {
            trace = new double[width];
            cursor = 0;
        }
        trace[cursor] = value;
        // Example: with width 300, cursor 299 wraps to 0.
        cursor = (cursor + 1) % width;
    }

    private synchronized void drawTrace() {
        // False before surfaceCreated and after surfaceDestroyed, so no drawing is tried without a
        // surface.
        if (!surfaceReady) {
            return;
        }
        Canvas canvas = getHolder().lockCanvas();
        // lockCanvas can still give null while the surface is unavailable; that frame is skipped.
        if (canvas == null) {
            return;
        }
        try {
            int width = getWidth(), height = getHeight();
            canvas.drawColor(Color.WHITE);
            // Grid cells are 10 dp square.
            float cell = 10 * getResources().getDisplayMetrics().density;
            for (float x = 0; x < width; x += cell) {
                canvas.drawLine(x, 0, x, height, gridPaint);
            }
            for (float y = 0; y < height; y += cell) {
                canvas.drawLine(0, y, width, y, gridPaint);
            }
            // Columns not yet written hold 0 and count in the range.
            double min = Double.MAX_VALUE, max = -Double.MAX_VALUE;
            for (double v : trace) {
                min = Math.min(min, v);
                max = Math.max(max, v);
            }
            // A flat trace gets range 1 instead of dividing by zero.
            double range = max - min == 0 ? 1 : max - min;
            // Array index and pixel x are the same. The cursor column holds the oldest value, so a
            // line into it would join newest to oldest.
            for (int x = 1; x < trace.length; x++) {
                // The gap after the newest sample marks where the sweep is.
                if (x == cursor) {
                    continue;
                }
                // Screen y grows downward: the maximum plots at 0 and the minimum at height.
                float y0 = (float) (height - (trace[x - 1] - min) / range * height);
                float y1 = (float) (height - (trace[x] - min) / range * height);
                canvas.drawLine(x - 1, y0, x, y1, linePaint);
            }
        } finally {
            // Posting in finally keeps the surface from staying locked if drawing throws.
            getHolder().unlockCanvasAndPost(canvas);
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Called on the UI thread; volatile makes the flag visible to the drawing thread.
        surfaceReady = true;
    }

    /**
     * Nothing to do here: addSample checks getWidth on each sample and resizes trace itself.
     */
    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        surfaceReady = false;
    }
}
