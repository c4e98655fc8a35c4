/*
 * Checks the main screen's back-button exit and the more tab's rows, which App.item reaches by
 * position: 0 cycle setting, 1 tip, 2 reset, 3 update check, 4 feedback, 5 save and exit. Tests
 * that need the network start the loopback server with App.server and a properties text of
 * accounts or update settings, and the After method stops whichever server the field holds last.
 * Results come from the saved files, the server's data file through App.stored, Robolectric's
 * shadow dialogs, toasts and started intents, and the static RecordFragment.saveObject.
 */
package com.lanvotor.recordmenstuation;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.NumberPicker;

import androidx.recyclerview.widget.RecyclerView;

import com.lanvotor.recordmenstuation.Fragment.RecordFragment;
import com.lanvotor.recordmenstuation.activity.LoginActivity;
import com.lanvotor.recordmenstuation.activity.MainActivity;
import com.lanvotor.recordmenstuation.activity.PersonalActivity;
import com.lanvotor.recordmenstuation.activity.WaitActivity;
import com.lanvotor.recordmenstuation.util.PeriodDrawUtil;
import com.lanvotor.recordmenstuation.util.UpdateUtils;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import static com.lanvotor.recordmenstuation.App.color;
import static com.lanvotor.recordmenstuation.App.item;
import static com.lanvotor.recordmenstuation.App.stored;
import static com.lanvotor.recordmenstuation.App.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The main screen's exits and the "more" tab's jobs, from the app's start. */
@RunWith(RobolectricTestRunner.class)
public class MoreJobsTest {
    /**
     * Properties line that creates one account and its password; tests log in with the same pair
     * through App.loggedIn.
     */
    static final String ACCOUNT = "user.amy.password=secret123\n";
    /**
     * The most recently started server, stopped after each test; a test that replaces it stops the
     * old one first.
     */
    HttpServer server;

    @After
    public void stopServer() {
        if (server != null) {
            server.stop(0);
        }
    }

    @Test
    public void backTwiceSavesAndTheNextStartRedrawsTheRecords() throws Exception {
        MainActivity a = App.start();
        CalendarJobsTest.period(a, -20, -16);
        Thread.sleep(1000);
        // The first back press only shows a toast and keeps the activity alive.
        a.onBackPressed();
        assertEquals("再按一下退出", ShadowToast.getTextOfLatestToast());
        assertFalse(a.isFinishing());
        MainActivity exiting = a;
        // The second press reaches System.exit, which App.exits turns into an exception.
        App.exits(exiting::onBackPressed);
        // The new start reads the saved file and redraws the period and its forecast.
        a = App.start();
        assertEquals(CalendarJobsTest.PINK, color(a, -18));
        assertEquals(CalendarJobsTest.RED, color(a, -11));
    }

    @Test
    public void exitAndTabSwitchPushTheRecordsWhenLoggedIn() throws Exception {
        server = App.server(ACCOUNT);
        App.loggedIn("amy", "secret123");
        MainActivity a = App.start();
        CalendarJobsTest.period(a, -20, -16);
        ((ViewGroup) a.findViewById(R.id.tl)).getChildAt(1).performClick();
        // Polls the server's data file until the account's JSON holds the record list uploaded by
        // the tab switch.
        App.await(() -> stored("user.amy.saveObjectJson") != null && stored("user.amy.saveObjectJson").contains("menstrualStatusList"));
        Thread.sleep(1000);
        a.onBackPressed();
        App.exits(a::onBackPressed);
        // The exit pushes the records again; the uploaded JSON must contain the end day's string.
        App.await(() -> stored("user.amy.saveObjectJson").contains(App.day(-16).toString()));
        assertEquals("amy", PeriodDrawUtil.readUserObjectFromFile().getName());
    }

