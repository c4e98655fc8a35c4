// Stand-in for the com.haibin.calendarview library, written for this app.
package com.haibin.calendarview;

import java.io.Serializable;

/** One day as plain data; a bean so fastjson can read and write it. */
public class Calendar implements Serializable {

    private static final long serialVersionUID = 1L;

    private int year;
    private int month; // 1-12
    private int day;
    private int schemeColor;
    private String lunar;

    public Calendar() {
        // Empty day 0/0/0; fastjson needs this constructor.
    }

    public int getYear() { return year; }
    public void setYear(int year) { this.year = year; }
    public int getMonth() { return month; }
    public void setMonth(int month) { this.month = month; }
    public int getDay() { return day; }
    public void setDay(int day) { this.day = day; }
    public int getSchemeColor() { return schemeColor; }
    public void setSchemeColor(int schemeColor) { this.schemeColor = schemeColor; }
    public String getLunar() { return lunar; }
    public void setLunar(String lunar) { this.lunar = lunar; }

    /** Days from other to this day; positive when this day is later. */
    public int differ(Calendar other) {
        return (int) (epochDay(year, month, day) - epochDay(other.year, other.month, other.day));
    }

    // Days since 1970-01-01 by plain arithmetic, so odd values (0/0/0) never throw.
    private static long epochDay(int y, int m, int d) {
        long yy = m <= 2 ? y - 1L : y;
        long era = Math.floorDiv(yy, 400L);
        long yoe = yy - era * 400L;
        long doy = (153L * (m > 2 ? m - 3 : m + 9) + 2) / 5 + d - 1;
        long doe = yoe * 365 + yoe / 4 - yoe / 100 + doy;
        return era * 146097L + doe - 719468L;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof Calendar)) {
            return false;
        }
        Calendar c = (Calendar) o;
        return year == c.year && month == c.month && day == c.day;
    }

    @Override
    public int hashCode() {
        return (year * 13 + month) * 32 + day;
    }

    /** Year, two-digit month, two-digit day, e.g. "20261205". */
    @Override
    public String toString() {
        return year + (month < 10 ? "0" : "") + month + (day < 10 ? "0" : "") + day;
    }
}
