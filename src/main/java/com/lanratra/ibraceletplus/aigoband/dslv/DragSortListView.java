/*
 * Extends ListView so that a long press lifts a row and releasing drops it. onTouchEvent records
 * the pressed position and posts startDrag after the long-press timeout. It cancels the pending
 * drag if the finger moves beyond the touch slop first, and on release reports the from and to
 * positions to the DropListener. moveCheckState lets the owner carry the checked marks along after
 * it has reordered its own data. Dragging only runs after setDragEnabled(true); otherwise every
 * event goes straight to ListView.
 */
package com.lanratra.ibraceletplus.aigoband.dslv;

import android.content.Context;
import android.util.AttributeSet;
import android.util.SparseBooleanArray;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListView;

import java.util.ArrayList;

/**
 * A list whose rows can be moved: press a row until it lifts, drag it to its new place and let
 * go; the drop listener then gets the old and the new position.
 */
public class DragSortListView extends ListView {

    private DropListener dropListener;
    private boolean dragEnabled = false;
    private boolean dragging = false;
    /**
     * The row under the finger at touch down, or INVALID_POSITION when no drag can start. Both
     * startDrag and the drop read it.
     */
    private int from = INVALID_POSITION;
    private float downY;
    private View draggedView;

    private final Runnable startDrag = new Runnable() {
        @Override
        public void run() {
            // The gesture was cancelled by movement or began outside any row, so no drag starts.
            if (from == INVALID_POSITION) {
                return;
            }
            dragging = true;
            // Child views cover only the visible rows, so the adapter position is made relative to
            // the first visible one. If the row has scrolled out, the view is null and only the
            // fading is skipped.
            draggedView = getChildAt(from - getFirstVisiblePosition());
            if (draggedView != null) {
                draggedView.setAlpha(0.5f);
            }
        }
    };

    public DragSortListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDropListener(DropListener dropListener) {
        this.dropListener = dropListener;
    }

    public void setDragEnabled(boolean dragEnabled) {
        this.dragEnabled = dragEnabled;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!dragEnabled) {
            return super.onTouchEvent(event);
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                from = pointToPosition((int) event.getX(), (int) event.getY());
                downY = event.getY();
                postDelayed(startDrag, ViewConfiguration.getLongPressTimeout());
                break;
            case MotionEvent.ACTION_MOVE:
                // While dragging, moves are consumed so the list neither scrolls nor presses rows.
                // The row view itself does not follow the finger; only the position at release
                // counts.
                if (dragging) {
                    return true;
                }
                // A move beyond the touch slop before the timeout means a scroll, so the pending
                // drag is dropped.
                if (Math.abs(event.getY() - downY) > ViewConfiguration.get(getContext()).getScaledTouchSlop()) {
                    removeCallbacks(startDrag);
                    from = INVALID_POSITION;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                removeCallbacks(startDrag);
                if (dragging) {
                    dragging = false;
                    if (draggedView != null) {
                        draggedView.setAlpha(1f);
                    }
                    // For example, releasing above the list (y below 0) drops at the first visible
                    // row, while releasing below the last row or in a gap drops at the last
                    // visible one.
                    int to = pointToPosition((int) event.getX(), (int) event.getY());
                    if (to == INVALID_POSITION) {
                        to = event.getY() < 0 ? getFirstVisiblePosition() : getLastVisiblePosition();
                    }
                    // A cancel ends the drag without moving anything; only a real release calls
                    // the listener.
                    if (event.getActionMasked() == MotionEvent.ACTION_UP && dropListener != null && to != INVALID_POSITION) {
                        dropListener.drop(from, to);
                    }
                    from = INVALID_POSITION;
                    // The list receives a cancel copy instead of the release, so it does not treat
                    // the end of a drag as a tap on a row.
                    MotionEvent cancel = MotionEvent.obtain(event);
                    cancel.setAction(MotionEvent.ACTION_CANCEL);
                    super.onTouchEvent(cancel);
                    cancel.recycle();
                    return true;
                }
                from = INVALID_POSITION;
                break;
        }
        return super.onTouchEvent(event);
    }

    /**
     * Moves the checked state of the row at from to to, shifting the rows between, as the
     * adapter moved the row itself.
     */
    public void moveCheckState(int from, int to) {
        // Null when the list is in no choice mode, in which case there are no marks to move.
        SparseBooleanArray checked = getCheckedItemPositions();
        if (checked == null) {
            return;
        }
        int count = getCount();
        ArrayList<Boolean> states = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            // Unchecked and absent positions both read as false.
            states.add(checked.get(i));
        }
        // Out-of-range positions leave every mark unchanged.
        if (from < 0 || from >= count || to < 0 || to >= count) {
            return;
        }
        // For example, with marks [A,B,C,D] and from 0 to 2, removing A and inserting it at 2
        // gives [B,C,A,D]. Every row is then written back.
        states.add(to, states.remove(from));
        for (int i = 0; i < count; i++) {
            setItemChecked(i, states.get(i));
        }
    }

    public interface DropListener {
        void drop(int from, int to);
    }
}
