/*
 * Serializable record of one period, stored in SaveObject.menstrualStatusList. It holds the come
 * day with a string key for it, the go day, a flag telling whether the go day was set, and the
 * list of period days. Neither constructor sets goDay, so it stays null until setGoDay is called,
 * and the flag is what separates an open period from a closed one.
 */
package com.lanvotor.recordmenstuation.model;

import com.haibin.calendarview.Calendar;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * One recorded period: its come day, its go day once set, and the days between.
 */
public class MenstrualStatus implements Serializable {
    private String comeDayIdStr;
    private Calendar comeDay;
    private Calendar goDay;
    private boolean isSetGoDay;
    /**
     * Starts as an empty list, so days can be added to a new record without a null check.
     * setMenstrualDay replaces the list object itself.
     */
    private List<Calendar> menstrualDay = new ArrayList<>();

    public MenstrualStatus() {
    }

    public MenstrualStatus(String comeDayIdStr, Calendar comeDay, boolean isSetGoDay) {
        this.comeDayIdStr = comeDayIdStr;
        this.comeDay = comeDay;
        this.isSetGoDay = isSetGoDay;
    }

    public String getComeDayIdStr() {
        return comeDayIdStr;
    }

    public void setComeDayIdStr(String comeDayIdStr) {
        this.comeDayIdStr = comeDayIdStr;
    }

    public Calendar getComeDay() {
        return comeDay;
    }

    public void setComeDay(Calendar comeDay) {
        this.comeDay = comeDay;
    }

    public Calendar getGoDay() {
        return goDay;
    }

    public void setGoDay(Calendar goDay) {
        this.goDay = goDay;
    }

    public boolean getIsSetGoDay() {
        return isSetGoDay;
    }

    public void setIsSetGoDay(boolean isSetGoDay) {
        this.isSetGoDay = isSetGoDay;
    }

    public List<Calendar> getMenstrualDay() {
        return menstrualDay;
    }

    public void setMenstrualDay(List<Calendar> menstrualDay) {
        this.menstrualDay = menstrualDay;
    }
}
