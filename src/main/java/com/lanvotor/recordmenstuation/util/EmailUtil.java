package com.lanvotor.recordmenstuation.util;

import java.util.Random;
import java.util.regex.Pattern;

import javax.mail.Message;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

/**
 * The verification code and the checks of an account, and the mail that carries the code. The
 * SMTP server comes from the standard javax.mail settings (mail.smtp.host, mail.smtp.port,
 * mail.from), read from the system properties.
 */
public class EmailUtil {
    /**
     * The local part takes letters, digits, _ . + and -. The domain needs at least one dot.
     */
    private static final Pattern EMAIL = Pattern.compile("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$");
    /**
     * Eleven digits: 1, then 3 to 9, then nine more, as in 13800138000.
     */
    private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");

    //n 位随机数字验证码
    public static String getItemID(int n) {
        // Each digit comes from 0 to 9 on its own, and leading zeros stay, which is why the code
        // is a String.
        Random random = new Random();
        StringBuilder code = new StringBuilder();
        for (int i = 0; i < n; i++) {
            code.append(random.nextInt(10));
        }
        return code.toString();
    }

    public static boolean isEmail(String email) {
        return email != null && EMAIL.matcher(email).matches();
    }

    public static boolean isMobileNO(String mobile) {
        return mobile != null && MOBILE.matcher(mobile).matches();
    }

    //发送验证码邮件，失败时打印异常
    public static void sendMail(String to, String code) {
        try {
            Session session = Session.getInstance(System.getProperties());
            MimeMessage message = new MimeMessage(session);
            // With no argument, the sender comes from the mail.from property.
            message.setFrom();
            message.setRecipient(Message.RecipientType.TO, new InternetAddress(to));
            message.setSubject("找回密码验证码", "UTF-8");
            message.setText("您的验证码是：" + code, "UTF-8");
            // Sends over the network and blocks until done, so it must not run on the main thread.
            Transport.send(message);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
