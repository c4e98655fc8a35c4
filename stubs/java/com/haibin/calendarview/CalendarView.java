// Stand-in for the com.haibin.calendarview library, written for this app.
package com.haibin.calendarview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.icu.util.ChineseCalendar;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Map;

/** A month grid (weeks start on Sunday) with a year picker, selection and scheme colours. */
public class CalendarView extends LinearLayout {

    public interface OnCalendarSelectListener {
        /**
         * This stub has no date range, so it never calls onCalendarOutOfRange or
         * onCalendarLongClickOutOfRange; the library keeps a minimum and maximum date and reports
         * selections outside them through these two methods.
         */
        void onCalendarOutOfRange(Calendar calendar);
        void onCalendarSelect(Calendar calendar, boolean isClick);
    }

    public interface OnCalendarLongClickListener {
        void onCalendarLongClickOutOfRange(Calendar calendar);
        void onCalendarLongClick(Calendar calendar);
    }

    public interface OnMonthChangeListener {
        void onMonthChange(int year, int month);
    }

    public interface OnYearChangeListener {
        void onYearChange(int year);
    }

    private static final String[] WEEK = {"日", "一", "二", "三", "四", "五", "六"};
    private static final String[] LUNAR_MONTHS = {"正月", "二月", "三月", "四月", "五月", "六月",
            "七月", "八月", "九月", "十月", "冬月", "腊月"};
    private static final String[] LUNAR_DAYS = {"初一", "初二", "初三", "初四", "初五", "初六",
            "初七", "初八", "初九", "初十", "十一", "十二", "十三", "十四", "十五", "十六", "十七",
            "十八", "十九", "二十", "廿一", "廿二", "廿三", "廿四", "廿五", "廿六", "廿七", "廿八",
            "廿九", "三十"};
    private static final int SWIPE_MIN = 100;

    private final LinearLayout monthPanel;
    private final LinearLayout yearPanel;
    private final TextView yearTitle;
    private final LinearLayout[] weekRows = new LinearLayout[6];
    private final TextView[] cells = new TextView[42];

    private int shownYear, shownMonth; // month on screen
    private int selYear, selMonth, selDay; // selected day
    private int pickerYear;
    private boolean weekOnly;
    private Map<String, Calendar> schemes = new HashMap<>();

    private OnCalendarSelectListener selectListener;
    private OnCalendarLongClickListener longClickListener;
    private OnMonthChangeListener monthListener;
    private OnYearChangeListener yearListener;

    private final Swipe swipe = new Swipe();

    public CalendarView(Context context) {
        this(context, null);
    }

