/*
 * Plain data holder with public string fields and no logic; fields left unset stay null.
 */
package com.obletec.bplusc.view;

/**
 * 服务器下发的一张欢迎图：imagePath 为下载到本地的文件，onlineUrl 为图片地址
 */
public final class WelcomeItem
{
    public String imagePath;

    public String showType;

    public String detailUrl;

    public String shareText;

    public String onlineUrl;
}
