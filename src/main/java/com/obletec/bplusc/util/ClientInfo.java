/*
 * Builds one semicolon-separated string of key:value pairs for version, channel, model, OS release
 * and screen width. The values come from ErrorMessages, AppConfig and Build, so ErrorMessages.init
 * must have run first.
 */
package com.obletec.bplusc.util;

import android.os.Build;

import com.obletec.bplusc.config.AppConfig;

/**
 * 客户端信息，附在意见反馈后：版本、渠道、机型、系统版本和屏幕宽度
 */
public final class ClientInfo {
    private ClientInfo() {
    }

    public static String getInfo() {
        return "version:" + ErrorMessages.getVersionName() + ";channel:" + AppConfig.getChannelId()
                + ";model:" + Build.MODEL + ";os:Android " + Build.VERSION.RELEASE
                + ";width:" + ErrorMessages.getScreenWidth();
    }
}
