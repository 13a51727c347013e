/*
 * Uses NumberPicker indices 0 to size-1 as positions in a list of strings shown in place of
 * numbers. setItems sets the range and labels together. The listener gets the new index and the
 * matching string whenever the picker reports a value change.
 */
package com.lanratra.ibraceletplus.aigoband.widget.wheelview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.NumberPicker;

import java.util.List;

/**
 * A wheel of text items; the item in the middle is the selected one.
 */
public class WheelView extends NumberPicker {

    private List<String> items;
    private OnWheelViewListener onWheelViewListener;

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Stops the picker's inner text field from taking focus and opening the keyboard.
        setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);
        setOnValueChangedListener(new OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                if (onWheelViewListener != null) {
                    // Reads the items set by setItems, so items must be set before the value can
                    // change.
                    onWheelViewListener.onSelected(newVal, items.get(newVal));
                }
            }
        });
    }

    public void setItems(List<String> items) {
        this.items = items;
        // Clearing the old labels before changing the range stops the picker from indexing an
        // array of the wrong length in between.
        setDisplayedValues(null);
        setMinValue(0);
        // The last index is size - 1, so a list of 5 gives the range 0 to 4.
        setMaxValue(items.size() - 1);
        setDisplayedValues(items.toArray(new String[0]));
    }

    public void setSeletion(int index) {
        setValue(index);
    }

    public int getSeletedIndex() {
        return getValue();
    }

    public void setOnWheelViewListener(OnWheelViewListener onWheelViewListener) {
        this.onWheelViewListener = onWheelViewListener;
    }

    public interface OnWheelViewListener {
        void onSelected(int selectedIndex, String item);
    }
}