    @Test
    public void moreTabShowsVersionItemsAndStatus() {
        MainActivity a = App.start();
        assertEquals("v1.0", text(a, R.id.tv_versionName));
        RecyclerView list = a.findViewById(R.id.rv);
        // Six rows, matching positions 0 to 5 used by item.
        assertEquals(6, list.getAdapter().getItemCount());
        // The status icon depends on whether a user was saved before the start, so a second start
        // is needed to see it online.
        assertEquals(R.mipmap.offline, shadowOf(((ImageView) a.findViewById(R.id.status)).getDrawable()).getCreatedFromResId());
        App.loggedIn("amy", "secret123");
        a = App.start();
        assertEquals(R.mipmap.online, shadowOf(((ImageView) a.findViewById(R.id.status)).getDrawable()).getCreatedFromResId());
    }

    @Test
    public void cycleSettingPickerSetsTheCycleLength() {
        MainActivity a = App.start();
        item(a, 0);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The picker sits somewhere in the dialog's view tree, so find searches it depth first.
        NumberPicker picker = find(dialog.getWindow().getDecorView(), NumberPicker.class);
        assertEquals(10, picker.getMinValue());
        assertEquals(40, picker.getMaxValue());
        // The cycle ranges from 10 to 40 days and starts at 23.
        assertEquals(23, picker.getValue());
        // Calls the listener directly, as a user scrolling from 23 to 30 would trigger it.
        shadowOf(picker).getOnValueChangeListener().onValueChange(picker, 23, 30);
        assertEquals(30, RecordFragment.saveObject.menstrualDay);
        CalendarJobsTest.period(a, -20, -16);
        // With a 30-day cycle the ovulation day falls 12 days after the end, not 5.
        assertEquals(CalendarJobsTest.RED, color(a, -4));
    }

    @Test
    public void tipShowsOneOfTheTips() throws Exception {
        MainActivity a = App.start();
        item(a, 1);
        assertEquals(1, ShadowToast.shownToastCount());
        String tip = ShadowToast.getTextOfLatestToast();
        // The tip must be one of the strings assigned in the fragment's source, read by a path
        // relative to the test's working directory.
        String fragment = new String(Files.readAllBytes(Paths.get("src/main/java/com/lanvotor/recordmenstuation/Fragment/MoreSettingFragment.java")), StandardCharsets.UTF_8);
        assertTrue(fragment.contains("string[ind++]=\"" + tip + "\";"));
    }

