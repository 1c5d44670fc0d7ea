/*
 * Supplies the fixed attributes of ZIP-type plugin 0202, which is kept in a private data folder.
 * The base class reports it as installed once that folder has any entry, and reads versionName
 * from the folder's manifest.xml. isInUse always returns true, so an installed copy always shows
 * as USING.
 */
package com.obletec.bplusc.plugin.model;

import com.briremex.client.R;
import com.obletec.bplusc.plugin.PluginType;

/**
 * 视频播放器插件
 */
public class Plugin0202 extends AbsPluginBuilder {
    @Override
    protected final String getPluginId() {
        return "0202";
    }

    @Override
    protected final String getPackageName() {
        return null;
    }

    @Override
    protected final String getPluginPath() {
        // The trailing slash matters because the base class appends manifest.xml directly to this
        // path.
        return "/data/data/com.briremex.client/Plugins/video/";
    }

    @Override
    protected final String getSizeText() {
        return "5.35M";
    }

    @Override
    protected final int getIconRes() {
        return R.drawable.setting_plugin_icon_video;
    }

    @Override
    protected final int getDisabledIconRes() {
        return R.drawable.setting_plugin_icon_video_d;
    }

    @Override
    protected final int getNameRes() {
        return R.string.plug_in_name_video;
    }

    @Override
    protected final PluginType getPluginType() {
        return PluginType.ZIP_PLUG_IN;
    }

    @Override
    protected final boolean isInUse() {
        return true;
    }
}
