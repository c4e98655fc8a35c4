/*
 * Builds the date-to-scheme maps that a CalendarView draws for recorded periods and forecasts.
 * drawMarkComeDay records a start day in Pink and offers the next nine days in lightPink as
 * candidate end days. drawMarkGoDay confirms the candidates up to the clicked day and stores the
 * duration. drawEstimatedMenstrualDay fills forecastMap with repeating cycles counted from a base
 * day. The instance maps and lists are shared across calls, so forecasts stored by
 * drawEstimatedMenstrualDay are redrawn by later drawMarkGoDay calls, and each method ends by
 * passing its merged map to setSchemeDate.
 */
package com.lanvotor.recordmenstuation.Fragment;

import android.graphics.Color;

import com.haibin.calendarview.Calendar;
import com.haibin.calendarview.CalendarView;
import com.lanvotor.recordmenstuation.util.PeriodDrawUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PeriodDraw {
    /**
     * Keyed by Calendar.toString(). Holds days confirmed as period days, drawn Pink, and grows
     * across calls.
     */
    Map<String, Calendar> markComeToGoMap = new HashMap<>();
    /**
     * Candidate end days offered after a start day, drawn lightPink. The list keeps them in date
     * order so drawMarkGoDay can walk them by index.
     */
    Map<String, Calendar> isCanMarkGoMap = new HashMap<>();
    List<Calendar> isCanMarkGoList = new ArrayList<>();
    List<Calendar> markComeTogoList = new ArrayList<>();
    List<Calendar> oneMarkComeTogoList = new ArrayList<>();
    List<Calendar> FirstComeDayList = new ArrayList<>();//以被记录的第一次来经期的日期
    /**
     * Forecast days from drawEstimatedMenstrualDay, kept so that drawMarkGoDay can redraw them
     * after an end day is chosen.
     */
    Map<String, Calendar> forecastMap = new HashMap<>();

    Calendar firstComeDay = new Calendar();
    int durationDay = 0;//经期时长

    final int Green = Color.parseColor("#D850D367");
    final int Red = Color.parseColor("#D8990033");
    final int Pink = Color.parseColor("#FF3399");
    final int lightPink = Color.parseColor("#FF99CC");

    /**
     * Offset 0 stores the clicked day as a confirmed Pink start, and offsets 1 to 9 become
     * lightPink candidates. The view gets the candidates plus all confirmed days, with the
     * confirmed entries merged last.
     */
    public void drawMarkComeDay(CalendarView calendarView, Calendar calendar) {
        Map<String, Calendar> oneMarkComeTogoMap = new HashMap<>();
        for (int i = 0; i < 10; i++) {
            if (i == 0) {
                java.util.Calendar c = java.util.Calendar.getInstance();
                // java.util.Calendar months are zero-based while the library's getMonth is
                // one-based, hence the minus one here and the plus one at the getSchemeCalendar
                // call.
                c.set(calendar.getYear(), calendar.getMonth() - 1, calendar.getDay());
                //日期向后推
                c.add(java.util.Calendar.DATE, i);
                markComeToGoMap.putAll(PeriodDrawUtil.utilCalendarPutNeedDrawMap(markComeToGoMap, c, Pink));
                oneMarkComeTogoMap.putAll(PeriodDrawUtil.utilCalendarPutNeedDrawMap(markComeToGoMap, c, Pink));
                markComeTogoList.add(calendar);
                FirstComeDayList.add(calendar);
                oneMarkComeTogoList.add(calendar);
                firstComeDay = calendar;
            } else {
                java.util.Calendar cs = java.util.Calendar.getInstance();
                cs.set(calendar.getYear(), calendar.getMonth() - 1, calendar.getDay());
                //日期向后推
                cs.add(java.util.Calendar.DATE, i);
                isCanMarkGoMap.putAll(PeriodDrawUtil.utilCalendarPutNeedDrawMap(isCanMarkGoMap, cs, lightPink));
                isCanMarkGoList.add(PeriodDrawUtil.getSchemeCalendar(cs.get(java.util.Calendar.YEAR),
                        cs.get(java.util.Calendar.MONTH) + 1,
                        cs.get(java.util.Calendar.DAY_OF_MONTH), lightPink));
                oneMarkComeTogoMap.putAll(PeriodDrawUtil.utilCalendarPutNeedDrawMap(oneMarkComeTogoMap, cs, lightPink));
            }
        }
        oneMarkComeTogoMap.putAll(markComeToGoMap);
        calendarView.setSchemeDate(oneMarkComeTogoMap);
    }


    //点击的日期标记为经期结束日，将此前可标记的日期标记为经期，并重新画日历
    public Map drawMarkGoDay(CalendarView calendarView, Calendar calendar, Map<String, Calendar> isCanMarkGoMap, List<Calendar> isCanMarkGoList) {
        Map<String, Calendar> oneMarkComeToGoMap = new HashMap<>();
        //可标记日期为空时，使用传入的可标记日期信息
        if (this.isCanMarkGoList.isEmpty()) {
            this.isCanMarkGoList.addAll(isCanMarkGoList);
            this.isCanMarkGoMap.putAll(isCanMarkGoMap);
        }
        // Walks the candidates from index 0, confirming each as Pink until one matches the clicked
        // day by toString. The clicked day must be among the candidates for the loop to stop.
        int i = 0;
        do {
            markComeToGoMap.put(this.isCanMarkGoList.get(i).toString(), PeriodDrawUtil.getSchemeCalendar(this.isCanMarkGoList.get(i).getYear(), this.isCanMarkGoList.get(i).getMonth(), this.isCanMarkGoList.get(i).getDay(), Pink));
            markComeTogoList.add(this.isCanMarkGoList.get(i));
            oneMarkComeTogoList.add(this.isCanMarkGoList.get(i));
            if (calendar.toString().equals(this.isCanMarkGoList.get(i).toString())) {
                // Later putAll calls overwrite earlier ones for the same key, so confirmed days
                // replace candidate colours and forecasts replace both.
                oneMarkComeToGoMap.putAll(isCanMarkGoMap);
                oneMarkComeToGoMap.putAll(markComeToGoMap);
                oneMarkComeToGoMap.putAll(forecastMap);
                calendarView.setSchemeDate(oneMarkComeToGoMap);
                //包括来经期当天
                durationDay = i+2;
                break;
            }
            i++;
        } while (true);

        return oneMarkComeToGoMap;
    }

    //以平均周期为一循环，预测之后每个周期的易孕期、排卵日、预计经期
    public Map drawEstimatedMenstrualDay(CalendarView calendarView, int predictCircleDay, Calendar markComeTogoDay, int AverageCycles, Map<String, Calendar> isCanMarkGoMap, List<Calendar> isCanMarkGoList) {
        Map<String, Calendar> oneMenstrualGoMap = new HashMap<>();
        //根据已有的可标记日期决定是否提供预测
        if (!isCanMarkGoMap.isEmpty() && isCanMarkGoList.get(0).differ(markComeTogoDay) > 0) {
            predictCircleDay = 0;
        }

        int MenstrualTime = 7;//经期时长
        int preovulatorTime = 6;//排卵日时长
        // For AverageCycles = 28 this is 28-7-6-1-5 = 9. The part above 4 (here 5) becomes
        // afterfertileTime and the remaining 4 becomes beforefertileTime. Below 19 it turns
        // negative, and beforefertileTime turns negative with it.
        int fertileTime = AverageCycles - MenstrualTime - preovulatorTime - 1 - 5;//易孕期时长
        int afterfertileTime = 0;//排卵日后易孕期时长
        int beforefertileTime = 0;//排卵日前易孕期时长
        if (fertileTime > 4) {
            afterfertileTime = fertileTime - 4;
        }
        beforefertileTime = fertileTime - afterfertileTime;

        int total = 0;
        /**
         * 每个周期标记（易孕期、排卵日、预计经期（周期天数参考用户输入的平均周期））的日期
         */
        for (int i = 0; i < predictCircleDay; i++) {
            oneMenstrualGoMap.putAll(PeriodDrawUtil.drawEstimatedDay(total+1,afterfertileTime,markComeTogoDay,Green));
            forecastMap.putAll(PeriodDrawUtil.drawEstimatedDay(total+1,afterfertileTime,markComeTogoDay,Green));
            //排卵日
            int ovulationDay = total+afterfertileTime+beforefertileTime+1;
            oneMenstrualGoMap.putAll(PeriodDrawUtil.drawEstimatedDay(ovulationDay,1,markComeTogoDay,Red));
            forecastMap.putAll(PeriodDrawUtil.drawEstimatedDay(ovulationDay,1,markComeTogoDay,Red));
            int afterOvulationDay = ovulationDay+preovulatorTime+1;
            oneMenstrualGoMap.putAll(PeriodDrawUtil.drawEstimatedDay(afterOvulationDay,7,markComeTogoDay,Green));
            forecastMap.putAll(PeriodDrawUtil.drawEstimatedDay(afterOvulationDay,7,markComeTogoDay,Green));
            //预计经期
            oneMenstrualGoMap.putAll(PeriodDrawUtil.drawEstimatedDay(afterOvulationDay+7,5,markComeTogoDay,lightPink));
            forecastMap.putAll(PeriodDrawUtil.drawEstimatedDay(afterOvulationDay+7,5,markComeTogoDay,lightPink));
            total += AverageCycles;
        }
        //重复画点击画的日期
        oneMenstrualGoMap.putAll(markComeToGoMap);
        oneMenstrualGoMap.putAll(isCanMarkGoMap);
        calendarView.setSchemeDate(oneMenstrualGoMap);
        return oneMenstrualGoMap;
    }
}
