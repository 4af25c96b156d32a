/*
 * Checks and requests the camera and external-storage read and write permissions for an
 * AppActivity. checkPermission first calls isPermissionGranted. If any of the three is missing, it
 * starts the system request, whose answer arrives later through the activity's permission-result
 * callback with the same requestCode.
 */
package com.evvilio.madherogo;

import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

public class Permission {
    //相机和文件读写权限
    private static final String[] permission = {"android.permission.CAMERA","android.permission.READ_EXTERNAL_STORAGE","android.permission.WRITE_EXTERNAL_STORAGE"};

    //是否获得权限
    public static boolean isPermissionGranted(final AppActivity activity) {
        //6.0 才用动态权限
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // All three must be granted. The first missing one returns false, so if camera is
            // granted but storage read is denied, the result is false.
            for(int i=0;i<permission.length;i++)
                if (ContextCompat.checkSelfPermission(activity, permission[i]) != PackageManager.PERMISSION_GRANTED) {
                    Log.i("PERMISSION","请求权限失败1");
                    return false;
                }
            Log.i("PERMISSION","请求权限成功1");
            return true;
        }else{
            Log.i("PERMISSION","请求权限成功2");
            // Below Android 6.0, permissions are granted at install time, so there is nothing to
            // check at runtime.
            return true;
        }
    }

    //获取权限
    public static boolean checkPermission(final AppActivity activity,int requestCode) {
        if (isPermissionGranted(activity)) {
            Log.i("PERMISSION","请求权限成功0");
            return true;
        } else {
            // The request does not block. Returning false only means the dialog was started, not
            // that the user refused.
            ActivityCompat.requestPermissions(activity, permission, requestCode);
            Log.i("PERMISSION","请求权限失败0");
            return false;
        }
    }
}
