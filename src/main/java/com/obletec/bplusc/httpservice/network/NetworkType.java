package com.obletec.bplusc.httpservice.network;

/**
 * 当前连接的网络类型
 */
public enum NetworkType {
    WIFI, MOBILE_NET, MOBILE_WAP
}
