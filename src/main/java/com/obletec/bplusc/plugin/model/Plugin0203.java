/*
 * Describes ZIP-type plugin 0203, whose files sit in a private data folder; it counts as installed
 * when that folder is non-empty. The null package name is only copied into the info. isInUse is
 * constantly true, so being installed means being shown as USING.
 */
package com.obletec.bplusc.plugin.model;

import com.briremex.client.R;
import com.obletec.bplusc.plugin.PluginType;

/**
 * PDF插件
 */
public class Plugin0203 extends AbsPluginBuilder {
    @Override
    protected final String getPluginId() {
        return "0203";
    }

    @Override
    protected final String getPackageName() {
        return null;
    }

    @Override
    protected final String getPluginPath() {
        // Ends with a slash because manifest.xml is appended straight onto it.
        return "/data/data/com.briremex.client/Plugins/pdf/";
    }

    @Override
    protected final String getSizeText() {
        return "2.84M";
    }

    @Override
    protected final int getIconRes() {
        return R.drawable.setting_plugin_icon_pdf;
    }

    @Override
    protected final int getDisabledIconRes() {
        return R.drawable.setting_plugin_icon_pdf_d;
    }

    @Override
    protected final int getNameRes() {
        return R.string.plug_in_name_pdf;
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
