/*
 * Fixed, ordered list of the nine plugin ID strings, each zero-padded to four digits, that
 * PluginFactory.get accepts.
 */
package com.obletec.bplusc.plugin;

/**
 * 全部插件的编号：视频、PDF、Office、四种字体、两种朗读声音
 */
public final class PluginList
{
    public static final String[] IDS = {"0202", "0203", "0204", "0301", "0302", "0303", "0304", "0401", "0402"};

    private PluginList()
    {
    }
}
