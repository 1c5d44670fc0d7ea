/*
 * Server-side Binder contract for a request service. The Stub decodes incoming transactions and
 * calls the implementation's methods: code 1 submits a RemoteRequest with an IRemoteCallBack for
 * the result, code 2 asks whether it is connected, and code 4 registers an IRemoteLoginCallBack.
 * Code 3 consumes two strings and replies with a null string without calling any method. Results
 * go back as a no-exception header followed by an int-encoded boolean.
 */
package com.briremex.client.httpservice.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface RemoteService extends IInterface {

    public abstract void handleRequest(RemoteRequest request, IRemoteCallBack callBack);

    public abstract boolean isConnected();

    public abstract boolean registerLoginCallBack(IRemoteLoginCallBack callBack);

    public abstract class Stub extends Binder implements RemoteService {

        public Stub() {
            attachInterface(this, "com.briremex.client.httpservice.aidl.RemoteService");
        }

        /**
         * Since the Stub is the Binder itself, the object returned here is what the service hands
         * to clients.
         */
        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int i, Parcel parcel, Parcel parcel1, int j) throws RemoteException {
            boolean flag = true;
            switch (i) {
                default:
                    flag = super.onTransact(i, parcel, parcel1, j);
                    break;
                case 1:
                    parcel.enforceInterface("com.briremex.client.httpservice.aidl.RemoteService");
                    RemoteRequest request;
                    // A zero presence int means the caller sent no request, and handleRequest then
                    // receives null.
                    if (0 != parcel.readInt()) {
                        request = (RemoteRequest) RemoteRequest.CREATOR
                                .createFromParcel(parcel);
                    } else {
                        request = null;
                    }
                    // The caller's callback arrives as a raw binder; asInterface turns it into a
                    // local object or a proxy, and a null binder yields a null callback.
                    handleRequest(request, IRemoteCallBack.Stub.asInterface(parcel.readStrongBinder()));
                    parcel1.writeNoException();
                    break;
                case 2:
                    parcel.enforceInterface("com.briremex.client.httpservice.aidl.RemoteService");
                    boolean connected = isConnected();
                    parcel1.writeNoException();
                    // The boolean is written after the no-exception header, so the caller must
                    // read the header first and then the int, where 1 means connected.
                    parcel1.writeInt(connected ? 1 : 0);
                    break;
                case INTERFACE_TRANSACTION:
                    parcel1.writeString("com.briremex.client.httpservice.aidl.RemoteService");
                    break;
                case 3:
                    parcel.enforceInterface("com.briremex.client.httpservice.aidl.RemoteService");
                    // Both strings must still be read so the parcel is fully consumed, although
                    // neither value is used.
                    parcel.readString();
                    parcel.readString();
                    parcel1.writeNoException();
                    parcel1.writeString(null);
                    break;
                case 4:
                    parcel.enforceInterface("com.briremex.client.httpservice.aidl.RemoteService");
                    // The registration outcome goes back as 1 or 0, the same int encoding used for
                    // isConnected.
                    boolean registered = registerLoginCallBack(IRemoteLoginCallBack.Stub
                            .asInterface(parcel.readStrongBinder()));
                    parcel1.writeNoException();
                    parcel1.writeInt(registered ? 1 : 0);
                    break;
            }
            return flag;
        }
    }
}
