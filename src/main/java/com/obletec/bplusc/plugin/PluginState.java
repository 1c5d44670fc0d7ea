/*
 * States a plugin can be in, from downloadable through installing to usable, in use or updatable.
 */
package com.obletec.bplusc.plugin;

/**
 * 插件状态
 */
public enum PluginState {
    CAN_DOWNLOAD, DOWNLOADING, PAUSE, WAITING, INSTALLING, CAN_INSTALL, CAN_USE, CAN_UPDATE, USING
}
