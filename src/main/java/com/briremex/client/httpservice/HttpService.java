/*
 * Android service that other processes bind to. Each bind gets a RemoteBinder whose handleRequest
 * wraps the request's action in an ActionPresenter and sends the extras. A Handler on the main
 * looper then turns the presenter's reply message into an onResult call on the caller's
 * IRemoteCallBack. Login results reach clients through the static onLogin, which broadcasts to the
 * shared loginCallbacks list that registerLoginCallBack fills. onLogin reads the login type
 * through the static context set in onCreate, so it relies on the service having been created
 * first.
 */
package com.briremex.client.httpservice;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteCallbackList;
import android.os.RemoteException;

import com.briremex.client.httpservice.aidl.BlockParcel;
import com.briremex.client.httpservice.aidl.IRemoteCallBack;
import com.briremex.client.httpservice.aidl.IRemoteLoginCallBack;
import com.briremex.client.httpservice.aidl.RemoteRequest;
import com.briremex.client.httpservice.aidl.RemoteService;
import com.obletec.bplusc.config.AppConfig;
import com.obletec.bplusc.httpservice.net.NetworkManager;
import com.obletec.bplusc.login.LoginInfo;
import com.obletec.bplusc.presenter.AbsPresenter;

/**
 * 应用的请求服务：其它进程绑定后通过 RemoteService 发送请求（操作码为服务器上的请求名，extras 为参数，
 * 经请求层发出，回复交给随请求发来的回调：onResult(操作码和回复的数据, 返回码)）、查询网络连接、
 * 登记登录回调（每次登录的结果和登录状态的变化）
 */
public class HttpService extends Service {
    /** 登记的登录回调 */
    static final RemoteCallbackList<IRemoteLoginCallBack> loginCallbacks =
            new RemoteCallbackList<IRemoteLoginCallBack>();

    private static Context context;

    @Override
    public void onCreate() {
        super.onCreate();
        // The application context is kept because it outlives this service and is read later by
        // the static onLogin.
        context = getApplicationContext();
        // The config is set up only once per process, whether here or by other code that ran
        // earlier.
        if (!AppConfig.isInitialized()) {
            AppConfig.init(this);
        }
        AbsPresenter.init(this);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // A new binder is returned for each bind; the binders hold no state of their own, since
        // all shared state here is static.
        return new RemoteBinder();
    }

    /**
     * 登录的回复（LoginPresenter）交给登记的回调：onLoginResult(用户名, 手机号, 是否成功, 返回码)，
     * 成功时还有 onLoginStateChanged(true, 登录方式)
     */
    public static void onLogin(int code, String userName) {
        // The lock is needed because RemoteCallbackList allows one broadcast at a time; a second
        // beginBroadcast before finishBroadcast throws.
        synchronized (loginCallbacks) {
            for (int i = loginCallbacks.beginBroadcast() - 1; i >= 0; i--) {
                IRemoteLoginCallBack callBack = loginCallbacks.getBroadcastItem(i);
                try {
                    // Success means code 0; the code also goes out as a string, so 0 is sent as
                    // "0" with success true.
                    callBack.onLoginResult(userName, LoginInfo.getMsisdn(), code == 0, String.valueOf(code));
                    if (code == 0) {
                        callBack.onLoginStateChanged(true, LoginInfo.getInstance(context).getLoginType());
                    }
                } catch (RemoteException e) {
                    // the client's process is gone; RemoteCallbackList drops it
                }
            }
            // finishBroadcast must follow every beginBroadcast, even when some callbacks threw.
            loginCallbacks.finishBroadcast();
        }
    }

    static final class RemoteBinder extends RemoteService.Stub {
        @Override
        public void handleRequest(final RemoteRequest request, final IRemoteCallBack callBack) {
            // handleRequest runs on a binder thread, and this handler delivers the reply on the
            // main thread: msg.arg1 becomes the return code and msg.getData() the result bundle.
            Handler handler = new Handler(Looper.getMainLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    try {
                        // A null callback still lets the request go out; only its reply is
                        // dropped.
                        if (callBack != null) {
                            callBack.onResult(new BlockParcel(request.getAction(), msg.getData()), String.valueOf(msg.arg1));
                        }
                    } catch (RemoteException e) {
                        // the client's process is gone
                    }
                }
            };
            new ActionPresenter(handler, request.getAction()).sendRequest(request.getExtras());
        }

        @Override
        public boolean isConnected() {
            return NetworkManager.getInstance().isNetworkAvailable();
        }

        @Override
        public boolean registerLoginCallBack(IRemoteLoginCallBack callBack) {
            // Returns false for null, or when the list does not add the callback.
            return callBack != null && loginCallbacks.register(callBack);
        }
    }

    /** 以操作码为请求名的请求 */
    static final class ActionPresenter extends AbsPresenter {
        ActionPresenter(Handler handler, String action) {
            // The action string becomes the request name given to AbsPresenter.
            super(handler, 0, action);
        }
    }
}
