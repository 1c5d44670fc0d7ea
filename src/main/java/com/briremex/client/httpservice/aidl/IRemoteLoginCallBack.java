package com.briremex.client.httpservice.aidl;

import android.os.IInterface;
import android.os.RemoteException;

/**
 * Login callbacks; the stub maps onLoginStateChanged to code 1 and onLoginResult to code 2.
 */
public interface IRemoteLoginCallBack extends IInterface {

    public abstract void onLoginStateChanged(boolean flag, int i) throws RemoteException;

    public abstract void onLoginResult(String s, String s1, boolean flag, String s2) throws RemoteException;
}
