package com.briremex.client.httpservice.aidl;

import android.os.IInterface;

/**
 * The stub maps handleRequest to code 1, isConnected to code 2 and registerLoginCallBack to code
 * 4.
 */
public interface RemoteService extends IInterface {

    public abstract void handleRequest(RemoteRequest remoterequest, IRemoteCallBack iremotecallback);

    public abstract boolean isConnected();

    public abstract boolean registerLoginCallBack(IRemoteLoginCallBack iremotelogincallback);
}
