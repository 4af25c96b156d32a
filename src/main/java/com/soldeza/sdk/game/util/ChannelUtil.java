/*
 * Reads the channel from the installed APK by scanning its zip entries for the first name with the
 * prefix; returns "" if there is none or the APK can't be read.
 */
package com.soldeza.sdk.game.util;

import android.content.Context;

import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

// 渠道号：打包时写在 APK 的 META-INF/channel_<渠道> 文件名中
public class ChannelUtil {
    private static final String PREFIX = "META-INF/channel_";

    public static String getChannel(Context context) {
        try (ZipFile apk = new ZipFile(context.getApplicationInfo().sourceDir)) {
            Enumeration<? extends ZipEntry> entries = apk.entries();
            while (entries.hasMoreElements()) {
                String name = entries.nextElement().getName();
                if (name.startsWith(PREFIX)) {
                    // META-INF/channel_1101 gives "1101", and a bare META-INF/channel_ entry gives
                    // "".
                    return name.substring(PREFIX.length());
                }
            }
        } catch (Exception e) {
            MyLog.e("ChannelUtil", "no channel: " + e);
        }
        return "";
    }
}
