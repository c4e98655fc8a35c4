/*
 * Records period start and end days on a month calendar and draws the recorded days and a forecast
 * as calendar schemes. A selected day reaches onCalendarSelect, which sets selectCalendar and
 * intervalDay, and then selectCheck sets the come and go switches and the date texts to match the
 * records. Turning a switch on records a start or an end through PeriodDraw, and a long press on a
 * marked day removes the record that starts on it. Records live in menstrualStatusList and in
 * PeriodDraw's maps and lists. Each recording or removal ends in updateNeedSaveDate, which points
 * the static saveObject at them so the next onCreateView reads them back through readSavedDate.
 * The switch listeners read the fields set by onCalendarSelect and selectCheck, so a day must be
 * selected before a switch acts on it.
 */
package com.lanvotor.recordmenstuation.Fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.haibin.calendarview.Calendar;
import com.haibin.calendarview.CalendarLayout;
import com.haibin.calendarview.CalendarView;
import com.lanvotor.recordmenstuation.R;
import com.lanvotor.recordmenstuation.model.MenstrualStatus;
import com.lanvotor.recordmenstuation.model.SaveObject;
import com.lanvotor.recordmenstuation.model.User;
import com.lanvotor.recordmenstuation.util.PeriodDrawUtil;
import com.suke.widget.SwitchButton;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class RecordFragment extends Fragment implements
        CalendarView.OnCalendarSelectListener,
        CalendarView.OnYearChangeListener,
        View.OnClickListener {
    private View RecordTab;
    private TextView mTextMonthDay;
    private TextView mTextYear;
    private TextView mTextLunar;
    private CalendarView mCalendarView;
    private TextView mTextCurrentDay;
    private SwitchButton switchButton_come, switchButton_go;
    private CalendarLayout mCalendarLayout;
    private TextView mtv_comeTime, mtv_goTime, mtv_comeTime2;
    private LinearLayout mll_switchView_beforeToday, mll_switchView_future, content;
    private int foreCastMonth = 6; //预测的月份
    PeriodDraw periodDraw = new PeriodDraw();
    /**
     * Last day passed to onCalendarSelect; the switch listeners and selectCheck act on this day,
     * not on anything carried by the switch event.
     */
    Calendar selectCalendar = new Calendar();
    /**
     * Today's date, refilled on every selection; it is the first argument of each intervalDay
     * computation.
     */
    Calendar currentCalendar = new Calendar();
    int selectYear, selectMonth, selectDay;
    int currentYear, currentMonth, currentDay;
    /**
     * getIntervalDay(today, selected day), set in onCalendarSelect and overwritten by the go
     * listener from the first candidate end day. A value of 10 or more takes the normal start
     * path, below 10 takes the low-ten path, and below 0 shows the second switch panel.
     */
    int intervalDay;
    /**
     * True from a normal start until its end is recorded; while true, selectCheck pulls the
     * selection back to candidate end days and long presses are ignored.
     */
    boolean isCanSelectGoDay = false;
    /**
     * Set when an end is recorded and cleared when a start is; together with isIntervalLowTen it
     * lets selectNotInMarkDay reset the switches on unmarked days.
     */
    boolean onePeriodIsDone = false;
    boolean isIntervalLowTen = false;
    /**
     * Guards for the two switch listeners. They are cleared before the code itself checks a
     * switch, so a programmatic check does not record a start or end again, and
     * firstDayIntervalLow15 sets them back.
     */
    boolean isGoEffect = true;
    boolean isComeEffect = true;
    public static User user;
    /**
     * Start day of the latest low-ten start; selectCheck uses it to decide whether later days
     * belong to the open low-ten period.
     */
    Calendar LowTenBeginCalendar = new Calendar();
    /**
     * Candidate end days taken over from PeriodDraw at a low-ten start; they are kept under these
     * names because PeriodDraw's own candidate fields receive fresh instances right after.
     */
    Map<String, Calendar> lowTenCanMarkMap = new HashMap<>();
    List<Calendar> lowTenCanMarkList = new ArrayList<>();
    List<MenstrualStatus> menstrualStatusList = new ArrayList<>();
    /**
     * Static, so it outlives this fragment's view and instance. Its fields refer to the same
     * objects as this fragment's fields, so in-place changes to those collections reach it at
     * once, while reassigned fields reach it only through updateNeedSaveDate.
     */
    public static SaveObject saveObject = new SaveObject();
    /**
     * Static day count, starting at 23, passed to drawEstimatedMenstrualDay. The come listener
     * sets it to the distance between a new start and an earlier one, and it is saved and restored
     * with the rest.
     */
    static int MenstrualDay = 23;
    /**
     * True once a forecast is drawn. It stops the normal-path go listener from drawing another
     * until a long press clears it.
     */
    boolean haveEstimated = false;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The layout is inflated first, because initView looks up every view from RecordTab.
        // OnListener runs after initView, since its handlers use the views and restored fields
        // that initView sets.
        RecordTab = inflater.inflate(R.layout.activity_colorful, container, false);
        initView();
        OnListener();
        return RecordTab;
    }

    protected void initView() {//初始化视图
        mTextMonthDay = RecordTab.findViewById(R.id.tv_month_day);
        mTextYear = RecordTab.findViewById(R.id.tv_year);
        mTextLunar = RecordTab.findViewById(R.id.tv_lunar);
        mCalendarView = RecordTab.findViewById(R.id.calendarView);
        mTextCurrentDay = RecordTab.findViewById(R.id.tv_current_day);
        switchButton_come = RecordTab.findViewById(R.id.switch_button);
        switchButton_go = RecordTab.findViewById(R.id.switch_button2);
        mCalendarLayout = RecordTab.findViewById(R.id.calendarLayout);
        mtv_comeTime = RecordTab.findViewById(R.id.tv_comeTime);
        mtv_goTime = RecordTab.findViewById(R.id.tv_goTime);
        mtv_comeTime2 = RecordTab.findViewById(R.id.tv_comeTime2);
        mll_switchView_beforeToday = RecordTab.findViewById(R.id.ll_switchView_beforeToday);
        mll_switchView_future = RecordTab.findViewById(R.id.ll_switchView_future);
        content = RecordTab.findViewById(R.id.content);
        // A start has to be recorded before an end, so only the come switch starts enabled.
        switchButton_come.setEnabled(true);
        switchButton_go.setEnabled(false);
        mtv_comeTime.setText(" ----/--/--");
        mtv_comeTime2.setText(" ----/--/--");
        mtv_goTime.setText(" ----/--/--");
        // Runs before the select listener is registered below, so any selection caused by this
        // scroll cannot reach onCalendarSelect; the header is filled by hand instead.
        mCalendarView.scrollToCurrent();
        mTextYear.setText(String.valueOf(mCalendarView.getCurYear()));
        mTextMonthDay.setText(mCalendarView.getCurMonth() + "月" + mCalendarView.getCurDay() + "日");
        mTextLunar.setText("今日");
        mTextCurrentDay.setText(String.valueOf(mCalendarView.getCurDay()));
        mCalendarView.setOnCalendarSelectListener(this);
        mCalendarView.setOnYearChangeListener(this);
        // The past-day switch panel shows first because today is selected on start.
        mll_switchView_beforeToday.setVisibility(View.VISIBLE);
        mll_switchView_future.setVisibility(View.INVISIBLE);
        // Runs last, so the calendar shows the saved schemes on top of the views set up above.
        initReadSaveDate();
    }

    /**
     * Restores the fields from saveObject, then merges the three scheme maps into one. putAll
     * overwrites equal keys, so for a day present in several maps the forecast scheme wins, then
     * the low-ten scheme, then the pink mark.
     */
    private void initReadSaveDate() {
        readSavedDate();
        Map<String, Calendar> readAllSaveDate = new HashMap<>();
        readAllSaveDate.putAll(periodDraw.markComeToGoMap);
        readAllSaveDate.putAll(lowTenCanMarkMap);
        readAllSaveDate.putAll(periodDraw.forecastMap);
        mCalendarView.setSchemeDate(readAllSaveDate);
    }

    protected void OnListener() {
        mTextMonthDay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The first tap on a collapsed calendar only expands it. A tap on an expanded one
                // opens the year picker and hides the details until onCalendarSelect shows them
                // again.
                if (!mCalendarLayout.isExpand()) {
                    mCalendarLayout.expand();
                    return;
                }
                mCalendarView.showYearSelectLayout(mCalendarView.getCurYear());
                content.setVisibility(View.GONE);
                mTextLunar.setVisibility(View.GONE);
                mTextYear.setVisibility(View.GONE);
                mTextMonthDay.setText(String.valueOf(mCalendarView.getCurYear()));
            }
        });
        RecordTab.findViewById(R.id.fl_current).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mCalendarView.scrollToCurrent();
            }
        });
        mCalendarView.setOnCalendarLongClickListener(new CalendarView.OnCalendarLongClickListener() {
            @Override
            public void onCalendarLongClickOutOfRange(Calendar calendar) {

            }

            @Override
            public void onCalendarLongClick(Calendar calendar) {
                // Acts only on a day in markComeTogoList and only while no normal start is waiting
                // for its end.
                if (periodDraw.markComeTogoList.contains(calendar) && isCanSelectGoDay != true) {
                    // Compares the selected day, not the pressed day, with the low-ten start. When
                    // they match, the forecast and low-ten candidates are dropped.
                    if (PeriodDrawUtil.getIntervalDay(selectCalendar, LowTenBeginCalendar) == 0) {
                        periodDraw.forecastMap.clear();
                        haveEstimated = false;
                        lowTenCanMarkMap.clear();
                    }
                    boolean hasLaterComeDay = false;
                    // hasLaterComeDay ends up true if any recorded come day lies after the selected
                    // day. When none does, the forecast is cleared so it can be drawn again from
                    // the remaining periods.
                    for (MenstrualStatus menstrualStatus : menstrualStatusList) {
                        if (PeriodDrawUtil.getIntervalDay(selectCalendar, menstrualStatus.getComeDay()) < 0) {
                            hasLaterComeDay = true;
                        }
                    }
                    if (hasLaterComeDay != true) {
                        periodDraw.forecastMap.clear();
                        haveEstimated = false;
                    }
                    // Removes only the first record whose start string matches the pressed day.
                    // Pressing an inner day or an end day removes nothing, but the marks below are
                    // still rebuilt.
                    Iterator<MenstrualStatus> menstrualStatusIterator = menstrualStatusList.iterator();
                    while (menstrualStatusIterator.hasNext()) {
                        MenstrualStatus menstrualStatus = menstrualStatusIterator.next();
                        if (menstrualStatus.getComeDayIdStr().equals(calendar.toString())) {
                            menstrualStatusIterator.remove();
                            break;
                        }
                    }
                    // Pink marks are rebuilt from the remaining records' day lists, so the removed
                    // record's days disappear from the calendar.
                    periodDraw.markComeToGoMap.clear();
                    for (MenstrualStatus menstrualStatus : menstrualStatusList) {
                        for (Calendar day : menstrualStatus.getMenstrualDay()) {
                            periodDraw.markComeToGoMap.put(
                                    PeriodDrawUtil.getSchemeCalendar(day.getYear(), day.getMonth(), day.getDay(), periodDraw.Pink).toString(),
                                    PeriodDrawUtil.getSchemeCalendar(day.getYear(), day.getMonth(), day.getDay(), periodDraw.Pink));
                        }
                    }
                    // Taking the day out of FirstComeDayList stops it from blocking starts within
                    // 15 days and from setting MenstrualDay.
                    PeriodDrawUtil.removeEqualListItem(calendar, periodDraw.FirstComeDayList);
                    switchButton_come.setEnabled(true);
                    switchButton_come.setChecked(false);
                    switchButton_come.setEnabled(false);
                    // Here the low-ten scheme overwrites a forecast scheme on the same key, the
                    // reverse of the order used in initReadSaveDate.
                    Map<String, Calendar> schemeMap = new HashMap<>();
                    schemeMap.putAll(periodDraw.markComeToGoMap);
                    schemeMap.putAll(periodDraw.forecastMap);
                    schemeMap.putAll(lowTenCanMarkMap);
                    mCalendarView.setSchemeDate(schemeMap);
                    mtv_comeTime.setText(" ----/--/--");
                    mtv_comeTime2.setText(" ----/--/--");
                    mtv_goTime.setText(" ----/--/--");
                    updateNeedSaveDate();
                }
            }
        });


        switchButton_come.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
            @SuppressLint("SetTextI18n")
            @Override
            public void onCheckedChanged(SwitchButton view, boolean isChecked) {

                // Acts only when the switch turns on while isComeEffect is set. An intervalDay of
                // 10 chooses between a normal start, which then requires an end day, and a low-ten
                // start.
                if (isComeEffect && isChecked) {
                    if (intervalDay >= 10) {
                        periodDraw.drawMarkComeDay(mCalendarView, selectCalendar);
                        isCanSelectGoDay = true;
                        onePeriodIsDone = false;
                        // Each recorded start 1 to 35 days from the new one sets MenstrualDay to
                        // that distance, and the last match in the list wins. For example, a start
                        // 28 days after a recorded start gives 28.
                        if (intervalDay < 35) {
                            for (Calendar firstComeDay : periodDraw.FirstComeDayList) {
                                if (
                                        Math.abs(PeriodDrawUtil.getIntervalDay(selectCalendar, firstComeDay)) <= 35
                                                && PeriodDrawUtil.getIntervalDay(selectCalendar, firstComeDay) != 0
                                ) {
                                    MenstrualDay = Math.abs(PeriodDrawUtil.getIntervalDay(selectCalendar, firstComeDay));
                                }
                            }
                        }
                        isIntervalLowTen = false;
                    } else {
                        periodDraw.drawMarkComeDay(mCalendarView, selectCalendar);
                        // Adopts PeriodDraw's current candidate collections and then gives
                        // PeriodDraw new empty ones. Later clears of PeriodDraw's lists therefore
                        // leave the low-ten candidates intact.
                        lowTenCanMarkMap = periodDraw.isCanMarkGoMap;
                        lowTenCanMarkList = periodDraw.isCanMarkGoList;
                        onePeriodIsDone = false;
                        isCanSelectGoDay = false;
                        LowTenBeginCalendar = selectCalendar;
                        // On this path the start day is marked pink and added to markComeTogoList
                        // here, so a long press can remove it later.
                        periodDraw.markComeToGoMap.put(
                                PeriodDrawUtil.getSchemeCalendar(selectCalendar.getYear(), selectCalendar.getMonth(), selectCalendar.getDay(), periodDraw.Pink).toString(),
                                PeriodDrawUtil.getSchemeCalendar(selectCalendar.getYear(), selectCalendar.getMonth(), selectCalendar.getDay(), periodDraw.Pink)
                        );
                        periodDraw.markComeTogoList.add(selectCalendar);
                        periodDraw.isCanMarkGoMap = new HashMap<>();
                        periodDraw.isCanMarkGoList = new ArrayList<>();
                        periodDraw.forecastMap.clear();
                        isIntervalLowTen = true;
                    }
                    // On both paths the come switch is locked, and the go switch is left unchecked
                    // and disabled until selectCheck enables it on an allowed day.
                    isComeEffect = false;
                    switchButton_come.setEnabled(false);
                    switchButton_go.setEnabled(true);
                    switchButton_go.setChecked(false);
                    switchButton_go.setEnabled(false);
                    // New record with a start only; selectCheck treats it as open until the go
                    // listener sets its go day.
                    menstrualStatusList.add(new MenstrualStatus(selectCalendar.toString(), selectCalendar, false));
                    mtv_comeTime.setText(PeriodDrawUtil.CalendarToString(selectCalendar, ""));
                    mtv_comeTime2.setText(PeriodDrawUtil.CalendarToString(selectCalendar, ""));
                    updateNeedSaveDate();
                }
            }
        });

        switchButton_go.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(SwitchButton view, boolean isChecked) {
                if (isGoEffect && isChecked) {
                    // intervalDay is recomputed from the first candidate end day plus one, so the
                    // forecast choice below follows the candidates, not the chosen end. For
                    // example, an interval of 12 to the first candidate gives 13.
                    if (periodDraw.isCanMarkGoList.isEmpty() != true) {
                        intervalDay = PeriodDrawUtil.getIntervalDay(currentCalendar, periodDraw.isCanMarkGoList.get(0)) + 1;
                    }
                    periodDraw.drawMarkGoDay(mCalendarView, selectCalendar, lowTenCanMarkMap, lowTenCanMarkList);
                    periodDraw.isCanMarkGoList.clear();
                    periodDraw.isCanMarkGoMap.clear();
                    switchButton_come.setEnabled(true);
                    switchButton_come.setChecked(false);
                    switchButton_come.setEnabled(false);
                    switchButton_go.setEnabled(false);
                    isCanSelectGoDay = false;
                    onePeriodIsDone = true;
                    // For values from 10 to 34, a forecast is drawn once, and only if no recorded
                    // start lies after the end day. At 35 or more, no forecast is drawn.
                    if (intervalDay < 35 && intervalDay >= 10 && haveEstimated != true) {
                        boolean hasLaterComeDay = false;
                        for (MenstrualStatus menstrualStatus : menstrualStatusList) {
                            if (PeriodDrawUtil.getIntervalDay(selectCalendar, menstrualStatus.getComeDay()) < 0) {
                                hasLaterComeDay = true;
                            }
                        }
                        if (hasLaterComeDay != true) {
                            periodDraw.drawEstimatedMenstrualDay(mCalendarView, foreCastMonth, selectCalendar, MenstrualDay, lowTenCanMarkMap, lowTenCanMarkList);
                            haveEstimated = true;
                        }
                    }
                    // Below 10, the low-ten candidates are dropped and a forecast is drawn
                    // whatever haveEstimated holds.
                    if (intervalDay < 10) {
                        lowTenCanMarkList.clear();
                        lowTenCanMarkMap.clear();
                        periodDraw.drawEstimatedMenstrualDay(mCalendarView, foreCastMonth, selectCalendar, MenstrualDay, lowTenCanMarkMap, lowTenCanMarkList);
                        haveEstimated = true;
                    }
                    // Completes the record whose start matches PeriodDraw.firstComeDay. The day
                    // list is copied into a new list because oneMarkComeTogoList is cleared right
                    // after.
                    for (MenstrualStatus menstrualStatus : menstrualStatusList) {
                        if (menstrualStatus.getComeDayIdStr().equals(periodDraw.firstComeDay.toString())) {
                            menstrualStatus.setGoDay(selectCalendar);
                            menstrualStatus.setIsSetGoDay(true);
                            List<Calendar> calendarList = new ArrayList<>();
                            calendarList.addAll(periodDraw.oneMarkComeTogoList);
                            menstrualStatus.setMenstrualDay(calendarList);
                        }
                    }
                    periodDraw.oneMarkComeTogoList.clear();
                    mtv_goTime.setText(PeriodDrawUtil.CalendarToString(selectCalendar, ""));
                    updateNeedSaveDate();
                }


            }
        });

        mCalendarView.setOnMonthChangeListener(new CalendarView.OnMonthChangeListener() {
            @Override
            public void onMonthChange(int year, int month) {
                // Moves the selection to day 1 of whichever month is scrolled to, which also runs
                // onCalendarSelect for that day. A day already selected in that month, such as
                // today or a tapped day, stays selected.
                Calendar selected = mCalendarView.getSelectedCalendar();
                // A month scrolled to without a selected day in it moves the selection to day 1,
                // so the header and switches always describe a visible day.
                if (selected.getYear() != year || selected.getMonth() != month) {
                    mCalendarView.scrollToCalendar(year, month, 1);
                }
            }
        });

    }

    /**
     * Points saveObject at the current collections and copies the flags and MenstrualDay. It has
     * to run after any reassignment, as in the low-ten start, or saveObject would keep the
     * replaced collection.
     */
    public void updateNeedSaveDate() {
        saveObject.forecastMap = periodDraw.forecastMap;
        saveObject.lowTenCanMarkMap = lowTenCanMarkMap;
        saveObject.markComeToGoMap = periodDraw.markComeToGoMap;
        saveObject.menstrualStatusList = menstrualStatusList;
        saveObject.isIntervalLowTen = isIntervalLowTen;
        saveObject.onePeriodIsDone = onePeriodIsDone;
        saveObject.markComeTogoList = periodDraw.markComeTogoList;
        saveObject.lowTenCanMarkList = lowTenCanMarkList;
        saveObject.LowTenBeginCalendar = LowTenBeginCalendar;
        saveObject.firstComeDay = periodDraw.firstComeDay;
        saveObject.haveEstimated = haveEstimated;
        saveObject.menstrualDay = MenstrualDay;
    }

    @Override
    public void onCalendarOutOfRange(Calendar calendar) {

    }


    @SuppressLint("SetTextI18n")
    @Override
    public void onCalendarSelect(Calendar calendar, boolean isClick) {
        // Makes the details visible again after the year picker hid them, then refreshes today and
        // the interval so the listeners and selectCheck see current values.
        mTextLunar.setVisibility(View.VISIBLE);
        mTextYear.setVisibility(View.VISIBLE);
        content.setVisibility(View.VISIBLE);
        mTextMonthDay.setText(calendar.getMonth() + "月" + calendar.getDay() + "日");
        mTextYear.setText(String.valueOf(calendar.getYear()));
        mTextLunar.setText(calendar.getLunar());
        selectYear = calendar.getYear();
        selectMonth = calendar.getMonth();
        selectDay = calendar.getDay();
        currentYear = mCalendarView.getCurYear();
        currentMonth = mCalendarView.getCurMonth();
        currentDay = mCalendarView.getCurDay();
        // Keeps the calendar library's own object, not a copy; LowTenBeginCalendar may later refer
        // to the same object.
        selectCalendar = calendar;
        currentCalendar.setYear(currentYear);
        currentCalendar.setMonth(currentMonth);
        currentCalendar.setDay(currentDay);
        intervalDay = PeriodDrawUtil.getIntervalDay(currentCalendar, selectCalendar);
        selectCheck(selectCalendar);
    }

    @SuppressLint("SetTextI18n")
    public void selectCheck(Calendar calendar) {
        /*如果必须选择离开来的时间*/
        if (isCanSelectGoDay) {
            switchButton_come.setEnabled(true);
            switchButton_come.setChecked(false);
            switchButton_come.setEnabled(false);
            // A day that is not a candidate end day makes the calendar jump to the first
            // candidate. While an end is owed, the selection cannot settle elsewhere.
            if (periodDraw.isCanMarkGoMap.get(calendar.toString()) == null) {
                mCalendarView.scrollToCalendar(
                    periodDraw.isCanMarkGoList.get(0).getYear(),
                    periodDraw.isCanMarkGoList.get(0).getMonth(),
                    periodDraw.isCanMarkGoList.get(0).getDay());
                
            }
            switchButton_go.setEnabled(true);
        }
        /*控制滑动块的风格*/
        if (intervalDay < 0) {
            mll_switchView_beforeToday.setVisibility(View.INVISIBLE);
            mll_switchView_future.setVisibility(View.VISIBLE);
        } else {
            mll_switchView_beforeToday.setVisibility(View.VISIBLE);
            mll_switchView_future.setVisibility(View.INVISIBLE);
        }
        /*判别低于10天的开始*/
        if (LowTenBeginCalendar.toString().equals("00000") != true) {
            // Once a low-ten start exists, selecting it or any day with a positive differ from it
            // sets isIntervalLowTen; nothing in this method clears the flag.
            if (LowTenBeginCalendar.toString().equals(calendar.toString()) || calendar.differ(LowTenBeginCalendar) > 0) {
                isIntervalLowTen = true;
            }
        }
        // noMark stays true when the day is no part of a completed record and is not an open
        // record's start. isAfterLowTen tells selectNotInMarkDay to leave the go switch as set in
        // the scan.
        boolean noMark = true;
        boolean isAfterLowTen = false;
        /*判断所选日期在集合中*/
        for (MenstrualStatus menstrualStatus : menstrualStatusList) {
            if (menstrualStatus.getGoDay() != null) {
                /*判断当前日期为来的时间*/
                if (menstrualStatus.getComeDayIdStr().equals(calendar.toString())) {
                    switchButton_go.setEnabled(true);
                    switchButton_go.setChecked(false);
                    switchButton_go.setEnabled(false);
                    // isComeEffect is cleared before the check, so the come listener does not
                    // record this start a second time.
                    if (switchButton_come.isChecked() != true) {
                        switchButton_come.setEnabled(true);
                        isComeEffect = false;
                        switchButton_come.setChecked(true);
                        switchButton_come.setEnabled(false);
                    }
                    noMark = false;
                }
                /*当前选择的为去的时间*/
                if (menstrualStatus.getGoDay().toString().equals(calendar.toString())) {
                    switchButton_come.setEnabled(true);
                    switchButton_come.setChecked(false);
                    switchButton_come.setEnabled(false);
                    // The same guard through isGoEffect keeps the go listener from completing the
                    // record again.
                    if (switchButton_go.isChecked() != true) {
                        switchButton_go.setEnabled(true);
                        isGoEffect = false;
                        switchButton_go.setChecked(true);
                        switchButton_go.setEnabled(false);
                    }
                    noMark = false;
                }
                /*判别当前日期是否在月经期里*/
                for (Calendar calendar1 : menstrualStatus.getMenstrualDay()) {
                    // An inner day of a finished period, neither its start nor its end, shows both
                    // switches off.
                    if (calendar1.toString().equals(calendar.toString())) {
                        if (calendar1.toString().equals(menstrualStatus.getComeDayIdStr()) != true
                                && calendar1.toString().equals(menstrualStatus.getGoDay().toString()) != true) {
                            if (switchButton_come.isChecked()) {
                                switchButton_come.setEnabled(true);
                                switchButton_come.setChecked(false);
                                switchButton_come.setEnabled(false);
                            } else if (switchButton_go.isChecked()) {
                                switchButton_go.setEnabled(true);
                                switchButton_go.setChecked(false);
                                switchButton_go.setEnabled(false);
                            }
                            noMark = false;
                        }
                    }
                }
                /*所选日期属于该经期则显示其来去时间*/
                if (noMark != true) {
                    mtv_comeTime.setText(PeriodDrawUtil.CalendarToString(menstrualStatus.getComeDay(), ""));
                    mtv_comeTime2.setText(PeriodDrawUtil.CalendarToString(menstrualStatus.getComeDay(), ""));
                    mtv_goTime.setText(PeriodDrawUtil.CalendarToString(menstrualStatus.getGoDay(), ""));
                    break;
                }
            } else {
                // Open records are reflected only while the low-ten state is on; otherwise the
                // scan passes over them.
                if (isIntervalLowTen) {
                    if (menstrualStatus.getComeDayIdStr().equals(calendar.toString())) {
                        switchButton_go.setEnabled(true);
                        switchButton_go.setChecked(false);
                        switchButton_go.setEnabled(false);
                        if (switchButton_come.isChecked() != true) {
                            switchButton_come.setEnabled(true);
                            isComeEffect = false;
                            switchButton_come.setChecked(true);
                            switchButton_come.setEnabled(false);
                        }
                        mtv_comeTime.setText(PeriodDrawUtil.CalendarToString(menstrualStatus.getComeDay(), ""));
                        mtv_comeTime2.setText(PeriodDrawUtil.CalendarToString(menstrualStatus.getComeDay(), ""));
                        mtv_goTime.setText(" ----/--/--");
                        noMark = false;
                    }
                    // For an open low-ten period, one of its candidate end days may be chosen as its
                    // end, so the go switch is enabled there, or while a normal start awaits its end.
                    if (calendar.differ(LowTenBeginCalendar) > 0) {
                        switchButton_go.setEnabled(isCanSelectGoDay || lowTenCanMarkMap.containsKey(calendar.toString()));
                        mtv_comeTime.setText(PeriodDrawUtil.CalendarToString(menstrualStatus.getComeDay(), ""));
                        mtv_comeTime2.setText(PeriodDrawUtil.CalendarToString(menstrualStatus.getComeDay(), ""));
                        mtv_goTime.setText(" ----/--/--");
                        isAfterLowTen = true;
                    }
                    // Cleared for every open record in low-ten state, so the come switch records
                    // nothing until firstDayIntervalLow15 sets it again.
                    isComeEffect = false;
                }
            }
        }
        selectNotInMarkDay(calendar, noMark, isAfterLowTen);
    }

    void selectNotInMarkDay(Calendar calendar, Boolean noMark, Boolean isAfterLowTen) {
        // Runs only for unmarked days, and only after a period has ended or during low-ten state;
        // before any record exists the switches keep their current state.
        if (noMark && (onePeriodIsDone || isIntervalLowTen)) {
            switchButton_come.setEnabled(true);
            switchButton_come.setChecked(false);
            switchButton_come.setEnabled(false);
            // Skipped after a low-ten start, since resetting here would disable the go switch that
            // selectCheck has just enabled for a candidate day.
            if (isAfterLowTen != true) {
                switchButton_go.setEnabled(true);
                switchButton_go.setChecked(false);
                switchButton_go.setEnabled(false);
            }
            mtv_comeTime.setText(" ----/--/--");
            mtv_comeTime2.setText(" ----/--/--");
            mtv_goTime.setText(" ----/--/--");
            firstDayIntervalLow15();
        }
    }


    /**
     * Leaves the come switch disabled when the selected day lies within 14 days of any recorded
     * start, in either direction. For example, after a start on the 1st, days up to the 15th stay
     * blocked and the 16th is allowed. It then sets both listener guards again.
     */
    void firstDayIntervalLow15() {
        boolean canEnableComeTime = true;
        if (periodDraw.FirstComeDayList.isEmpty()) {
            switchButton_come.setEnabled(true);
        } else {
            for (Calendar calendar : periodDraw.FirstComeDayList) {
                if (Math.abs(PeriodDrawUtil.getIntervalDay(selectCalendar, calendar)) < 15) {
                    canEnableComeTime = false;
                }
            }
        }
        if (canEnableComeTime) {
            switchButton_come.setEnabled(true);
        }
        isComeEffect = true;
        isGoEffect = true;
    }


    @Override
    public void onClick(View v) {
    }


    @Override
    public void onYearChange(int year) {
        // The header shows the year while years are browsed; onCalendarSelect writes the month and
        // day back.
        mTextMonthDay.setText(String.valueOf(year));
    }


    /**
     * Takes over saveObject's objects directly, so afterwards the fragment and saveObject share
     * the same collections and calendars.
     */
    private void readSavedDate() {
        periodDraw.markComeToGoMap = saveObject.markComeToGoMap;
        lowTenCanMarkMap = saveObject.lowTenCanMarkMap;
        periodDraw.forecastMap = saveObject.forecastMap;
        menstrualStatusList = saveObject.menstrualStatusList;
        onePeriodIsDone = saveObject.onePeriodIsDone;
        isIntervalLowTen = saveObject.isIntervalLowTen;
        periodDraw.markComeTogoList = saveObject.markComeTogoList;
        lowTenCanMarkList = saveObject.lowTenCanMarkList;
        LowTenBeginCalendar = saveObject.LowTenBeginCalendar;
        periodDraw.firstComeDay = saveObject.firstComeDay;
        haveEstimated = saveObject.haveEstimated;
        MenstrualDay = saveObject.menstrualDay;
    }
}
