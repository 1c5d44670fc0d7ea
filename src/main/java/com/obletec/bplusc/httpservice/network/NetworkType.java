package com.obletec.bplusc.httpservice.network;

/**
 * 网络类型：WLAN、移动网络（net 接入点）、移动网络（wap 接入点）
 */
public enum NetworkType {
    WIFI, MOBILE_NET, MOBILE_WAP
}
