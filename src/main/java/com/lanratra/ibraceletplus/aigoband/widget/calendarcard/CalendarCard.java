/*
 * Builds a month grid in code: a header with arrows and title, a row of weekday names, then six
 * rows of seven CheckableLayout cells. The cells list and the items list are parallel by index,
 * and fillCells refills items from dateDisplay. A tap checks one cell, moves dateDisplay to that
 * cell's date and calls OnCellItemClick. The arrows and setBackToday change dateDisplay, then call
 * fillCells and then notifyChanges, because the renderer reads the fresh items. Only after that do
 * they call OnCellItemChange.
 */
package com.lanratra.ibraceletplus.aigoband.widget.calendarcard;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

/**
 * A month calendar: a title with arrows to the previous and next month, the day names, and six
 * weeks of day cells from Sunday. Cells outside the month are disabled. The cells are styled
 * by the OnItemRender, taps go to the OnCellItemClick, and turning the month to the
 * OnCellItemChange.
 */
public class CalendarCard extends LinearLayout {

    /**
     * The date the card is built around; its year and month choose the grid, and the title shows
     * them.
     */
    private Calendar dateDisplay = Calendar.getInstance();
    private final TextView tvTitle;
    /**
     * Holds 42 cells in row order, starting at the top-left Sunday.
     */
    private final ArrayList<CheckableLayout> cells = new ArrayList<>();
    /**
     * Holds one item per cell at the same index, rebuilt by each fillCells call.
     */
    private final ArrayList<CardGridItem> items = new ArrayList<>();
    private OnCellItemClick onCellItemClick;
    private OnCellItemChange onCellItemChange;
    private OnItemRender onItemRender;

    public CalendarCard(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);

        LinearLayout header = newRow();
        TextView tvPrev = newText("<");
        tvTitle = newText("");
        TextView tvNext = newText(">");
        tvPrev.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                turnMonth(-1);
            }
        });
        tvNext.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                turnMonth(1);
            }
        });
        header.addView(tvPrev, cellParams());
        // Weight 5 against the arrows' weight 1 gives the title most of the header's width.
        header.addView(tvTitle, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 5));
        header.addView(tvNext, cellParams());
        addView(header);

        LinearLayout names = newRow();
        // The returned array is indexed by Calendar day constants, so the loop from SUNDAY (1) to
        // SATURDAY (7) skips the unused slot 0.
        String[] weekdays = new DateFormatSymbols().getShortWeekdays();
        for (int i = Calendar.SUNDAY; i <= Calendar.SATURDAY; i++) {
            names.addView(newText(weekdays[i]), cellParams());
        }
        addView(names);

        for (int week = 0; week < 6; week++) {
            LinearLayout row = newRow();
            for (int day = 0; day < 7; day++) {
                final CheckableLayout cell = new CheckableLayout(context);
                cell.setGravity(Gravity.CENTER);
                cell.addView(newText(""));
                cell.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Keeps a single checked cell by unchecking every other one.
                        for (CheckableLayout other : cells) {
                            other.setChecked(other == v);
                        }
                        // Finds the item by the cell's index, which relies on the two lists
                        // sharing order.
                        CardGridItem item = items.get(cells.indexOf(v));
                        // Uses a clone so that turnMonth's set and add calls on dateDisplay never
                        // change the item's own Calendar.
                        dateDisplay = (Calendar) item.getDate().clone();
                        if (onCellItemClick != null) {
                            onCellItemClick.onCellClick(v, item);
                        }
                    }
                });
                row.addView(cell, cellParams());
                cells.add(cell);
            }
            addView(row);
        }
        // Fills items before any cell can be tapped, because the click handler reads items by
        // index.
        fillCells();
    }

    public Calendar getDateDisplay() {
        return dateDisplay;
    }

    public void setOnCellItemClick(OnCellItemClick onCellItemClick) {
        this.onCellItemClick = onCellItemClick;
    }

    public void setOnCellItemChange(OnCellItemChange onCellItemChange) {
        this.onCellItemChange = onCellItemChange;
    }

    public void setOnItemRender(OnItemRender onItemRender) {
        this.onItemRender = onItemRender;
    }

    /**
     * Shows the month of today again.
     */
    public void setBackToday() {
        // Replaces the shown date with the current moment and refreshes, as turnMonth does.
        dateDisplay = Calendar.getInstance();
        fillCells();
        notifyChanges();
        if (onCellItemChange != null) {
            onCellItemChange.OnCellItemChange(dateDisplay);
        }
    }

    /**
     * Styles every cell anew.
     */
    public void notifyChanges() {
        // Without a renderer, each cell just gets its day number again.
        for (int i = 0; i < cells.size(); i++) {
            if (onItemRender != null) {
                onItemRender.onRender(cells.get(i), items.get(i));
            } else {
                ((TextView) cells.get(i).getChildAt(0)).setText(items.get(i).getDayOfMonth().toString());
            }
        }
    }

    private void turnMonth(int amount) {
        Calendar today = Calendar.getInstance();
        // Moving to day 1 first means a month away from today's shows its first day. For example,
        // Jan 31 turned by +1 becomes Feb 1.
        dateDisplay.set(Calendar.DAY_OF_MONTH, 1);
        dateDisplay.add(Calendar.MONTH, amount);
        // Landing on today's month shows today itself rather than the 1st.
        if (dateDisplay.get(Calendar.YEAR) == today.get(Calendar.YEAR) && dateDisplay.get(Calendar.MONTH) == today.get(Calendar.MONTH)) {
            dateDisplay = today;
        }
        fillCells();
        notifyChanges();
        if (onCellItemChange != null) {
            onCellItemChange.OnCellItemChange(dateDisplay);
        }
    }

    private void fillCells() {
        tvTitle.setText(new SimpleDateFormat("yyyy-MM", Locale.getDefault()).format(dateDisplay.getTime()));
        Calendar day = (Calendar) dateDisplay.clone();
        day.set(Calendar.DAY_OF_MONTH, 1);
        // Steps back to the Sunday on or before the first of the month. If the 1st is a Wednesday
        // (4), it adds 1 - 4 = -3 days; if it is a Sunday, it adds 0.
        day.add(Calendar.DATE, Calendar.SUNDAY - day.get(Calendar.DAY_OF_WEEK));
        items.clear();
        for (CheckableLayout cell : cells) {
            CardGridItem item = new CardGridItem((Calendar) day.clone());
            items.add(item);
            // Days from the neighbouring months fill the grid but are disabled, compared by month
            // alone.
            cell.setEnabled(day.get(Calendar.MONTH) == dateDisplay.get(Calendar.MONTH));
            // Refilling drops any checked day, so a selection does not carry over to another
            // month.
            cell.setChecked(false);
            ((TextView) cell.getChildAt(0)).setText(item.getDayOfMonth().toString());
            day.add(Calendar.DATE, 1);
        }
    }

    private LinearLayout newRow() {
        LinearLayout row = new LinearLayout(getContext());
        row.setOrientation(HORIZONTAL);
        return row;
    }

    private TextView newText(String text) {
        TextView textView = new TextView(getContext());
        textView.setText(text);
        textView.setGravity(Gravity.CENTER);
        // Converts 8 dp to pixels for the top and bottom padding.
        int padding = (int) (8 * getResources().getDisplayMetrics().density);
        textView.setPadding(0, padding, 0, padding);
        return textView;
    }

    private LayoutParams cellParams() {
        return new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1);
    }
}
