/*
 * Kind of file a plugin is delivered as: an archive, an application package or a font.
 */
package com.obletec.bplusc.plugin;

/**
 * 插件类型：压缩包、应用、字体
 */
public enum PluginType {
    ZIP_PLUG_IN, APK_PLUG_IN, FONT
}
