/*
 * Wraps the JPush client in static calls. register enables debug logging and initialises the SDK,
 * and the resume, alias, tag and token calls use it after that. getToken pairs the channel that
 * RomUtil detects with a registration id.
 */
package com.alnora.android.push;

import android.content.Context;

import com.alnora.android.push.model.TokenModel;
import com.alnora.android.push.utils.L;
import com.alnora.android.push.utils.RomUtil;
import com.alnora.android.push.utils.Target;

import java.util.Set;

import cn.jpush.android.api.JPushInterface;

/**
 * 推送入口。厂商通道（华为、小米、魅族）不在此构建中，极光是可用的通道；
 * 华为机型的 token 由 HMS 给出（LoginFragment 自行向 HMS 请求）。
 */
public class Push {

    public static void register(Context context, boolean debug) {
        JPushInterface.setDebugMode(debug);
        JPushInterface.init(context);
        L.i("register " + RomUtil.rom());
    }

    public static void resume(Context context) {
        JPushInterface.resumePush(context);
    }

    public static void setAlias(Context context, String alias) {
        JPushInterface.setAlias(context, alias);
    }

    public static void setJPushTags(Context context, Set<String> tags) {
        JPushInterface.setTags(context, tags);
    }

    public static TokenModel getToken(Context context) {
        TokenModel model = new TokenModel();
        Target target = RomUtil.rom();
        model.setTarget(target);
        // For the EMUI target setToken is never called, so the model carries only the target.
        // Every other target gets the JPush registration id.
        if (target != Target.EMUI) {
            model.setToken(JPushInterface.getRegistrationID(context));
        }
        return model;
    }
}
