/*
 * Static helpers that open the login screen and list the runtime permissions needed for talkback
 * and duty.
 */
package com.pelrolio.robot.common.tools;

import android.Manifest;
import android.content.Context;
import android.content.Intent;

import com.pelrolio.robot.ui.activity.LoginActivity;

/**
 * 应用级帮助方法
 */
public class OEHelper {

    /**
     * 打开登录页，清空原任务栈
     */
    public static void enterLoginPage(Context context) {
        Intent intent = new Intent(context, LoginActivity.class);
        // NEW_TASK with CLEAR_TASK finishes the existing task's activities, so Back cannot return
        // to earlier pages; NEW_TASK also lets a non-activity context start it.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
    }

    /**
     * 可视对讲与值班需要的运行时权限
     */
    public static String[] getTalkBackAppPermission() {
        // Four permissions: microphone, camera, phone state and fine location.
        return new String[]{Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA,
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_FINE_LOCATION};
    }
}