    @Test
    public void resetClearsTheRecordsAndTheCloudCopyAndRestarts() throws Exception {
        // The account starts with an empty JSON object, and the reset must leave an empty string.
        server = App.server(ACCOUNT + "user.amy.saveObjectJson={}\n");
        App.loggedIn("amy", "secret123");
        MainActivity a = App.start();
        CalendarJobsTest.period(a, -20, -16);
        item(a, 2);
        // Confirms the reset dialog.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        App.await(() -> "".equals(stored("user.amy.saveObjectJson")));
        // After the reset the app restarts through the splash activity.
        assertEquals(WaitActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        a = App.start();
        assertEquals(0, color(a, -18));
        assertTrue(RecordFragment.saveObject.menstrualStatusList.isEmpty());
    }

    @Test
    public void updateCheckInstallsAPackageSignedLikeTheAppAndRefusesAForeignOne() throws Exception {
        File apk = File.createTempFile("app", ".apk");
        Files.write(apk.toPath(), "a package".getBytes());
        // The server offers version code 1 with the temp file, which the app reports as no newer
        // than itself.
        server = App.server("update.versionCode=1\nupdate.notes=none\nupdate.file=" + apk + "\n");
        MainActivity a = App.start();
        item(a, 3);
        App.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals("当前已是最新版本", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        server.stop(0);
        // A second server offers version code 2 with notes, which the app shows as an update
        // offer.
        server = App.server("update.versionCode=2\nupdate.notes=修复了已知问题\nupdate.file=" + apk + "\n");
        // The host parses no archive: it is told what the saved one holds, and the app's signatures.
        PackageManager pm = a.getPackageManager();
        PackageInfo own = pm.getPackageInfo(a.getPackageName(), PackageManager.GET_PROVIDERS | PackageManager.GET_ACTIVITIES | PackageManager.GET_META_DATA);
        // The installed app gets a fixed signature that the downloaded archive's signature is
        // compared with.
        own.signatures = new Signature[] {new Signature("0a0b")};
        shadowOf(pm).installPackage(own);
        // The path under which the app saves a download of that file name.
        String saved = UpdateUtils.getSaveFilePath(apk.getName());
        // Matching signature: the app starts an install view intent through its file provider and
        // keeps the file.
        download(a, saved, "0a0b");
        Intent install = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("content://com.lanvotor.recordmenstuation.fileprovider/download/recordmenstuation/" + apk.getName(), install.getDataString());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertTrue(new File(saved).exists());
        // Foreign signature: the app shows a failure toast and deletes the saved archive.
        download(a, saved, "0c0d");
        assertEquals("安装包校验失败", ShadowToast.getTextOfLatestToast());
        assertFalse(new File(saved).exists());
    }

    /** Takes the offered update, whose saved archive holds the app signed so. */
    static void download(MainActivity a, String saved, String signature) {
        PackageInfo archive = new PackageInfo();
        archive.packageName = a.getPackageName();
        archive.signatures = new Signature[] {new Signature(signature)};
        // Registered under the saved path, so the package manager reports this package and
        // signature for the archive there.
        shadowOf(a.getPackageManager()).setPackageArchiveInfo(saved, archive);
        // Clearing the shadows lets the waits below see only this round's dialog and toast.
        ShadowAlertDialog.reset();
        ShadowToast.reset();
        item(a, 3);
        App.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("修复了已知问题", shadowOf(offer).getMessage().toString());
        offer.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The round ends once a toast appears after the download has been handled.
        App.await(() -> ShadowToast.getTextOfLatestToast() != null);
    }

    @Test
    public void feedbackOpensTheMarketOrTheThread() {
        MainActivity a = App.start();
        item(a, 4);
        Intent browser = shadowOf(a).getNextStartedActivity();
        // With no market app installed, feedback opens the web page.
        assertEquals("https://www.52pojie.cn/thread-1132243-1-1.html", browser.getDataString());
        PackageInfo market = new PackageInfo();
        market.packageName = "com.coolapk.market";
        // Once a package with this name is installed, feedback opens the app's market details page
        // inside that package.
        shadowOf(a.getPackageManager()).installPackage(market);
        item(a, 4);
        Intent detail = shadowOf(a).getNextStartedActivity();
        assertEquals("market://details?id=com.lanvotor.recordmenstuation", detail.getDataString());
        assertEquals("com.coolapk.market", detail.getPackage());
    }

    @Test
    public void exitAndSaveWritesTheRecordsAndTheUser() {
        App.loggedIn("amy", "secret123");
        MainActivity a = App.start();
        CalendarJobsTest.period(a, -20, -16);
        // Row 5 writes the records and the user to their files and then exits.
        App.exits(() -> item(a, 5));
        assertEquals(1, PeriodDrawUtil.readObjectFromFile().menstrualStatusList.size());
        assertEquals("amy", PeriodDrawUtil.readUserObjectFromFile().getName());
    }

    @Test
    public void avatarOpensLoginOrThePersonalPage() {
        MainActivity a = App.start();
        a.findViewById(R.id.more_iv_icon).performClick();
        // With no saved user the avatar opens the login screen; after a start with a saved user it
        // opens the personal page.
        assertEquals(LoginActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        App.loggedIn("amy", "secret123");
        a = App.start();
        a.findViewById(R.id.more_iv_icon).performClick();
        assertEquals(PersonalActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Depth-first search that returns the first view of the type, the root included, or null when
     * there is none.
     */
    static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
