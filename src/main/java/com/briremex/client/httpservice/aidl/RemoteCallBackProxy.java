/*
 * Sends IRemoteCallBack.onResult across a binder as a blocking transaction: the interface token,
 * then a presence flag and the result, then the code.
 */
package com.briremex.client.httpservice.aidl;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Client side of IRemoteCallBack, writing onResult in the order the stub reads it.
 */
final class RemoteCallBackProxy implements IRemoteCallBack {

    private IBinder remote;

    RemoteCallBackProxy(IBinder binder) {
        remote = binder;
    }

    @Override
    public final IBinder asBinder() {
        return remote;
    }

    @Override
    public final void onResult(BlockParcel result, String resultCode) throws RemoteException {
        Parcel parcel = Parcel.obtain();
        Parcel parcel1 = Parcel.obtain();
        try {
            // The receiving side checks this descriptor string before it reads any argument.
            parcel.writeInterfaceToken("com.briremex.client.httpservice.aidl.IRemoteCallBack");
            if (result != null) {
                // The 1 or 0 flag tells the reader whether a BlockParcel follows.
                parcel.writeInt(1);
                result.writeToParcel(parcel, 0);
            } else {
                parcel.writeInt(0);
            }
            parcel.writeString(resultCode);
            // Transaction code 1 with flags 0 is a synchronous call that waits for the reply
            // parcel.
            remote.transact(1, parcel, parcel1, 0);
            // Rethrows here any exception the remote side wrote into the reply.
            parcel1.readException();
        } finally {
            // Both parcels go back to the pool in finally, even when transact or readException
            // throws.
            parcel1.recycle();
            parcel.recycle();
        }
    }
}
