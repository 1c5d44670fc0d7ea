/*
 * Describes APK-type plugin 0204. loadPluginInfo looks for an installed package with this package
 * name and takes versionName and versionCode from it. There is no plugin path, so no folder or
 * manifest is read. Because isInUse always returns true, an installed package shows as USING.
 */
package com.obletec.bplusc.plugin.model;

import com.briremex.client.R;
import com.obletec.bplusc.plugin.PluginType;

/**
 * Office插件
 */
public class Plugin0204 extends AbsPluginBuilder {
    @Override
    protected final String getPluginId() {
        return "0204";
    }

    @Override
    protected final String getPackageName() {
        return "com.ophone.reader.office";
    }

    @Override
    protected final String getPluginPath() {
        return null;
    }

    @Override
    protected final String getSizeText() {
        return "7.23M";
    }

    @Override
    protected final int getIconRes() {
        return R.drawable.setting_plugin_icon_office;
    }

    @Override
    protected final int getDisabledIconRes() {
        return R.drawable.setting_plugin_icon_office_d;
    }

    @Override
    protected final int getNameRes() {
        return R.string.plug_in_name_office;
    }

    @Override
    protected final PluginType getPluginType() {
        return PluginType.APK_PLUG_IN;
    }

    @Override
    protected final boolean isInUse() {
        return true;
    }
}
