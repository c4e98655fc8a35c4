/*
 * Shows text in a short toast. Network callbacks post to the main looper before calling it.
 */
package com.lanvotor.recordmenstuation.util;

import android.content.Context;
import android.widget.Toast;

public class ToastUtil {
    public static void showTextToas(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }
}
