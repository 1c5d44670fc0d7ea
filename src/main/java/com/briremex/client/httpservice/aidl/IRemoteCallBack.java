/*
 * Binder interface for a single result callback. The Stub unmarshals transaction 1 into an
 * optional BlockParcel plus a result code string and hands both to onResult, which the local
 * implementation supplies. asInterface gives callers the local object when the binder lives in
 * this process and wraps it in RemoteCallBackProxy otherwise. The descriptor string must be
 * identical in attachInterface, enforceInterface and the INTERFACE_TRANSACTION reply, or callers'
 * interface checks fail.
 */
package com.briremex.client.httpservice.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IRemoteCallBack extends IInterface {

    public abstract void onResult(BlockParcel result, String resultCode) throws RemoteException;

    public abstract class Stub extends Binder implements IRemoteCallBack {

        public Stub() {
            // Registering under the descriptor is what lets queryLocalInterface on this binder
            // return this object to asInterface.
            attachInterface(this, "com.briremex.client.httpservice.aidl.IRemoteCallBack");
        }

        public static IRemoteCallBack asInterface(IBinder remote) {
            IRemoteCallBack iremotecallback;
            if (remote == null) {
                iremotecallback = null;
            } else {
                IInterface iinterface = remote
                        .queryLocalInterface("com.briremex.client.httpservice.aidl.IRemoteCallBack");
                // A non-null local interface of another type falls through to the proxy, so the
                // binder is then always used through transactions.
                if (iinterface != null && (iinterface instanceof IRemoteCallBack)) {
                    iremotecallback = (IRemoteCallBack) iinterface;
                } else {
                    iremotecallback = new RemoteCallBackProxy(remote);
                }
            }
            return iremotecallback;
        }

        @Override
        public boolean onTransact(int i, Parcel parcel, Parcel parcel1, int j) throws RemoteException {
            boolean flag = true;
            switch (i) {
                default:
                    // Unknown codes go to Binder's default handling, whose return value is passed
                    // back instead of true.
                    flag = super.onTransact(i, parcel, parcel1, j);
                    break;
                case 1:
                    parcel.enforceInterface("com.briremex.client.httpservice.aidl.IRemoteCallBack");
                    BlockParcel result;
                    // A leading int marks presence: 0 means the sender passed null and no
                    // BlockParcel data follows; any other value means CREATOR reads the string and
                    // bundle next.
                    if (0 != parcel.readInt()) {
                        result = (BlockParcel) BlockParcel.CREATOR
                                .createFromParcel(parcel);
                    } else {
                        result = null;
                    }
                    String resultCode = parcel.readString();
                    onResult(result, resultCode);
                    // Writes the no-exception header that the caller's readException checks before
                    // it reads anything else from the reply.
                    parcel1.writeNoException();
                    break;
                case INTERFACE_TRANSACTION:
                    parcel1.writeString("com.briremex.client.httpservice.aidl.IRemoteCallBack");
                    break;
            }
            return flag;
        }
    }
}
