/*
 * Describes FONT plugin 0301, stored on external storage, which counts as installed once its
 * folder holds a .ttf file. getPackageName returns the same font name that isInUse compares with
 * AppConfig.getFontName(), so the plugin is USING only while that font is selected. It keeps the
 * base disabled icon of 0.
 */
package com.obletec.bplusc.plugin.model;

import com.briremex.client.R;
import com.obletec.bplusc.config.AppConfig;
import com.obletec.bplusc.plugin.PluginType;

/**
 * 仿宋字体插件
 */
public class Plugin0301 extends AbsPluginBuilder {
    @Override
    protected final String getPluginId() {
        return "0301";
    }

    @Override
    protected final String getPackageName() {
        return "汉仪书宋二K Regular";
    }

    @Override
    protected final String getPluginPath() {
        return "/sdcard/com.briremex.client/Fonts/song0301/";
    }

    @Override
    protected final String getSizeText() {
        return "6.69M";
    }

    @Override
    protected final int getIconRes() {
        return R.drawable.font_fangsong_example;
    }

    @Override
    protected final int getNameRes() {
        return R.string.plug_in_name_0301_song;
    }

    @Override
    protected final PluginType getPluginType() {
        return PluginType.FONT;
    }

    @Override
    protected final boolean isInUse() {
        return AppConfig.getFontName().equals("汉仪书宋二K Regular");
    }
}
