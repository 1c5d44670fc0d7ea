/*
 * Supplies the request name to SearchUserPresenter and serves as the class key for cached replies;
 * it cannot be instantiated.
 */
package com.obletec.bplusc.presenter.nativerequest;

/**
 * 按位置搜索附近用户的请求（服务器上的请求名 searchUserByLBS）；它的回复以本类为键存入
 * PluginSettingsReader 的结果缓存
 */
public final class searchUserByLBS {
    public static final String NAME = "searchUserByLBS";

    private searchUserByLBS() {
    }
}
