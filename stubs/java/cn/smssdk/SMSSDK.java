// Stand-in for the Mob SMSSDK verification-code service, written for this app.
package cn.smssdk;

import android.util.Log;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A local verification-code service. No SMS is sent: the code is written to the log.
 * Results are reported synchronously on the calling thread.
 */
public class SMSSDK {
    private static final int EVENT_GET_CODE = 2;
    private static final int EVENT_SUBMIT_CODE = 3;
    private static final int RESULT_OK = -1;
    private static final int RESULT_ERROR = 0;

    private static final List<EventHandler> handlers = new CopyOnWriteArrayList<>();
    private static final Map<String, String> codes = new HashMap<>();
    private static final SecureRandom random = new SecureRandom();

    private SMSSDK() {
    }

    public static void registerEventHandler(EventHandler handler) {
        if (handler != null) {
            handlers.add(handler);
        }
    }

    public static void unregisterAllEventHandler() {
        handlers.clear();
    }

    /** Makes a 4-digit code for the phone, keeps it and "delivers" it via the log. */
    public static void getVerificationCode(String country, String phone) {
        String code = String.format("%04d", random.nextInt(10000));
        synchronized (codes) {
            codes.put(key(country, phone), code);
        }
        Log.i("SMSSDK", "code for +" + country + " " + phone + ": " + code);
        // Handlers hear the result before this call returns, so register them first; the real
        // SMSSDK answers later on another thread.
        report(EVENT_GET_CODE, RESULT_OK, null);
    }

    /** Checks the code against the one kept for the phone; a matching code is used up. */
    public static void submitVerificationCode(String country, String phone, String code) {
        boolean ok;
        synchronized (codes) {
            String k = key(country, phone);
            String kept = codes.get(k);
            ok = kept != null && kept.equals(code);
            if (ok) {
                codes.remove(k);
            }
        }
        if (ok) {
            report(EVENT_SUBMIT_CODE, RESULT_OK, null);
        } else {
            report(EVENT_SUBMIT_CODE, RESULT_ERROR, new Throwable("wrong verification code"));
        }
    }

    private static String key(String country, String phone) {
        return country + " " + phone;
    }

    private static void report(int event, int result, Object data) {
        for (EventHandler h : handlers) {
            h.afterEvent(event, result, data);
        }
    }
}
