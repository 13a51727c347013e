/*
 * Shows modal pickers and confirmations and reports what the user chose. Number, date and
 * single-item pickers all send their result through confirm to OnConfirmListener as three ints,
 * whose meaning depends on which show method opened the dialog. The multi-choice dialog reports a
 * boolean array to OnMultiListener instead. Both listeners are read when the user confirms, not
 * when the dialog opens, so either can be set or replaced while a dialog is open. Cancel buttons
 * have no handler, so cancelling reports nothing.
 */
package com.lanratra.ibraceletplus.aigoband.widget;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import java.util.Arrays;
import java.util.Calendar;

/**
 * 選擇對話框: picks numbers, a date, one item or several, or asks for a confirmation. The chosen
 * values go to the listener when the dialog is confirmed.
 */
public class DialogPicker {

    /**
     * Every dialog is built from this context, so it must be one that can show windows, such as an
     * Activity.
     */
    private Context context;
    private OnConfirmListener onConfirmListener;
    private OnMultiListener onMultiListener;

    public DialogPicker(Context context) {
        this.context = context;
    }

    public void setOnConfirmListener(OnConfirmListener onConfirmListener) {
        this.onConfirmListener = onConfirmListener;
    }

    public void setOnMultiListener(OnMultiListener onMultiListener) {
        this.onMultiListener = onMultiListener;
    }

    /**
     * One number from min to max; the listener gets (value, 0, 0).
     */
    public void showNumber(int min, int max, int value, String unit) {
        LinearLayout layout = newLayout();
        final NumberPicker picker = addPicker(layout, min, max, value, unit);
        showPickers(layout, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The value is read only when OK is pressed; scrolling the picker reports nothing.
                confirm(picker.getValue(), 0, 0);
            }
        });
    }

    /**
     * Two numbers side by side, such as hours and minutes; the listener gets (first, second, 0).
     */
    public void showDecimal(int min1, int max1, int value1, String unit1, int min2, int max2, int value2, String unit2) {
        LinearLayout layout = newLayout();
        final NumberPicker picker1 = addPicker(layout, min1, max1, value1, unit1);
        final NumberPicker picker2 = addPicker(layout, min2, max2, value2, unit2);
        showPickers(layout, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Example: showDecimal(0, 23, 7, "h", 0, 59, 30, "min") confirmed without
                // scrolling reports (7, 30, 0).
                confirm(picker1.getValue(), picker2.getValue(), 0);
            }
        });
    }

    /**
     * A date starting at date ("yyyy-MM-dd", today when it does not parse); the listener gets
     * (year, month 1 to 12, day).
     */
    public void showDate(String date) {
        Calendar calendar = Calendar.getInstance();
        try {
            // Parts are year, month, day. A null date, too few parts or a non-number throws and
            // falls back to today. Calendar is lenient by default, so month 13 does not throw and
            // rolls into the next year.
            String[] parts = date.split("-");
            // The month is reduced by one because Calendar months run from 0 to 11.
            calendar.set(Integer.parseInt(parts[0]), Integer.parseInt(parts[1]) - 1, Integer.parseInt(parts[2]));
        } catch (Exception e) {
            calendar = Calendar.getInstance();
        }
        new DatePickerDialog(context, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                // DatePicker gives a 0-based month; adding one reports 1 to 12, matching the text
                // that showDate accepts.
                confirm(year, month + 1, dayOfMonth);
            }
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)).show();
    }

    /**
     * One of items; tapping an item confirms it and the listener gets (index, 0, 0).
     */
    public void showList(String[] items) {
        new AlertDialog.Builder(context)
                .setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // which is the tapped item's index in items; tapping also closes the
                        // dialog.
                        confirm(which, 0, 0);
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    /**
     * Checks on the first checked.length items, starting from checked; the multi listener gets
     * the checks on confirm.
     */
    public void showMulti(String[] items, boolean[] checked) {
        // Work on a copy, so cancelling leaves the caller's array as it was. items is cut or
        // padded to the same length, so each check lines up with one label.
        final boolean[] choices = Arrays.copyOf(checked, checked.length);
        new AlertDialog.Builder(context)
                .setMultiChoiceItems(Arrays.copyOf(items, checked.length), choices, new DialogInterface.OnMultiChoiceClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                        // Updated on each tap, so choices always matches what is on screen.
                        choices[which] = isChecked;
                    }
                })
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (onMultiListener != null) {
                            // Called only on OK, with this dialog's copy rather than the caller's
                            // array.
                            onMultiListener.getChoice(choices);
                        }
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    /**
     * A message with an OK button that runs listener (may be null); cancelable adds a cancel
     * button and lets the dialog be dismissed without OK.
     */
    public void showDialog(String message, DialogInterface.OnClickListener listener, boolean cancelable) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, listener)
                .setCancelable(cancelable);
        if (cancelable) {
            builder.setNegativeButton(android.R.string.cancel, null);
        }
        builder.show();
    }

    private LinearLayout newLayout() {
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        layout.setGravity(Gravity.CENTER);
        return layout;
    }

    private NumberPicker addPicker(LinearLayout layout, int min, int max, int value, String unit) {
        NumberPicker picker = new NumberPicker(context);
        picker.setMinValue(min);
        picker.setMaxValue(max);
        // Clamped into the range first: a value of 120 with max 100 opens at 100.
        picker.setValue(Math.max(min, Math.min(max, value)));
        // Stops the picker's text field from taking focus, so tapping it does not bring up the
        // soft keyboard.
        picker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        layout.addView(picker);
        // The unit label is added to the right of its picker; null or empty adds no label.
        if (unit != null && !unit.isEmpty()) {
            TextView tvUnit = new TextView(context);
            tvUnit.setText(unit);
            layout.addView(tvUnit);
        }
        return picker;
    }

    private void showPickers(LinearLayout layout, DialogInterface.OnClickListener onOk) {
        new AlertDialog.Builder(context)
                .setView(layout)
                .setPositiveButton(android.R.string.ok, onOk)
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    /**
     * Routes every three-int result; without a listener, confirming does nothing.
     */
    private void confirm(int first, int second, int third) {
        if (onConfirmListener != null) {
            onConfirmListener.getPicker(first, second, third);
        }
    }

    /**
     * first, second and third carry the value, (first, second, 0), (year, month, day) or (index,
     * 0, 0), depending on the show method.
     */
    public interface OnConfirmListener {
        void getPicker(int first, int second, int third);
    }

    public interface OnMultiListener {
        void getChoice(boolean[] checked);
    }
}