    public CalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        monthPanel = new LinearLayout(context);
        monthPanel.setOrientation(VERTICAL);
        LinearLayout head = newRow();
        for (String w : WEEK) {
            head.addView(newCell(w));
        }
        monthPanel.addView(head);
        for (int r = 0; r < 6; r++) {
            weekRows[r] = newRow();
            for (int c = 0; c < 7; c++) {
                final int pos = r * 7 + c;
                TextView cell = newCell("");
                cell.setOnClickListener(v -> onCellClick(pos));
                cell.setOnLongClickListener(v -> onCellLongClick(pos));
                cells[pos] = cell;
                weekRows[r].addView(cell);
            }
            monthPanel.addView(weekRows[r]);
        }
        addView(monthPanel, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        // Year picker: "<" year ">" then 12 month cells in 3 rows.
        yearPanel = new LinearLayout(context);
        yearPanel.setOrientation(VERTICAL);
        LinearLayout title = newRow();
        TextView prev = newCell("<");
        prev.setTag("year_prev");
        prev.setOnClickListener(v -> changePickerYear(-1));
        yearTitle = newCell("");
        TextView next = newCell(">");
        next.setTag("year_next");
        next.setOnClickListener(v -> changePickerYear(1));
        title.addView(prev);
        title.addView(yearTitle);
        title.addView(next);
        yearPanel.addView(title);
        for (int r = 0; r < 3; r++) {
            LinearLayout row = newRow();
            for (int c = 0; c < 4; c++) {
                final int month = r * 4 + c + 1;
                TextView cell = newCell(month + "月");
                cell.setTag("month_" + month);
                cell.setOnClickListener(v -> onPickMonth(month));
                row.addView(cell);
            }
            yearPanel.addView(row);
        }
        yearPanel.setVisibility(GONE);
        addView(yearPanel, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        // Show and select today; no listeners exist yet.
        shownYear = getCurYear();
        shownMonth = getCurMonth();
        selYear = shownYear;
        selMonth = shownMonth;
        selDay = getCurDay();
        redraw();
    }

    private LinearLayout newRow() {
        LinearLayout row = new LinearLayout(getContext());
        row.setOrientation(HORIZONTAL);
        row.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        return row;
    }

    private TextView newCell(String text) {
        TextView t = new TextView(getContext());
        t.setText(text);
        t.setGravity(Gravity.CENTER);
        int h = (int) (40 * getResources().getDisplayMetrics().density);
        t.setLayoutParams(new LayoutParams(0, h, 1f));
        return t;
    }

    // ---- public API ----

    public void scrollToCurrent() {
        scrollToCalendar(getCurYear(), getCurMonth(), getCurDay());
    }

    // The day is selected before the month change is told, so the month listener sees it; a day
    // that the listener selects instead is the one reported.
    public void scrollToCalendar(int year, int month, int day) {
        closeYearPicker();
        selYear = year;
        selMonth = month;
        selDay = day;
        if (year != shownYear || month != shownMonth) {
            // The listener may scroll again; the shown month is already set, so no recursion.
            showMonth(year, month);
        }
        select(selYear, selMonth, selDay, false);
    }

    public Calendar getSelectedCalendar() {
        return makeDay(selYear, selMonth, selDay);
    }

    public int getCurYear() {
        return java.util.Calendar.getInstance().get(java.util.Calendar.YEAR);
    }

    public int getCurMonth() {
        return java.util.Calendar.getInstance().get(java.util.Calendar.MONTH) + 1;
    }

    public int getCurDay() {
        return java.util.Calendar.getInstance().get(java.util.Calendar.DAY_OF_MONTH);
    }

    public void setSchemeDate(Map<String, Calendar> map) {
        schemes = map == null ? new HashMap<String, Calendar>() : new HashMap<>(map);
        redraw();
    }

    public void showYearSelectLayout(int year) {
        pickerYear = year;
        yearTitle.setText(String.valueOf(year));
        monthPanel.setVisibility(GONE);
        yearPanel.setVisibility(VISIBLE);
    }

    public void setOnCalendarSelectListener(OnCalendarSelectListener listener) {
        selectListener = listener;
    }

    public void setOnCalendarLongClickListener(OnCalendarLongClickListener listener) {
        longClickListener = listener;
    }

    public void setOnMonthChangeListener(OnMonthChangeListener listener) {
        monthListener = listener;
    }

    public void setOnYearChangeListener(OnYearChangeListener listener) {
        yearListener = listener;
    }

    /** Week mode for CalendarLayout: show only the row holding the selected day. */
    void showWeekOnly(boolean weekOnly) {
        this.weekOnly = weekOnly;
        redraw();
    }

    // ---- selection and month changes ----

    private void select(int year, int month, int day, boolean isClick) {
        selYear = year;
        selMonth = month;
        selDay = day;
        redraw();
        if (selectListener != null) {
            selectListener.onCalendarSelect(makeDay(year, month, day), isClick);
        }
    }

    // Shows a month and tells the listeners; false when no month listener took the change.
    private boolean showMonth(int year, int month) {
        int oldYear = shownYear;
        shownYear = year;
        shownMonth = month;
        redraw();
        if (year != oldYear && yearListener != null) {
            yearListener.onYearChange(year);
        }
        if (monthListener != null) {
            monthListener.onMonthChange(year, month);
        }
        return monthListener != null;
    }

    // A month change made by the user (swipe or year picker).
    private void userChangeMonth(int year, int month) {
        if (!showMonth(year, month)) {
            select(year, month, 1, false);
        }
    }

    private void changePickerYear(int delta) {
        pickerYear += delta;
        yearTitle.setText(String.valueOf(pickerYear));
        if (yearListener != null) {
            yearListener.onYearChange(pickerYear);
        }
    }

    private void onPickMonth(int month) {
        closeYearPicker();
        userChangeMonth(pickerYear, month);
    }

    private void closeYearPicker() {
        yearPanel.setVisibility(GONE);
        monthPanel.setVisibility(VISIBLE);
    }

    private void onCellClick(int pos) {
        int day = dayAt(pos);
        if (day > 0) {
            select(shownYear, shownMonth, day, true);
        }
    }

    // A long press selects the day, then hands it to the long-click listener.
    private boolean onCellLongClick(int pos) {
        int day = dayAt(pos);
        if (day > 0) {
            select(shownYear, shownMonth, day, true);
        }
        if (day > 0 && longClickListener != null) {
            longClickListener.onCalendarLongClick(makeDay(shownYear, shownMonth, day));
        }
        return day > 0;
    }

    // ---- drawing ----

    // Day of the shown month at a grid position, or 0 for a blank cell.
    private int dayAt(int pos) {
        GregorianCalendar g = new GregorianCalendar(shownYear, shownMonth - 1, 1);
        int day = pos - (g.get(java.util.Calendar.DAY_OF_WEEK) - 1) + 1;
        int max = g.getActualMaximum(java.util.Calendar.DAY_OF_MONTH);
        // Positions before the 1st and after the last day give 0, so their cells stay blank and
        // cannot be tapped. The library's default month view fills those cells with days of the
        // neighbouring months instead.
        return day >= 1 && day <= max ? day : 0;
    }

    private void redraw() {
        int today = getCurYear() * 10000 + getCurMonth() * 100 + getCurDay();
        int selRow = 0;
        for (int pos = 0; pos < 42; pos++) {
            TextView cell = cells[pos];
            int day = dayAt(pos);
            String key = day > 0 ? makePlain(shownYear, shownMonth, day).toString() : null;
            Calendar scheme = key != null ? schemes.get(key) : null;
            boolean selected = day > 0
                    && shownYear == selYear && shownMonth == selMonth && day == selDay;
            boolean isToday = day > 0 && shownYear * 10000 + shownMonth * 100 + day == today;
            if (selected) {
                selRow = pos / 7;
            }
            // Blank cells (other months) have no tag and cannot be clicked.
            cell.setText(day > 0 ? String.valueOf(day) : "");
            cell.setTag(key);
            cell.setClickable(day > 0);
            cell.setLongClickable(day > 0);
            cell.setBackground(null);
            if (scheme != null) {
                cell.setBackgroundColor(scheme.getSchemeColor());
            }
            // Selected: blue bold text; today: red text. The scheme colour stays visible.
            cell.setTextColor(selected ? Color.BLUE : isToday ? Color.RED : Color.DKGRAY);
            cell.setTypeface(null, selected ? Typeface.BOLD : Typeface.NORMAL);
        }
        for (int r = 0; r < 6; r++) {
            weekRows[r].setVisibility(!weekOnly || r == selRow ? VISIBLE : GONE);
        }
    }

    private static Calendar makePlain(int year, int month, int day) {
        Calendar c = new Calendar();
        c.setYear(year);
        c.setMonth(month);
        c.setDay(day);
        return c;
    }

    // A new Calendar for a day, with its lunar text.
    private static Calendar makeDay(int year, int month, int day) {
        Calendar c = makePlain(year, month, day);
        c.setLunar(lunarText(year, month, day));
        return c;
    }

    private static String lunarText(int year, int month, int day) {
        try {
            GregorianCalendar g = new GregorianCalendar(year, month - 1, day, 12, 0);
            ChineseCalendar cc = new ChineseCalendar();
            cc.setTimeInMillis(g.getTimeInMillis());
            int lDay = cc.get(ChineseCalendar.DAY_OF_MONTH);
            if (lDay == 1) {
                String name = LUNAR_MONTHS[cc.get(ChineseCalendar.MONTH)];
                return cc.get(ChineseCalendar.IS_LEAP_MONTH) == 1 ? "闰" + name : name;
            }
            return LUNAR_DAYS[lDay - 1];
        } catch (Throwable t) {
            return "";
        }
    }

    // ---- horizontal swipe ----

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return trackSwipe(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        trackSwipe(ev);
        return true;
    }

    // Moves a month on a horizontal swipe.
    private boolean trackSwipe(MotionEvent ev) {
        float[] travel = swipe.track(ev);
        if (travel == null || Math.abs(travel[0]) <= SWIPE_MIN || Math.abs(travel[0]) <= Math.abs(travel[1])
                || monthPanel.getVisibility() != VISIBLE) {
            return false;
        }
        int step = travel[0] < 0 ? 1 : -1;
        int index = shownYear * 12 + (shownMonth - 1) + step;
        userChangeMonth(Math.floorDiv(index, 12), Math.floorMod(index, 12) + 1);
        return true;
    }
}

/** Where a touch went down, and on its ACTION_UP how far it travelled. */
final class Swipe {
    private float downX, downY;
    private boolean down;

    /** The travel (dx, dy) of a touch that ev ends, else null. */
    float[] track(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = ev.getX();
            downY = ev.getY();
            down = true;
        } else if (ev.getActionMasked() == MotionEvent.ACTION_UP && down) {
            down = false;
            return new float[]{ev.getX() - downX, ev.getY() - downY};
        }
        return null;
    }
}
