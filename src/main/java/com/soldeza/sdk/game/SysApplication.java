/*
 * Holds one shared list of activities; addActivity appends each one, keeps duplicates and never
 * removes any.
 */
package com.soldeza.sdk.game;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

// 保存 SDK 所在的 Activity
public class SysApplication {
    private static final SysApplication instance = new SysApplication();
    private final List<Activity> activities = new ArrayList<Activity>();

    public static SysApplication getInstance() {
        return instance;
    }

    public void addActivity(Activity activity) {
        activities.add(activity);
    }
}
