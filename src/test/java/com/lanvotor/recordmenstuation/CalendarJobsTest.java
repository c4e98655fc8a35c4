/*
 * Exercises the calendar tab of a freshly started app through App's helpers. Each test taps day
 * cells by their offset from today, toggles the start and end switches, and checks cell colors,
 * header and date texts, and the static RecordFragment.saveObject that holds the records. The
 * color constants are the backgrounds the app is expected to paint, and period records a whole
 * period; MoreJobsTest and RulesTest reuse both. Offsets follow the run date, so cells in other
 * months are reached through the year picker in App.cell.
 */
package com.lanvotor.recordmenstuation;

import android.Manifest;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.flyco.tablayout.CommonTabLayout;
import com.haibin.calendarview.CalendarLayout;
import com.haibin.calendarview.CalendarView;
import com.lanvotor.recordmenstuation.Fragment.RecordFragment;
import com.lanvotor.recordmenstuation.activity.MainActivity;
import com.lanvotor.recordmenstuation.util.PeriodDrawUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.lanvotor.recordmenstuation.App.cell;
import static com.lanvotor.recordmenstuation.App.color;
import static com.lanvotor.recordmenstuation.App.day;
import static com.lanvotor.recordmenstuation.App.tap;
import static com.lanvotor.recordmenstuation.App.text;
import static com.lanvotor.recordmenstuation.App.toggle;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The calendar tab's jobs, from the app's start. */
@RunWith(RobolectricTestRunner.class)
public class CalendarJobsTest {
    /**
     * Expected backgrounds: PINK for recorded period days, LIGHT_PINK for candidate end days and
     * forecast periods, and GREEN and RED for the other forecast marks asserted below.
     */
    static final int PINK = Color.parseColor("#FF3399");
    static final int LIGHT_PINK = Color.parseColor("#FF99CC");
    static final int GREEN = Color.parseColor("#D850D367");
    static final int RED = Color.parseColor("#D8990033");

    /**
     * Records a period from come to go days after today. The end switch acts on the period opened
     * just before, and go must lie among the candidate ends drawn after come.
     */
    static void period(MainActivity a, int come, int go) {
        tap(a, come);
        toggle(a, R.id.switch_button);
        tap(a, go);
        toggle(a, R.id.switch_button2);
    }

    @Test
    public void startShowsTheTabsInStepWithThePagerAndAsksForStorage() {
        MainActivity a = App.start();
        CommonTabLayout tabs = a.findViewById(R.id.tl);
        ViewPager pager = a.findViewById(R.id.myViewPager);
        // Each tab is a group whose child 0 is the icon and child 1 the title.
        assertEquals("首页", ((TextView) ((ViewGroup) tabs.getChildAt(0)).getChildAt(1)).getText().toString());
        tabs.getChildAt(1).performClick();
        assertEquals(1, pager.getCurrentItem());
        // Turning the pager back to page 0 must move the tab layout too, so the first tab shows
        // its selected icon.
        pager.setCurrentItem(0);
        assertEquals(R.mipmap.tab_home_select, shadowOf(((ImageView) ((ViewGroup) tabs.getChildAt(0)).getChildAt(0)).getDrawable()).getCreatedFromResId());
        assertArrayEquals(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, shadowOf(a).getLastRequestedPermission().requestedPermissions);
    }

