/*
 * Client-side marshaler for IRemoteLoginCallBack: each method writes the interface token and its
 * arguments into a fresh parcel, sends it to the held binder under code 1 or 2, and rethrows any
 * exception the remote side reported. The argument order in each method matches what the Stub's
 * onTransact reads for that code.
 */
package com.briremex.client.httpservice.aidl;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

final class RemoteLoginCallBackProxy implements IRemoteLoginCallBack {

    private IBinder remote;

    RemoteLoginCallBackProxy(IBinder binder) {
        remote = binder;
    }

    @Override
    public final IBinder asBinder() {
        return remote;
    }

    @Override
    public final void onLoginStateChanged(boolean loggedIn, int loginType) throws RemoteException {
        Parcel parcel = Parcel.obtain();
        Parcel parcel1 = Parcel.obtain();
        try {
            parcel.writeInterfaceToken("com.briremex.client.httpservice.aidl.IRemoteLoginCallBack");
            parcel.writeInt(loggedIn ? 1 : 0);
            parcel.writeInt(loginType);
            // Flag 0 makes this a two-way call, so it blocks until the remote onTransact has
            // filled the reply.
            remote.transact(1, parcel, parcel1, 0);
            // Rethrows an exception the remote side wrote into the reply header; without it,
            // remote failures would pass silently.
            parcel1.readException();
        } finally {
            // Both parcels go back to the pool even when transact or readException throws.
            parcel1.recycle();
            parcel.recycle();
        }
    }

    @Override
    public final void onLoginResult(String userName, String msisdn, boolean success, String resultCode)
            throws RemoteException {
        Parcel parcel = Parcel.obtain();
        Parcel parcel1 = Parcel.obtain();
        try {
            parcel.writeInterfaceToken("com.briremex.client.httpservice.aidl.IRemoteLoginCallBack");
            parcel.writeString(userName);
            parcel.writeString(msisdn);
            parcel.writeInt(success ? 1 : 0);
            parcel.writeString(resultCode);
            remote.transact(2, parcel, parcel1, 0);
            parcel1.readException();
        } finally {
            parcel1.recycle();
            parcel.recycle();
        }
    }
}
