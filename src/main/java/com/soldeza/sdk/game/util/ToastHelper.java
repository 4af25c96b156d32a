/*
 * Shows a short toast; the call must run on a thread with a Looper, normally the main thread.
 */
package com.soldeza.sdk.game.util;

import android.content.Context;
import android.widget.Toast;

public class ToastHelper {
    public static void toast(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }
}
