/*
 * Static helpers in two groups. The first does day arithmetic and marking with the calendar
 * library's Calendar, whose months run from 1 and are converted to and from java.util.Calendar,
 * whose months run from 0. The second serializes SaveObject and User to files in a
 * recordmenstuation folder on external storage. Marked days are keyed and matched by the
 * Calendar's toString. Reads return null instead of throwing, so callers must handle null.
 */
package com.lanvotor.recordmenstuation.util;

import android.os.Environment;

import com.haibin.calendarview.Calendar;
import com.lanvotor.recordmenstuation.model.SaveObject;
import com.lanvotor.recordmenstuation.model.User;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Day arithmetic and scheme days for PeriodDraw, and the records and the user kept on storage.
 */
public class PeriodDrawUtil {
    private static final String SAVE_OBJECT_FILE = "saveObject";
    private static final String USER_FILE = "user";

    //a 减去 b 的天数
    public static int getIntervalDay(Calendar a, Calendar b) {
        return a.differ(b);
    }

    public static Calendar getSchemeCalendar(int year, int month, int day, int color) {
        Calendar calendar = new Calendar();
        calendar.setYear(year);
        calendar.setMonth(month);
        calendar.setDay(day);
        calendar.setSchemeColor(color);
        return calendar;
    }

    /**
     * Adds 1 to java.util.Calendar's 0-based month, so MONTH 2 becomes month 3. Putting a day
     * under its toString key replaces any earlier mark of that day, so the last color written
     * wins. The map passed in is changed and also returned.
     */
    public static Map<String, Calendar> utilCalendarPutNeedDrawMap(Map<String, Calendar> map, java.util.Calendar c, int color) {
        Calendar calendar = getSchemeCalendar(c.get(java.util.Calendar.YEAR), c.get(java.util.Calendar.MONTH) + 1,
                c.get(java.util.Calendar.DAY_OF_MONTH), color);
        map.put(calendar.toString(), calendar);
        return map;
    }

    //从 calendar 后第 start 天起，标记 count 天
    public static Map<String, Calendar> drawEstimatedDay(int start, int count, Calendar calendar, int color) {
        Map<String, Calendar> map = new HashMap<>();
        for (int i = 0; i < count; i++) {
            // Each day starts from a fresh instance set to the base date and adds start + i days,
            // so month and year ends roll over. A base of 30 January with start 2 and count 3
            // marks 1, 2 and 3 February. A count of 0 gives an empty map.
            java.util.Calendar c = java.util.Calendar.getInstance();
            c.set(calendar.getYear(), calendar.getMonth() - 1, calendar.getDay());
            c.add(java.util.Calendar.DATE, start + i);
            utilCalendarPutNeedDrawMap(map, c, color);
        }
        return map;
    }

    public static void removeEqualListItem(Calendar calendar, List<Calendar> list) {
        Iterator<Calendar> iterator = list.iterator();
        while (iterator.hasNext()) {
            // Matching by toString removes every element whose string equals the given day's,
            // whatever the object identity. The iterator's own remove avoids a
            // ConcurrentModificationException.
            if (iterator.next().toString().equals(calendar.toString())) {
                iterator.remove();
            }
        }
    }

    //格式 " yyyy/MM/dd"，与 " ----/--/--" 对齐
    public static String CalendarToString(Calendar calendar, String text) {
        // Zero-padding keeps the part before text at eleven characters for years up to four
        // digits.
        return String.format(" %04d/%02d/%02d", calendar.getYear(), calendar.getMonth(), calendar.getDay()) + text;
    }

    public static void writeObjectToFile(SaveObject saveObject) {
        write(SAVE_OBJECT_FILE, saveObject);
    }

    public static void writeUserObjectToFile(User user) {
        write(USER_FILE, user);
    }

    public static SaveObject readObjectFromFile() {
        return (SaveObject) read(SAVE_OBJECT_FILE);
    }

    public static User readUserObjectFromFile() {
        return (User) read(USER_FILE);
    }

    //应用在外部存储上的文件夹中的文件
    static File file(String name) {
        // mkdirs runs on every access and does nothing when the folder already exists.
        // UpdateUtils.getSaveFilePath shares this folder, which is why the method is
        // package-private.
        File dir = new File(Environment.getExternalStorageDirectory(), "recordmenstuation");
        dir.mkdirs();
        return new File(dir, name);
    }

    private static void write(String name, Object object) {
        // Each write replaces the whole file. Exceptions are printed and not rethrown, so the
        // caller gets no signal of failure.
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file(name)))) {
            out.writeObject(object);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //没有保存过或读取失败时返回 null
    private static Object read(String name) {
        File file = file(name);
        // A missing file returns early without an exception. A corrupt file, or one whose stored
        // class no longer matches, ends in the catch and also gives null.
        if (!file.exists()) {
            return null;
        }
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
            return in.readObject();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
