package com.briremex.client.httpservice.aidl;

import android.os.IInterface;
import android.os.RemoteException;

/**
 * Binder callback interface; the stub dispatches onResult as transaction code 1.
 */
public interface IRemoteCallBack extends IInterface {

    public abstract void onResult(BlockParcel blockParcel, String s) throws RemoteException;
}