    @Test
    public void headerFollowsTheSelectionTodayButtonMonthAndYear() {
        MainActivity a = App.start();
        assertEquals("今日", text(a, R.id.tv_lunar));
        // Day -40 lies in an earlier month, so it is reached through the year picker.
        tap(a, -40);
        assertEquals(day(-40).getMonth() + "月" + day(-40).getDay() + "日", text(a, R.id.tv_month_day));
        assertEquals(String.valueOf(day(-40).getYear()), text(a, R.id.tv_year));
        assertFalse(text(a, R.id.tv_lunar).isEmpty());
        // The current-day button moves the selection back to today.
        a.findViewById(R.id.fl_current).performClick();
        assertEquals(day(0).getMonth() + "月" + day(0).getDay() + "日", text(a, R.id.tv_month_day));
        // A swipe left shows the next month, whose day 1 is selected.
        CalendarView calendarView = a.findViewById(R.id.calendarView);
        // A drag from x 400 to x 100 within 10 ms counts as a left swipe.
        calendarView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 400, 100, 0));
        calendarView.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 100, 100, 0));
        // The month after today's, wrapping 12 to 1: 12 % 12 + 1 = 1.
        int month = day(0).getMonth() % 12 + 1;
        assertEquals(month + "月1日", text(a, R.id.tv_month_day));
        // Folded by a swipe up, the header's first tap unfolds, the second opens the year picker.
        CalendarLayout layout = a.findViewById(R.id.calendarLayout);
        // Dragging upward from y 600 to y 100 folds the calendar.
        layout.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 600, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 100, 100, 0));
        assertFalse(layout.isExpand());
        a.findViewById(R.id.tv_month_day).performClick();
        assertTrue(layout.isExpand());
        a.findViewById(R.id.tv_month_day).performClick();
        assertEquals(View.GONE, a.findViewById(R.id.content).getVisibility());
        calendarView.findViewWithTag("year_next").performClick();
        // While the year picker shows, the header holds the year.
        assertEquals(String.valueOf(day(0).getYear() + 1), text(a, R.id.tv_month_day));
    }

    @Test
    public void startTenOrMoreDaysBackDrawsItsCandidateEndsAndSetsTheCycle() {
        MainActivity a = App.start();
        // A start 60 days back has its candidate ends, the nine days -59 to -51, all in the past;
        // day -50 stays blank.
        tap(a, -60);
        toggle(a, R.id.switch_button);
        assertEquals(PINK, color(a, -60));
        assertEquals(LIGHT_PINK, color(a, -59));
        assertEquals(LIGHT_PINK, color(a, -51));
        assertEquals(0, color(a, -50));
        assertEquals(PeriodDrawUtil.CalendarToString(day(-60), ""), text(a, R.id.tv_comeTime));
        tap(a, -56);
        toggle(a, R.id.switch_button2);
        // A second start 30 days after the first sets the cycle to their gap: -30 minus -60 is 30.
        tap(a, -30);
        toggle(a, R.id.switch_button);
        assertEquals(30, RecordFragment.saveObject.menstrualDay);
    }

    @Test
    public void endDrawsThePeriodAndTheForecast() {
        MainActivity a = App.start();
        // Period -20 to -16: five pink days, then the forecast counted from the end, red at +5
        // (-11), green at +12 (-4), light pink at +19 (3), and red again at +28 (12), which is +5
        // plus the default 23-day cycle.
        period(a, -20, -16);
        assertEquals(PeriodDrawUtil.CalendarToString(day(-16), ""), text(a, R.id.tv_goTime));
        for (int d = -20; d <= -16; d++) {
            assertEquals(PINK, color(a, d));
        }
        assertEquals(0, color(a, -15));
        assertEquals(RED, color(a, -11));
        assertEquals(GREEN, color(a, -4));
        assertEquals(LIGHT_PINK, color(a, 3));
        assertEquals(RED, color(a, 12));
    }

    @Test
    public void futureStartThenItsEnd() {
        MainActivity a = App.start();
        tap(a, 2);
        // A day after today shows the panel meant for future days.
        assertEquals(View.VISIBLE, a.findViewById(R.id.ll_switchView_future).getVisibility());
        toggle(a, R.id.switch_button);
        assertEquals(PINK, color(a, 2));
        assertEquals(LIGHT_PINK, color(a, 3));
        // A future start's date is shown in its own text view.
        assertEquals(PeriodDrawUtil.CalendarToString(day(2), ""), text(a, R.id.tv_comeTime2));
        // Past its candidate ends, the period cannot end.
        tap(a, 14);
        // Day 14 is past the candidate ends that follow the start at 2, so the end switch is
        // disabled.
        assertFalse(App.switchButton(a, R.id.switch_button2).isEnabled());
        tap(a, 5);
        toggle(a, R.id.switch_button2);
        // Ending at +5 paints +4 and +5 pink, and red falls five days after the end, at +10, as
        // for past periods.
        assertEquals(PINK, color(a, 4));
        assertEquals(PINK, color(a, 5));
        assertEquals(RED, color(a, 10));
        assertEquals(day(5), RecordFragment.saveObject.menstrualStatusList.get(0).getGoDay());
    }

    @Test
    public void selectingARecordedDayShowsItsDatesAndSwitches() {
        MainActivity a = App.start();
        period(a, -40, -36);
        // A day inside the period shows its start and end dates but checks neither switch; only
        // the start day checks the start switch, and only the end day the end switch.
        tap(a, -38);
        assertFalse(App.switchButton(a, R.id.switch_button).isChecked());
        assertFalse(App.switchButton(a, R.id.switch_button2).isChecked());
        assertEquals(PeriodDrawUtil.CalendarToString(day(-40), ""), text(a, R.id.tv_comeTime));
        assertEquals(PeriodDrawUtil.CalendarToString(day(-36), ""), text(a, R.id.tv_goTime));
        tap(a, -40);
        assertTrue(App.switchButton(a, R.id.switch_button).isChecked());
        tap(a, -36);
        assertTrue(App.switchButton(a, R.id.switch_button2).isChecked());
        assertFalse(App.switchButton(a, R.id.switch_button).isChecked());
        tap(a, -20);
        // A day outside any record shows the blank date placeholder.
        assertEquals(" ----/--/--", text(a, R.id.tv_comeTime));
    }

    @Test
    public void longPressOnAStartRemovesThePeriod() {
        MainActivity a = App.start();
        period(a, -60, -56);
        period(a, -20, -16);
        // A long press on the later period's start removes that period and its forecast; the
        // earlier period and its single record remain.
        cell(a, -20).performLongClick();
        App.idle();
        assertEquals(0, color(a, -18));
        assertEquals(0, color(a, -11));
        assertEquals(PINK, color(a, -58));
        assertEquals(1, RecordFragment.saveObject.menstrualStatusList.size());
    }

    @Test
    public void recordsAreRestoredAtTheNextStart() {
        MainActivity a = App.start();
        period(a, -20, -16);
        // Writes the records to the file that the next start reads, so the second start redraws
        // them.
        PeriodDrawUtil.writeObjectToFile(RecordFragment.saveObject);
        a = App.start();
        assertEquals(PINK, color(a, -18));
        assertEquals(RED, color(a, -11));
        tap(a, -20);
        assertEquals(PeriodDrawUtil.CalendarToString(day(-16), ""), text(a, R.id.tv_goTime));
    }
}
