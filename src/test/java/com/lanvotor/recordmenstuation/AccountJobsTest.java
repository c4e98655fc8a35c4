/*
 * Robolectric tests of the account screens, reached as a user would reach them: start the app, tap
 * the more icon and move between activities. Each test that needs a server gets a local HTTP
 * server from App.server, configured by property-style lines that define accounts. Changed
 * passwords are read back through App.stored. Toasts raised in network callbacks are waited for
 * with App.await. After each test, stop() destroys the reset screen and stops the server, so
 * neither carries into the next test.
 */
package com.lanvotor.recordmenstuation;

import android.widget.EditText;

import com.alibaba.fastjson.JSON;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetupTest;
import com.lanvotor.recordmenstuation.Fragment.RecordFragment;
import com.lanvotor.recordmenstuation.activity.FindPasswordActivity;
import com.lanvotor.recordmenstuation.activity.LoginActivity;
import com.lanvotor.recordmenstuation.activity.MainActivity;
import com.lanvotor.recordmenstuation.activity.PersonalActivity;
import com.lanvotor.recordmenstuation.activity.WaitActivity;
import com.lanvotor.recordmenstuation.model.SaveObject;
import com.lanvotor.recordmenstuation.util.PeriodDrawUtil;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static com.lanvotor.recordmenstuation.App.stored;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Logging in, the personal page and the password reset, from the app's start. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {
    /**
     * Set only by the tests that use a server and null otherwise, which stop() checks.
     */
    HttpServer server;
    /**
     * Kept so stop() can destroy the reset activity this class built.
     */
    ActivityController<FindPasswordActivity> reset;

    @After
    public void stop() {
        if (reset != null) {
            reset.destroy();
        }
        if (server != null) {
            server.stop(0);
        }
    }

    /**
     * Sets the text directly, with no key events, on the EditText with the given id.
     */
    static void type(android.app.Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /**
     * Waits until the latest toast has exactly this text. Login and reset toasts appear only after
     * the server answers on another thread.
     */
    static void awaitToast(String text) {
        App.await(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /**
     * With nobody logged in, the more icon leads to LoginActivity, and its floating button then
     * starts the reset screen.
     */
    FindPasswordActivity openReset(String properties) throws Exception {
        server = App.server(properties);
        MainActivity main = App.start();
        main.findViewById(R.id.more_iv_icon).performClick();
        LoginActivity login = App.next(main, LoginActivity.class);
        login.findViewById(R.id.fab).performClick();
        // getNextStartedActivityForResult exposes both the intent and the options bundle sent with
        // it. The assertion checks that the transition options were passed.
        ShadowActivity.IntentForResult started = shadowOf(login).getNextStartedActivityForResult();
        assertNotNull(started.options);
        // Building from the recorded intent and options repeats the launch the floating button
        // asked for.
        reset = Robolectric.buildActivity(FindPasswordActivity.class, started.intent, started.options).setup();
        return reset.get();
    }

    @Test
    public void loginRestoresTheUsersRecordsAndTellsAWrongPassword() throws Exception {
        MainActivity a = App.start();
        CalendarJobsTest.period(a, -20, -16);
        // The server account's saveObjectJson is the current records serialized by fastjson, the
        // same form LoginActivity parses back.
        server = App.server("user.amy.password=secret123\nuser.amy.saveObjectJson=" + JSON.toJSONString(RecordFragment.saveObject) + "\n");
        // The local records are then emptied, so the colors checked at the end can come only from
        // the records that login downloads.
        PeriodDrawUtil.writeObjectToFile(new SaveObject());
        // Started again so the main screen loads the emptied records from storage.
        a = App.start();
        a.findViewById(R.id.more_iv_icon).performClick();
        LoginActivity login = App.next(a, LoginActivity.class);
        type(login, R.id.et_account, "amy");
        type(login, R.id.et_password, "wrong");
        login.findViewById(R.id.bt_login).performClick();
        // A wrong password must not log in, and the screen stays open for the second attempt.
        awaitToast("账号或密码错误！");
        type(login, R.id.et_password, "secret123");
        login.findViewById(R.id.bt_login).performClick();
        awaitToast("登录成功！");
        // After success the login screen hands over to WaitActivity. App.start then builds
        // MainActivity from the files written at login.
        App.next(login, WaitActivity.class);
        a = App.start();
        assertEquals("amy", RecordFragment.user.getName());
        // These colors can come only from the downloaded records, because the local ones were
        // emptied before login.
        assertEquals(CalendarJobsTest.PINK, App.color(a, -18));
        assertEquals(CalendarJobsTest.RED, App.color(a, -11));
    }

    @Test
    public void personalPageShowsTheUser() {
        // With a stored user, the more icon opens the personal page rather than LoginActivity as
        // in the other tests.
        App.loggedIn("amy", "secret123");
        MainActivity a = App.start();
        a.findViewById(R.id.more_iv_icon).performClick();
        PersonalActivity personal = App.next(a, PersonalActivity.class);
        assertEquals("amy", App.text(personal, R.id.tv_name));
    }

    @Test
    public void resetByEmailChecksTheInputAndTheCode() throws Exception {
        // dynamicPort picks a free port, which is read back into mail.smtp.port so EmailUtil's
        // session delivers to this server.
        GreenMail mail = new GreenMail(ServerSetupTest.SMTP.dynamicPort());
        mail.start();
        System.setProperty("mail.smtp.host", "127.0.0.1");
        System.setProperty("mail.smtp.port", String.valueOf(mail.getSmtp().getPort()));
        try {
            FindPasswordActivity a = openReset("user.amy@example.com.password=secret123\n");
            type(a, R.id.mEt_account, "amy@example.com");
            a.findViewById(R.id.bt_send).performClick();
            App.await(() -> mail.getReceivedMessages().length == 1);
            // The code is taken as the last four characters of the mail body after trimming.
            String body = mail.getReceivedMessages()[0].getContent().toString().trim();
            String code = body.substring(body.length() - 4);
            // Each row gives the password, the repeat, the code and the expected toast: empty
            // password, seven characters, a mismatched repeat, and a wrong code. The wrong code is
            // 0000 unless the real one is 0000, then 1111, so it always differs. The toasts are
            // asserted right after the click without waiting, so each row is rejected before any
            // request is made.
            String[][] mistakes = {{"", "", code, "密码不能为空！"}, {"1234567", "1234567", code, "密码过短！"},
                    {"newpass123", "newpass124", code, "两次输入的密码不一致！"}, {"newpass123", "newpass123", "0000".equals(code) ? "1111" : "0000", "验证码不正确！"}};
            for (String[] mistake : mistakes) {
                type(a, R.id.et_password, mistake[0]);
                type(a, R.id.et_repeatpassword, mistake[1]);
                type(a, R.id.et_code, mistake[2]);
                a.findViewById(R.id.bt_go).performClick();
                assertEquals(mistake[3], ShadowToast.getTextOfLatestToast());
            }
            type(a, R.id.et_code, code);
            // The account the code went to is changed, not one typed after.
            type(a, R.id.mEt_account, "bob@example.com");
            a.findViewById(R.id.bt_go).performClick();
            awaitToast("更改成功，请重新登录!");
            // The account the code was mailed to now holds the new password on the server.
            assertEquals("newpass123", stored("user.amy@example.com.password"));
            // The account field now holds the second address, which has no account on the server.
            // A code is mailed to it, and the change is then refused.
            a.findViewById(R.id.bt_send).performClick();
            App.await(() -> mail.getReceivedMessages().length == 2);
            body = mail.getReceivedMessages()[1].getContent().toString().trim();
            type(a, R.id.et_code, body.substring(body.length() - 4));
            a.findViewById(R.id.bt_go).performClick();
            awaitToast("不存在该用户！");
        } finally {
            mail.stop();
        }
    }

    @Test
    public void resetBySmsCodeAndAMalformedAccount() throws Exception {
        FindPasswordActivity a = openReset("user.13800138000.password=secret123\n");
        // A five-digit string is neither an email nor a mobile number. The screen shows the format
        // toast and empties the account field.
        type(a, R.id.mEt_account, "12345");
        a.findViewById(R.id.bt_send).performClick();
        App.idle();
        assertEquals("邮箱或手机号格式不正确！", ShadowToast.getTextOfLatestToast());
        assertEquals("", App.text(a, R.id.mEt_account));
        type(a, R.id.mEt_account, "13800138000");
        a.findViewById(R.id.bt_send).performClick();
        // The SMS code is read from the last log line under the SMSSDK tag, whose message ends in
        // the four-digit code.
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("SMSSDK");
        String sent = logs.get(logs.size() - 1).msg;
        type(a, R.id.et_password, "newpass123");
        type(a, R.id.et_repeatpassword, "newpass123");
        type(a, R.id.et_code, sent.substring(sent.length() - 4));
        a.findViewById(R.id.bt_go).performClick();
        awaitToast("更改成功，请重新登录!");
        // The mobile number's account on the server now holds the new password.
        assertEquals("newpass123", stored("user.13800138000.password"));
    }

    @Test
    public void fabClosesTheResetScreen() throws Exception {
        FindPasswordActivity a = openReset("");
        // The reset screen's own floating button must finish it once queued work has run.
        a.findViewById(R.id.fab).performClick();
        App.idle();
        assertTrue(a.isFinishing());
    }
}
