/*
 * Keeps the extras of the latest start intent and, by returning START_NOT_STICKY, is not restarted
 * once the system kills it; it offers no binding.
 */
package com.soldeza.sdk.game.service;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

// 登录后启动，保存登录数据，退出登录时停止
public class LongRunningService extends Service {
    Bundle loginData;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            loginData = intent.getExtras();
        }
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
