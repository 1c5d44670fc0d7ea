/*
 * Plain mutable record for one plugin: its identity, icon and name resources, type, install state,
 * version, sizes, paths, download URL and current state. It has no behaviour of its own, and the
 * sizes are kept as text.
 */
package com.obletec.bplusc.plugin.model;

import com.obletec.bplusc.plugin.PluginState;
import com.obletec.bplusc.plugin.PluginType;

/**
 * 插件信息，由 {@link AbsPluginBuilder#loadPluginInfo} 填写
 */
public class PluginInfoData {
    public String id;
    public String packageName;
    public String sizeText;
    public String path;
    public int iconRes;
    public int disabledIconRes;
    public int nameRes;
    public PluginType type;
    public boolean installed;
    public String versionName;
    public int versionCode;
    public String totalSize;
    public String downloadSize;
    public String localPath;
    public String url;
    public PluginState state;
}
