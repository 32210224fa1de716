/*
 * A custom LinearLayout that inflates a 6 by 7 grid of day cells and fills it with the dates of
 * one month. initCalendar fills the grid for the month of the construction date, and changeMonth
 * refills it for any month and year. Both place day i+1 in cell firstDayOffset + i, tag each
 * filled cell with an int[] of {day index, month, year}, and send clicks through onDayClicked to
 * the registered OnDayClickListener. clearOutsideMonth then blanks the other cells, and
 * hideEmptyWeeks reads that text, so both must run after the filling loop. showMarkers relies on
 * the firstDayOffset left by the latest fill.
 */
package com.pelbezo.diary.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelbezo.diary.DebugLog;
import com.pelbezo.diary.R;
import com.pelbezo.diary.util.AppUtils;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class DiaryCalendar extends LinearLayout {

    /**
     * weekRows * daysPerWeek gives the 42 cells, matching the 42 ids in each array below;
     * hideEmptyWeeks treats every 7 consecutive indexes as one week row.
     */
    private final int weekRows = 6; /* 6 weeks */
    private final int daysPerWeek = 7; /* 7 days per week */
    /**
     * The three id arrays are parallel: the same index names the text, the cell layout and the
     * marker view of one grid cell.
     */
    private final int[] dayTextIds = {R.id.tvDate0, R.id.tvDate1, R.id.tvDate2, R.id.tvDate3, R.id.tvDate4, R.id.tvDate5, R.id.tvDate6
            , R.id.tvDate7, R.id.tvDate8, R.id.tvDate9, R.id.tvDate10, R.id.tvDate11, R.id.tvDate12, R.id.tvDate13
            , R.id.tvDate14, R.id.tvDate15, R.id.tvDate16, R.id.tvDate17, R.id.tvDate18, R.id.tvDate19, R.id.tvDate20
            , R.id.tvDate21, R.id.tvDate22, R.id.tvDate23, R.id.tvDate24, R.id.tvDate25, R.id.tvDate26, R.id.tvDate27
            , R.id.tvDate28, R.id.tvDate29, R.id.tvDate30, R.id.tvDate31, R.id.tvDate32, R.id.tvDate33, R.id.tvDate34
            , R.id.tvDate35, R.id.tvDate36, R.id.tvDate37, R.id.tvDate38, R.id.tvDate39, R.id.tvDate40, R.id.tvDate41};
    private TextView[] dayTextViews;
    private final int[] dayLayoutIds = {R.id.llDate0, R.id.llDate1, R.id.llDate2, R.id.llDate3, R.id.llDate4, R.id.llDate5, R.id.llDate6
            , R.id.llDate7, R.id.llDate8, R.id.llDate9, R.id.llDate10, R.id.llDate11, R.id.llDate12, R.id.llDate13
            , R.id.llDate14, R.id.llDate15, R.id.llDate16, R.id.llDate17, R.id.llDate18, R.id.llDate19, R.id.llDate20
            , R.id.llDate21, R.id.llDate22, R.id.llDate23, R.id.llDate24, R.id.llDate25, R.id.llDate26, R.id.llDate27
            , R.id.llDate28, R.id.llDate29, R.id.llDate30, R.id.llDate31, R.id.llDate32, R.id.llDate33, R.id.llDate34
            , R.id.llDate35, R.id.llDate36, R.id.llDate37, R.id.llDate38, R.id.llDate39, R.id.llDate40, R.id.llDate41};
    private LinearLayout[] dayLayouts;
    private final int[] markedIds = {R.id.vMarkedEntry0, R.id.vMarkedEntry1, R.id.vMarkedEntry2, R.id.vMarkedEntry3, R.id.vMarkedEntry4, R.id.vMarkedEntry5, R.id.vMarkedEntry6
            , R.id.vMarkedEntry7, R.id.vMarkedEntry8, R.id.vMarkedEntry9, R.id.vMarkedEntry10, R.id.vMarkedEntry11, R.id.vMarkedEntry12, R.id.vMarkedEntry13
            , R.id.vMarkedEntry14, R.id.vMarkedEntry15, R.id.vMarkedEntry16, R.id.vMarkedEntry17, R.id.vMarkedEntry18, R.id.vMarkedEntry19, R.id.vMarkedEntry20
            , R.id.vMarkedEntry21, R.id.vMarkedEntry22, R.id.vMarkedEntry23, R.id.vMarkedEntry24, R.id.vMarkedEntry25, R.id.vMarkedEntry26, R.id.vMarkedEntry27
            , R.id.vMarkedEntry28, R.id.vMarkedEntry29, R.id.vMarkedEntry30, R.id.vMarkedEntry31, R.id.vMarkedEntry32, R.id.vMarkedEntry33, R.id.vMarkedEntry34
            , R.id.vMarkedEntry35, R.id.vMarkedEntry36, R.id.vMarkedEntry37, R.id.vMarkedEntry38, R.id.vMarkedEntry39, R.id.vMarkedEntry40, R.id.vMarkedEntry41};
    private View[] markedViews;
    /**
     * Shared by both fills: initCalendar leaves it on today's date, while changeMonth moves it to
     * the first of the shown month and leaves it there.
     */
    private Calendar calendar;
    /**
     * These three are set only in initCalendar, so they keep the construction date; changeMonth
     * compares them with displayMonth and displayYear to place the today highlight.
     */
    private int currentDay; /* current day */
    private int currentMonth; /* current month, start from 0 */
    private int currentYear;
    /**
     * Example: a month whose first day is a Wednesday has DAY_OF_WEEK 4, so the offset is 3 and
     * day 1 goes into cell 3.
     */
    private int firstDayOffset; /* offset of first position for first day of current month */
    /**
     * Read by readAttributes before initCalendar runs, so it already shapes the first fill; with
     * the one-argument constructor it stays false.
     */
    private boolean selectable = false;
    /**
     * Same layout as the cell tags, {zero-based day, zero-based month, year}, so the 15th is
     * stored as 14; it is still null during construction, so the first fill colors no selection.
     */
    private int[] selectedDate;

    /**
     * Set only by changeMonth and 0 until it is first called.
     */
    private int displayMonth;
    private int displayYear;

    /**
     * The view passed in is the clicked cell layout, whose tag holds its {day index, month, year}
     * array.
     */
    public interface OnDayClickListener {
        public void onDayClick(View view);
    }

    private OnDayClickListener listener;

    public DiaryCalendar(Context context) {
        super(context);
        initCalendar(context);
    }

    public DiaryCalendar(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(attrs);
        initCalendar(context);
    }

    public DiaryCalendar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        readAttributes(attrs);
        initCalendar(context);
    }

    private void initCalendar(Context ctx) {
        calendar = Calendar.getInstance();
        dayTextViews = new TextView[weekRows * daysPerWeek];
        dayLayouts = new LinearLayout[weekRows * daysPerWeek];
        markedViews = new View[weekRows * daysPerWeek];

        /* init current day,month,year */
        currentDay = calendar.get(Calendar.DAY_OF_MONTH);
        currentMonth = calendar.get(Calendar.MONTH);
        currentYear = calendar.get(Calendar.YEAR);

        /*get first day of month to compare first position layout of calendar*/
        int lastDayOfCurrentMonth = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
        calendar.set(currentYear, currentMonth, 1);
        int firstDayOfCurrentMonth = calendar.get(Calendar.DAY_OF_WEEK);

        calendar.set(currentYear, currentMonth, currentDay);
        DebugLog.log("-------init", "firstDayOfCurrentMonth=" + firstDayOfCurrentMonth + " currentDay=" + currentDay + " currentMonth=" + currentMonth + " currentYear=" + currentYear);
        /* inflate caldendar layout */
        View view = LayoutInflater.from(ctx).inflate(R.layout.custom_calendar, this, true);
        int i;
        /* get all widgets */
        for (i = 0; i < weekRows * daysPerWeek; i++) {
            dayTextViews[i] = (TextView) view.findViewById(dayTextIds[i]);
            dayLayouts[i] = (LinearLayout) view.findViewById(dayLayoutIds[i]);
            markedViews[i] = view.findViewById(markedIds[i]);
            // Markers start hidden; only showMarkers makes them visible.
            markedViews[i].setVisibility(View.INVISIBLE);
        }

        //assume first day from sunday
        firstDayOffset = firstDayOfCurrentMonth - 1;
        int maxDays = lastDayOfCurrentMonth;
        for (i = 0; i < maxDays; i++) {
            dayTextViews[firstDayOffset + i].setText(String.format("%d", i + 1));

            /* current date color */
            if (i == currentDay - 1 && !selectable) {
                dayLayouts[firstDayOffset + i].setBackgroundResource(R.drawable.shape_rect_today_calendar);
            } else if (selectable) {
                // selected date
                if (selectedDate != null) {
                    // i is zero-based, which matches selectedDate[0].
                    if ((i == selectedDate[0]) && (currentMonth == selectedDate[1]) && (currentYear == selectedDate[2])) {
                        dayTextViews[firstDayOffset + i].setTextColor(getSelectedDayColorByTheme());
                    } else {
                        dayTextViews[firstDayOffset + i].setTextColor(getResources().getColor(R.color.calendarTextColor));
                    }
                } else {
                    dayTextViews[firstDayOffset + i].setTextColor(getResources().getColor(R.color.calendarTextColor));
                }
            }

            // Each filled cell gets its own array, which click listeners read back from the view's
            // tag.
            int[] arr = new int[3];
            arr[0] = i;//day
            arr[1] = currentMonth;//month
            arr[2] = currentYear;//year
            dayLayouts[firstDayOffset + i].setTag(arr);
            dayLayouts[firstDayOffset + i].setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    onDayClicked(view);
                }
            });
        }

        // Selectable mode shows the selected-date panel instead of the bottom entry panel;
        // changeMonth does not touch either panel.
        LinearLayout llBottomEntry = (LinearLayout) view.findViewById(R.id.llBottomEntry);
        LinearLayout llSelectedDate = (LinearLayout) view.findViewById(R.id.llSelectedDate);
        if (selectable) {
            llBottomEntry.setVisibility(View.GONE);
            llSelectedDate.setVisibility(View.VISIBLE);
        } else {
            llBottomEntry.setVisibility(View.VISIBLE);
            llSelectedDate.setVisibility(View.GONE);
        }
        clearOutsideMonth(firstDayOfCurrentMonth, lastDayOfCurrentMonth);
        hideEmptyWeeks();
    }

    /**
     * month is zero-based as in Calendar. Every cell background is reset first, so a today
     * highlight from an earlier fill is cleared before the new month is drawn.
     */
    public void changeMonth(int month, int year) {
        if (calendar == null) {
            calendar = Calendar.getInstance();
        }
        displayMonth = month;
        displayYear = year;
        // Setting day 1 before reading the maximum gives the shown month's length, e.g. month 1 of
        // 2024 gives 29.
        calendar.set(year, month, 1);
        int lastDayOfCurrentMonth = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
        int firstDayOfCurrentMonth = calendar.get(Calendar.DAY_OF_WEEK);

        DebugLog.log("-------changeMonth", "firstDayOfCurrentMonth=" + firstDayOfCurrentMonth + " month=" + month + " year=" + year);
        firstDayOffset = firstDayOfCurrentMonth - 1;
        for (int i = 0; i < weekRows * daysPerWeek; i++) {
            dayLayouts[i].setBackgroundResource(R.drawable.shape_rect_grey_white);
        }
        for (int i = 0; i < lastDayOfCurrentMonth; i++) {
            dayTextViews[firstDayOffset + i].setText(String.format("%d", i + 1));

            /* current date color */
            if (!selectable) {
                // Today is highlighted only when the shown month and year equal the construction
                // date's.
                if (i == currentDay - 1 && currentMonth == this.displayMonth && currentYear == this.displayYear) {
                    dayLayouts[firstDayOffset + i].setBackgroundResource(R.drawable.shape_rect_today_calendar);
                } else {
                    dayLayouts[firstDayOffset + i].setBackgroundResource(R.drawable.shape_rect_grey_white);
                }
            } else {
                // selected date
                if (selectedDate != null) {
                    // The selection is matched against the month and year arguments, so it is
                    // colored only within its own month.
                    if ((i == selectedDate[0]) && (month == selectedDate[1]) && (year == selectedDate[2])) {
                        dayTextViews[firstDayOffset + i].setTextColor(getSelectedDayColorByTheme());
                    } else {
                        dayTextViews[firstDayOffset + i].setTextColor(getResources().getColor(R.color.calendarTextColor));
                    }
                } else {
                    dayTextViews[firstDayOffset + i].setTextColor(getResources().getColor(R.color.calendarTextColor));
                }
            }

            int[] arr = new int[3];
            arr[0] = i;//day
            arr[1] = month;//month
            arr[2] = year;//year
            dayLayouts[firstDayOffset + i].setTag(arr);
            dayLayouts[firstDayOffset + i].setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    onDayClicked(view);
                }
            });
        }

        // clear mark date
        for (int i = 0; i < weekRows * daysPerWeek; i++) {
            markedViews[i].setVisibility(View.INVISIBLE);
        }

        clearOutsideMonth(firstDayOfCurrentMonth, lastDayOfCurrentMonth);
        hideEmptyWeeks();
    }

    public void onDayClicked(View v) {
        listener.onDayClick(v);
    }

    /**
     * This overload takes an OnDayClickListener and is separate from
     * View.setOnClickListener(OnClickListener), which the cells use.
     */
    public void setOnClickListener(OnDayClickListener listener) {
        this.listener = listener;
    }

    /**
     * Cells before the offset and from offset plus month length up to 41 get blank text and no
     * click listener. Example: a 30-day month starting on Saturday (DAY_OF_WEEK 7) clears cells 0
     * to 5 and 36 to 41. Their text colors and tags stay as they were.
     */
    private void clearOutsideMonth(int firstDayOfCurrentMonth, int lastDayOfCurrentMonth) {
        for (int i = 0; i < (firstDayOfCurrentMonth - 1); i++) {
            dayLayouts[i].setOnClickListener(null);
            dayTextViews[i].setText(""); /* unused days will be blank */
        }
        for (int i = (firstDayOfCurrentMonth - 1) + (lastDayOfCurrentMonth); i < weekRows * daysPerWeek; i++) {
            dayLayouts[i].setOnClickListener(null);
            dayTextViews[i].setText(""); /* unused days will be blank */
        }
    }

    /**
     * Cells 28 and 35 start the fifth and sixth rows. Filled cells are contiguous, so a blank
     * first cell means the whole row is blank. Example: a 28-day February starting on Sunday fills
     * 0 to 27 and hides both rows, while a 31-day month starting on Saturday reaches cell 36 and
     * shows both.
     */
    private void hideEmptyWeeks() {
        /* hide empty week */
        LinearLayout llWeek4 = (LinearLayout) findViewById(R.id.llWeek4);
        LinearLayout llWeek5 = (LinearLayout) findViewById(R.id.llWeek5);
        if (dayTextViews[28].getText().toString().isEmpty()) {
            llWeek4.setVisibility(View.GONE);
            llWeek5.setVisibility(View.GONE);
        } else if (dayTextViews[28 + daysPerWeek].getText().toString().isEmpty()) {
            llWeek4.setVisibility(View.VISIBLE);
            llWeek5.setVisibility(View.GONE);
        } else {
            llWeek4.setVisibility(View.VISIBLE);
            llWeek5.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Reads the custom selectable flag; recycle in finally releases the TypedArray even if the
     * read throws.
     */
    private void readAttributes(AttributeSet attrs) {
        // The selectable flag defaults to false.
        TypedArray a = getContext().getTheme().obtainStyledAttributes(attrs, R.styleable.DiaryCalendar, 0, 0);
        try {
            selectable = a.getBoolean(R.styleable.DiaryCalendar_selectable, false);
        } finally {
            a.recycle();
        }
    }

    /**
     * Keys are zero-based day indexes, as in the tags, shifted by the latest firstDayOffset: with
     * offset 3, key 0 shows the marker in cell 3. Markers are only turned on here.
     */
    public void showMarkers(HashMap<Integer, JSONObject> entries) {
        for (Map.Entry<Integer, JSONObject> entry : entries.entrySet()) {
            int key = entry.getKey();
            if (entry != null) {
                markedViews[key + firstDayOffset].setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Only stores the array; it is not applied until the next changeMonth redraws the grid.
     */
    public void setSelectedDate(int[] date) {
        this.selectedDate = date;
    }

    /**
     * Returns the construction month (zero-based) and year, not the shown ones.
     */
    public int getCurrentMonth() {
        return currentMonth;
    }

    public int getCurrentYear() {
        return currentYear;
    }

    /**
     * Reads the "theme" preference from "thsettings" on each call, with default 0. Value 0 and any
     * value outside 1 to 9 keep the blue color.
     */
    private int getSelectedDayColorByTheme() {
        int selectedColor = getResources().getColor(R.color.blueColorPrimary);
        int theme = AppUtils.getIntPreference(getContext(), "theme", 0, "thsettings");
        switch (theme) {
            case 1:// pink
                selectedColor = getResources().getColor(R.color.pinkColorPrimary);
                break;
            case 2:// purple
                selectedColor = getResources().getColor(R.color.purpleColorPrimary);
                break;
            case 3:// orange
                selectedColor = getResources().getColor(R.color.orangeColorPrimary);
                break;
            case 4:// grey
                selectedColor = getResources().getColor(R.color.greyColorPrimary);
                break;
            case 5:// citron
                selectedColor = getResources().getColor(R.color.citronColorPrimary);
                break;
            case 6:// russet
                selectedColor = getResources().getColor(R.color.russetColorPrimary);
                break;
            case 7:// sage
                selectedColor = getResources().getColor(R.color.sageColorPrimary);
                break;
            case 8:// aquamarine
                selectedColor = getResources().getColor(R.color.aquamarineColorPrimary);
                break;
            case 9:// olive
                selectedColor = getResources().getColor(R.color.oliveColorPrimary);
                break;
        }
        return selectedColor;
    }
}
