package com.lanvotor.recordmenstuation.model;

import com.haibin.calendarview.Calendar;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Everything RecordFragment needs to redraw the calendar at the next start: written to storage
 * by PeriodDrawUtil and pushed to the server as JSON.
 */
public class SaveObject implements Serializable {
    /**
     * The maps are keyed by Calendar.toString(), as utilCalendarPutNeedDrawMap puts them, so each
     * day has one entry.
     */
    public Map<String, Calendar> forecastMap = new HashMap<>();
    public Map<String, Calendar> lowTenCanMarkMap = new HashMap<>();
    public Map<String, Calendar> markComeToGoMap = new HashMap<>();
    /**
     * The fields are written both by Java serialization and as JSON. Renaming one means saved
     * files and server data no longer fill it.
     */
    public List<MenstrualStatus> menstrualStatusList = new ArrayList<>();
    public boolean isIntervalLowTen = false;
    public boolean onePeriodIsDone = false;
    public List<Calendar> markComeTogoList = new ArrayList<>();
    public List<Calendar> lowTenCanMarkList = new ArrayList<>();
    public Calendar LowTenBeginCalendar = new Calendar();
    public Calendar firstComeDay = new Calendar();
    public boolean haveEstimated = false;
    public int menstrualDay = 23;
}
