// Stand-in for the game's C++ side (the native methods of PlatformHelper, implemented in the
// game's .so, which is not loaded here): each call is recorded in `calls` as
// "name(arg1,arg2,...)" and printed. The list is static and not reset between tests; call clear().
package com.evvilio.madherogo;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@Implements(PlatformHelper.class)
public class ShadowPlatformHelper {
    public static final List<String> calls = new CopyOnWriteArrayList<String>();

    public static void clear() {
        calls.clear();
    }

    private static void record(String name, String... args) {
        String call = name + "(" + String.join(",", args) + ")";
        calls.add(call);
        System.out.println("[game native] " + call);
    }

    @Implementation
    protected static void senderOrder(String orderId) {
        record("senderOrder", orderId);
    }

    @Implementation
    protected static void platfChangeAccount() {
        record("platfChangeAccount");
    }

    @Implementation
    protected static void shareEnd() {
        record("shareEnd");
    }

    @Implementation
    protected static void enterGameLogin(String caller, String appId, String openUdId, String opLoginUid,
                                         String openTime) {
        record("enterGameLogin", caller, appId, openUdId, opLoginUid, openTime);
    }

    @Implementation
    protected static void paySuccess() {
        record("paySuccess");
    }
}
