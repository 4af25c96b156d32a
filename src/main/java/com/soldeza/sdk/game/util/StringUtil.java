/*
 * Treats null and "" as empty, but not whitespace.
 */
package com.soldeza.sdk.game.util;

public class StringUtil {
    public static boolean isEmptyOrNull(String text) {
        return text == null || text.length() == 0;
    }
}
