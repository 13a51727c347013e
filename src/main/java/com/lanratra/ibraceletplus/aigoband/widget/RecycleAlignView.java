package com.lanratra.ibraceletplus.aigoband.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

/**
 * The horizontal date strip: when scrolling stops, the item nearest the middle is centred and
 * becomes middle. bScrolled tells whether the user moved the strip (not a click), and size grows
 * so that a week of items always lies beyond the middle.
 */
public class RecycleAlignView extends RecyclerView {

    /**
     * Items the list should hold.
     */
    public int size = 0;

    /**
     * Adapter position of the centred item.
     */
    public int middle = 0;

    /**
     * True when the last stop came from the user's scroll, false after clickPosition.
     */
    public boolean bScrolled = false;

    private boolean userScroll = false;

    public RecycleAlignView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Centres the item at position, as a tap on it.
     */
    public void clickPosition(int position) {
        middle = position;
        userScroll = false;
        bScrolled = false;
        scrollToCenter(position);
    }

    @Override
    public void onScrollStateChanged(int state) {
        super.onScrollStateChanged(state);
        if (state == SCROLL_STATE_DRAGGING) {
            userScroll = true;
        } else if (state == SCROLL_STATE_IDLE) {
            View child = findChildViewUnder(getWidth() / 2f, getHeight() / 2f);
            if (child != null) {
                int position = getChildAdapterPosition(child);
                // After clickPosition middle stays the tapped item, even where it can't be centred.
                if (position != NO_POSITION && userScroll) {
                    middle = position;
                }
                int dx = (child.getLeft() + child.getRight()) / 2 - getWidth() / 2;
                // Still off centre and the strip can move that way: align first; the next stop
                // reports the scroll. At the strip's end the item stays where it is.
                if (dx != 0 && userScroll && canScrollHorizontally(dx > 0 ? 1 : -1)) {
                    bScrolled = false;
                    smoothScrollBy(dx, 0);
                    return;
                }
            }
            bScrolled = userScroll;
            userScroll = false;
            if (middle + 7 > size) {
                size = middle + 7;
            }
        }
    }

    private void scrollToCenter(int position) {
        View child = getLayoutManager() == null ? null : getLayoutManager().findViewByPosition(position);
        if (child == null) {
            smoothScrollToPosition(position);
            return;
        }
        smoothScrollBy((child.getLeft() + child.getRight()) / 2 - getWidth() / 2, 0);
    }
}
