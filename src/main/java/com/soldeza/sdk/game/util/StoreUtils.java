/*
 * Reads and writes booleans in the private tfy_store preferences; putBoolean uses commit, which
 * returns only after the disk write.
 */
package com.soldeza.sdk.game.util;

import android.content.Context;

public class StoreUtils {
    private static final String NAME = "tfy_store";

    public static boolean getBoolean(Context context, String key, boolean defValue) {
        return context.getSharedPreferences(NAME, Context.MODE_PRIVATE).getBoolean(key, defValue);
    }

    public static void putBoolean(Context context, String key, boolean value) {
        context.getSharedPreferences(NAME, Context.MODE_PRIVATE).edit().putBoolean(key, value).commit();
    }
}
