/*
 * Checks the rules that the calendar jobs rest on. It covers the forecast PeriodDraw draws from a
 * period's end and how later candidate ends block it, and the fifteen-day minimum between starts.
 * It also covers an open period surviving a JSON round trip and a restart, the day arithmetic and
 * formatting in PeriodDrawUtil, and the account checks in EmailUtil. Pure rules use fixed dates
 * across a year end, while the other tests drive the app through App and reuse CalendarJobsTest's
 * colors and period.
 */
package com.lanvotor.recordmenstuation;

import com.alibaba.fastjson.JSON;
import com.haibin.calendarview.Calendar;
import com.haibin.calendarview.CalendarView;
import com.lanvotor.recordmenstuation.Fragment.PeriodDraw;
import com.lanvotor.recordmenstuation.Fragment.RecordFragment;
import com.lanvotor.recordmenstuation.activity.MainActivity;
import com.lanvotor.recordmenstuation.model.SaveObject;
import com.lanvotor.recordmenstuation.util.EmailUtil;
import com.lanvotor.recordmenstuation.util.PeriodDrawUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static com.lanvotor.recordmenstuation.App.color;
import static com.lanvotor.recordmenstuation.App.day;
import static com.lanvotor.recordmenstuation.App.tap;
import static com.lanvotor.recordmenstuation.App.text;
import static com.lanvotor.recordmenstuation.App.toggle;
import static com.lanvotor.recordmenstuation.CalendarJobsTest.GREEN;
import static com.lanvotor.recordmenstuation.CalendarJobsTest.LIGHT_PINK;
import static com.lanvotor.recordmenstuation.CalendarJobsTest.PINK;
import static com.lanvotor.recordmenstuation.CalendarJobsTest.RED;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The rules that the jobs rest on. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {

    /**
     * Returns the scheme color of the day that lies days after end, looked up by that day's
     * toString key, or 0 if the map lacks it. For example, 2026-12-30 plus 5 is 2027-01-04,
     * because add rolls the year.
     */
    static int colorOf(Map<String, Calendar> map, Calendar end, int days) {
        java.util.Calendar c = java.util.Calendar.getInstance();
        c.set(end.getYear(), end.getMonth() - 1, end.getDay());
        c.add(java.util.Calendar.DATE, days);
        Calendar day = PeriodDrawUtil.getSchemeCalendar(c.get(java.util.Calendar.YEAR), c.get(java.util.Calendar.MONTH) + 1, c.get(java.util.Calendar.DAY_OF_MONTH), 0);
        return map.containsKey(day.toString()) ? map.get(day.toString()).getSchemeColor() : 0;
    }

    @Test
    public void forecastFollowsTheCycleUnlessLaterCandidatesRemain() {
        CalendarView calendarView = new CalendarView(RuntimeEnvironment.getApplication());
        Calendar end = PeriodDrawUtil.getSchemeCalendar(2026, 12, 30, 0);
        // End 2026-12-30 with a 28-day cycle and no candidates gives green at +1 to +5, blank at
        // +6, red at +10, green at +17, and light pink at +24 to +28.
        Map<String, Calendar> forecast = new PeriodDraw().drawEstimatedMenstrualDay(calendarView, 6, end, 28, new HashMap<>(), new ArrayList<>());
        assertEquals(GREEN, colorOf(forecast, end, 1));
        assertEquals(GREEN, colorOf(forecast, end, 5));
        assertEquals(0, colorOf(forecast, end, 6));
        assertEquals(RED, colorOf(forecast, end, 10));
        assertEquals(GREEN, colorOf(forecast, end, 17));
        assertEquals(LIGHT_PINK, colorOf(forecast, end, 24));
        assertEquals(LIGHT_PINK, colorOf(forecast, end, 28));
        // Red repeats every 28 days through 10 + 5 * 28 = 150 but not at 178, so six cycles are
        // forecast.
        assertEquals(RED, colorOf(forecast, end, 10 + 5 * 28));
        assertEquals(0, colorOf(forecast, end, 10 + 6 * 28));

        // Marks candidate ends at +1 to +3: the arguments are the first offset and the count.
        Map<String, Calendar> candidates = PeriodDrawUtil.drawEstimatedDay(1, 3, end, LIGHT_PINK);
        List<Calendar> list = new ArrayList<>(candidates.values());
        // With candidate ends still present, no forecast is drawn: red at +10 is gone and
        // candidate +1 keeps its light pink.
        Map<String, Calendar> none = new PeriodDraw().drawEstimatedMenstrualDay(calendarView, 6, end, 28, candidates, list);
        assertEquals(0, colorOf(none, end, 10));
        assertEquals(LIGHT_PINK, colorOf(none, end, 1));
    }

    @Test
    public void aNewStartWithinFifteenDaysOfAnotherIsRefused() {
        MainActivity a = App.start();
        CalendarJobsTest.period(a, -40, -36);
        // Day -30 is 10 days after the start at -40, under fifteen, so the start switch is
        // disabled; -25 is fifteen days after it and allowed.
        tap(a, -30);
        assertFalse(App.switchButton(a, R.id.switch_button).isEnabled());
        tap(a, -25);
        assertTrue(App.switchButton(a, R.id.switch_button).isEnabled());
    }

    @Test
    public void anOpenPeriodKeepsTheSelectionOnItsCandidateEnds() {
        MainActivity a = App.start();
        tap(a, -40);
        toggle(a, R.id.switch_button);
        // Day -20 is beyond the open period's candidate ends, so the selection falls back to the
        // first candidate, -39, with the end switch enabled.
        tap(a, -20);
        assertEquals(day(-39).getMonth() + "月" + day(-39).getDay() + "日", text(a, R.id.tv_month_day));
        assertTrue(App.switchButton(a, R.id.switch_button2).isEnabled());
    }

    @Test
    public void anOpenUnderTenDayPeriodCanBeEndedAfterARestart() {
        MainActivity a = App.start();
        tap(a, -5);
        toggle(a, R.id.switch_button);
        SaveObject restored = JSON.parseObject(JSON.toJSONString(RecordFragment.saveObject), SaveObject.class);
        // The round trip must reproduce the same JSON, so every field of the open period survives
        // a save and load.
        assertEquals(JSON.toJSONString(RecordFragment.saveObject), JSON.toJSONString(restored));
        PeriodDrawUtil.writeObjectToFile(restored);
        a = App.start();
        assertEquals(PINK, color(a, -5));
        // After the restart the open start's candidate ends are still drawn; -2 is three days
        // after -5.
        assertEquals(LIGHT_PINK, color(a, -2));
        tap(a, -2);
        toggle(a, R.id.switch_button2);
        assertEquals(PINK, color(a, -3));
        assertEquals(day(-2), RecordFragment.saveObject.menstrualStatusList.get(0).getGoDay());
    }

    @Test
    public void dayArithmeticAndFormat() {
        Calendar newYear = PeriodDrawUtil.getSchemeCalendar(2027, 1, 2, 0);
        Calendar december = PeriodDrawUtil.getSchemeCalendar(2026, 12, 30, 0);
        // getIntervalDay(a, b) gives a minus b in days across the year end: Jan 2 minus Dec 30 is
        // 3.
        assertEquals(3, PeriodDrawUtil.getIntervalDay(newYear, december));
        assertEquals(-3, PeriodDrawUtil.getIntervalDay(december, newYear));
        // Month and day are padded to two digits after a leading space.
        assertEquals(" 2027/01/02", PeriodDrawUtil.CalendarToString(newYear, ""));
        // From Dec 30, first offset 2 and count 2 give +2 and +3, that is Jan 1 and Jan 2, keyed
        // as yyyyMMdd.
        assertTrue(PeriodDrawUtil.drawEstimatedDay(2, 2, december, RED).keySet().containsAll(Arrays.asList("20270101", "20270102")));
        List<Calendar> list = new ArrayList<>(Arrays.asList(PeriodDrawUtil.getSchemeCalendar(2027, 1, 2, RED), december, PeriodDrawUtil.getSchemeCalendar(2027, 1, 2, 0)));
        // Removes every entry dated like newYear, whatever its scheme color, which leaves only
        // december.
        PeriodDrawUtil.removeEqualListItem(newYear, list);
        assertEquals(Arrays.asList(december), list);
    }

    @Test
    public void accountChecks() {
        assertTrue(EmailUtil.isEmail("amy.li@example.com"));
        assertFalse(EmailUtil.isEmail("amy@"));
        assertTrue(EmailUtil.isMobileNO("13800138000"));
        assertFalse(EmailUtil.isMobileNO("12800138000"));
        assertFalse(EmailUtil.isMobileNO("1380013800a"));
        // getItemID(4) yields exactly four digits.
        assertTrue(EmailUtil.getItemID(4).matches("\\d{4}"));
        // No user file has been written in this test, so reading the user gives null.
        assertNull(PeriodDrawUtil.readUserObjectFromFile());
    }
}
