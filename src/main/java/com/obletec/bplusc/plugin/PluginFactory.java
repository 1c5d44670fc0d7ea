/*
 * Turns a plugin ID string into a new builder object for that plugin, creating a fresh instance on
 * every call. The ID is parsed as a decimal number, so leading zeros make no difference.
 */
package com.obletec.bplusc.plugin;

import com.obletec.bplusc.plugin.model.AbsPluginBuilder;
import com.obletec.bplusc.plugin.model.Plugin0202;
import com.obletec.bplusc.plugin.model.Plugin0203;
import com.obletec.bplusc.plugin.model.Plugin0204;
import com.obletec.bplusc.plugin.model.Plugin0301;
import com.obletec.bplusc.plugin.model.Plugin0302;
import com.obletec.bplusc.plugin.model.Plugin0303;
import com.obletec.bplusc.plugin.model.Plugin0304;
import com.obletec.bplusc.plugin.model.Plugin0401;
import com.obletec.bplusc.plugin.model.Plugin0402;

/**
 * 按编号取插件（PluginList.IDS 中的一个）
 */
public final class PluginFactory
{
    private PluginFactory()
    {
    }

    public static AbsPluginBuilder get(String id)
    {
        // "0202" and "202" both give Plugin0202. Text that is not a number throws
        // NumberFormatException here. A number outside the nine cases, such as "0201", reaches the
        // default branch and throws IllegalArgumentException.
        switch (Integer.parseInt(id))
        {
            case 202:
                return new Plugin0202();
            case 203:
                return new Plugin0203();
            case 204:
                return new Plugin0204();
            case 301:
                return new Plugin0301();
            case 302:
                return new Plugin0302();
            case 303:
                return new Plugin0303();
            case 304:
                return new Plugin0304();
            case 401:
                return new Plugin0401();
            case 402:
                return new Plugin0402();
            default:
                throw new IllegalArgumentException("no plugin " + id);
        }
    }
}
