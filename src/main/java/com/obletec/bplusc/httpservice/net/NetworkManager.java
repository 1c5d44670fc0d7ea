/*
 * Reports the active network type and warns when the connection drops. The static Context set by
 * init is shared by the static getNetworkType and by the singleton's methods. init must therefore
 * run before any of them, except startListening, which falls back to the StorageUtils Context.
 * startListening registers a connectivity receiver on that Context, and stopListening unregisters
 * it from the Context it was registered on.
 */
package com.obletec.bplusc.httpservice.net;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Toast;

import com.briremex.client.R;
import com.obletec.bplusc.util.StorageUtils;

import com.obletec.bplusc.httpservice.network.NetworkType;

/**
 * 网络状态（调用处的 NetworkState 和 isConnected 即本类和 isNetworkAvailable）
 */
public final class NetworkManager {
    private static NetworkManager instance;

    private static Context context;

    private NetworkManager() {
    }

    public static void init(Context ctx) {
        // Keeps the application Context, so the static field does not hold an Activity.
        context = ctx.getApplicationContext();
    }

    public static synchronized NetworkManager getInstance() {
        if (instance == null) {
            instance = new NetworkManager();
        }
        return instance;
    }

    /** 有已连接的网络 */
    public boolean isNetworkAvailable() {
        return getNetworkType() != null;
    }

    /** 当前网络的类型：WLAN 为 WIFI，移动网络中接入点名含 wap 的为 MOBILE_WAP，其余为 MOBILE_NET；没有网络时为 null */
    @SuppressWarnings("deprecation")
    public static NetworkType getNetworkType() {
        NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE))
                .getActiveNetworkInfo();
        // No active network, or one that is not yet connected, counts as no network.
        if (info == null || !info.isConnected()) {
            return null;
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return NetworkType.WIFI;
        }
        String apn = info.getExtraInfo();
        // Any network other than WLAN is treated as mobile. The match ignores case, so an access
        // point name like "Abc.WAP" gives MOBILE_WAP, while a null name gives MOBILE_NET.
        return apn != null && apn.toLowerCase().contains("wap") ? NetworkType.MOBILE_WAP : NetworkType.MOBILE_NET;
    }

    private BroadcastReceiver listener;

    /** 注册监听时的应用 */
    private Context listening;

    /** 监听网络变化，断网时提示 */
    @SuppressWarnings("deprecation")
    public void startListening() {
        if (context == null) {
            init(StorageUtils.getContext());
        }
        // Registers only when no receiver exists yet or init has since switched to a different
        // Context.
        if (listener == null || listening != context) {
            listener = new BroadcastReceiver() {
                @Override
                public void onReceive(Context c, Intent intent) {
                    // Skips the sticky broadcast delivered right at registration, so no warning
                    // appears just because listening started.
                    if (!isInitialStickyBroadcast() && !isNetworkAvailable()) {
                        Toast.makeText(context, R.string.network_error_hint, Toast.LENGTH_SHORT).show();
                    }
                }
            };
            // Remembered so stopListening unregisters from the same Context even if init changes
            // it later.
            listening = context;
            context.registerReceiver(listener, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        }
    }

    public void stopListening() {
        if (listener != null) {
            listening.unregisterReceiver(listener);
            // Cleared so the next startListening registers a new receiver.
            listener = null;
        }
    }

    /** 无线局域网上服务器认不出手机号，须先登录 */
    public boolean isLoginRequired() {
        // True only on WLAN; any mobile type, or no network at all, gives false.
        return getNetworkType() == NetworkType.WIFI;
    }
}
