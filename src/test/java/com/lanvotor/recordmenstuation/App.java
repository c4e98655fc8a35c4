/*
 * Drives the app under Robolectric as a user would. start sets up the splash activity, then builds
 * the main activity from the intent that the splash started. The other helpers reach calendar
 * cells by a day offset from today, tap them, read their background colors and texts, and flip
 * switches. Most user actions end with idle, which runs the main looper for a simulated second so
 * posted work and animations settle before the next check. server and stored share the static data
 * file: server writes the settings into it and starts the server with it, and stored reads it
 * back, so stored needs an earlier server call.
 */
package com.lanvotor.recordmenstuation;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.haibin.calendarview.Calendar;
import com.haibin.calendarview.CalendarView;
import com.lanvotor.recordmenstuation.activity.MainActivity;
import com.lanvotor.recordmenstuation.activity.WaitActivity;
import com.lanvotor.recordmenstuation.model.User;
import com.lanvotor.recordmenstuation.util.PeriodDrawUtil;
import com.suke.widget.SwitchButton;
import com.sun.net.httpserver.HttpServer;

import org.robolectric.Robolectric;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.Permission;
import java.time.Duration;
import java.util.Properties;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Starts the app as its launcher does, and acts as its user. */
final class App {
    /**
     * Properties file given to the server by server and reread by stored; it is null until server
     * has run.
     */
    static File data;

    static MainActivity start() {
        WaitActivity wait = Robolectric.buildActivity(WaitActivity.class).setup().get();
        // The main activity gets the very intent the splash activity started during its setup,
        // extras included.
        return Robolectric.buildActivity(MainActivity.class, shadowOf(wait).getNextStartedActivity()).setup().get();
    }

    static <T extends Activity> T next(Activity from, Class<T> type) {
        return Robolectric.buildActivity(type, shadowOf(from).getNextStartedActivity()).setup().get();
    }

    /** The day offset days from today. */
    static Calendar day(int offset) {
        // getInstance gives the current moment, and adding to DATE rolls month and year over, so
        // an offset of -40 in early March lands in January.
        java.util.Calendar c = java.util.Calendar.getInstance();
        c.add(java.util.Calendar.DATE, offset);
        // java.util.Calendar months run from 0 and the scheme calendar's from 1, hence the +1.
        return PeriodDrawUtil.getSchemeCalendar(c.get(java.util.Calendar.YEAR), c.get(java.util.Calendar.MONTH) + 1,
                c.get(java.util.Calendar.DAY_OF_MONTH), 0);
    }

    /** The cell of that day, reached through the year picker when another month shows. */
    static View cell(Activity a, int offset) {
        Calendar day = day(offset);
        CalendarView calendarView = a.findViewById(R.id.calendarView);
        // Cells carry the day's toString as their tag. No such tag means the shown month lacks the
        // day, so the header tap opens the year picker, each year_next or year_prev click moves
        // one year, and the month_ tag picks the month.
        if (calendarView.findViewWithTag(day.toString()) == null) {
            a.findViewById(R.id.tv_month_day).performClick();
            // At most one of these two loops runs, stepping from the current year toward the
            // target year.
            for (int y = calendarView.getCurYear(); y < day.getYear(); y++) {
                calendarView.findViewWithTag("year_next").performClick();
            }
            for (int y = calendarView.getCurYear(); y > day.getYear(); y--) {
                calendarView.findViewWithTag("year_prev").performClick();
            }
            calendarView.findViewWithTag("month_" + day.getMonth()).performClick();
            // The month change is posted, so the looper must run before the new month's cells can
            // be found.
            idle();
        }
        return calendarView.findViewWithTag(day.toString());
    }

    static void tap(Activity a, int offset) {
        cell(a, offset).performClick();
        idle();
    }

    static int color(Activity a, int offset) {
        View cell = cell(a, offset);
        // A cell without a background reads as 0, the value tests expect for undrawn days; any
        // other background must be a ColorDrawable, or the cast throws.
        return cell.getBackground() == null ? 0 : ((ColorDrawable) cell.getBackground()).getColor();
    }

    static SwitchButton switchButton(Activity a, int id) {
        return a.findViewById(id);
    }

    /** The user's tap on a switch, and its animation. */
    static void toggle(Activity a, int id) {
        switchButton(a, id).toggle();
        idle();
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static void idle() {
        // idleFor advances the paused main looper's clock by one second and runs everything due by
        // then, such as switch animations and delayed posts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** Waits, running the main looper, until the app's background work makes it true. */
    static void await(BooleanSupplier condition) {
        // Background threads run in real time, so the condition is polled against a ten-second
        // wall-clock limit, idling the looper and sleeping 20 ms between checks.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The app's server stand-in on loopback, with these settings and accounts. */
    static HttpServer server(String properties) throws Exception {
        // The path stays in data so that stored can read what the server later writes to it.
        data = File.createTempFile("server", ".properties");
        try (FileWriter writer = new FileWriter(data)) {
            writer.write(properties);
        }
        // The class is loaded by name through reflection and its static start(int, File) is
        // called. Port 0 lets the system pick a free port, which is read back from the returned
        // server's address.
        HttpServer server = (HttpServer) Class.forName("AppServer").getMethod("start", int.class, File.class).invoke(null, 0, data);
        // Points the app's requests at the chosen loopback port; the property stays set until the
        // next server call replaces it.
        System.setProperty("recordmenstuation.server", "http://127.0.0.1:" + server.getAddress().getPort());
        return server;
    }

    /** A value the server keeps in its data file. */
    static String stored(String key) {
        Properties properties = new Properties();
        // The file is read afresh on each call, so the result reflects the server's latest write;
        // an I/O failure becomes a test failure.
        try (Reader reader = Files.newBufferedReader(data.toPath(), StandardCharsets.UTF_8)) {
            properties.load(reader);
        } catch (IOException e) {
            throw new AssertionError(e);
        }
        return properties.getProperty(key);
    }

    /** A user logged in before the app starts, as LoginActivity leaves it. */
    static void loggedIn(String name, String password) {
        User user = new User();
        user.setName(name);
        user.setPassword(password);
        // Saved where the app looks for a user at start, so only the next start sees a logged-in
        // user.
        PeriodDrawUtil.writeUserObjectToFile(user);
    }

    /** Taps a row of the "more" tab. */
    static void item(Activity a, int position) {
        RecyclerView list = a.findViewById(R.id.rv);
        // A RecyclerView binds rows only after measure and layout. This exact 480 by 800 pass lays
        // the rows out, so findViewHolderForAdapterPosition can return the row's holder.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        idle();
    }

    /** Runs an action that ends the app, stopping its System.exit. */
    static void exits(Runnable action) {
        SecurityManager before = System.getSecurityManager();
        // Every permission check passes; only checkExit throws, which turns System.exit into a
        // SecurityException that carries the status.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission permission) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            action.run();
            // Reached only when the action returns normally. fail throws an AssertionError, which
            // the catch below does not take.
            fail("the app did not exit");
        } catch (SecurityException e) {
            // A SecurityException from any other cause lacks the exit prefix and so fails here.
            assertTrue(e.getMessage().startsWith("exit"));
        } finally {
            // Restored on every path, so later tests run without the exit block.
            System.setSecurityManager(before);
        }
    }
}
