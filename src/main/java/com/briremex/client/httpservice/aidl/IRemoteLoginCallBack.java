package com.briremex.client.httpservice.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Login callbacks; the stub maps onLoginStateChanged to code 1 and onLoginResult to code 2.
 */
public interface IRemoteLoginCallBack extends IInterface {

    public abstract void onLoginStateChanged(boolean flag, int i) throws RemoteException;

    public abstract void onLoginResult(String s, String s1, boolean flag, String s2) throws RemoteException;

    public abstract class Stub extends Binder implements IRemoteLoginCallBack {

        public Stub() {
            attachInterface(this, "com.briremex.client.httpservice.aidl.IRemoteLoginCallBack");
        }

        /**
         * A null binder gives null; a local object is returned as is; a remote binder is wrapped in
         * RemoteLoginCallBackProxy.
         */
        public static IRemoteLoginCallBack asInterface(IBinder remote) {
            IRemoteLoginCallBack iremotelogincallback;
            if (remote == null) {
                iremotelogincallback = null;
            } else {
                IInterface iinterface = remote
                        .queryLocalInterface("com.briremex.client.httpservice.aidl.IRemoteLoginCallBack");
                if (iinterface != null && (iinterface instanceof IRemoteLoginCallBack)) {
                    iremotelogincallback = (IRemoteLoginCallBack) iinterface;
                } else {
                    iremotelogincallback = new RemoteLoginCallBackProxy(remote);
                }
            }
            return iremotelogincallback;
        }

        @Override
        public boolean onTransact(int i, Parcel parcel, Parcel parcel1, int j) throws RemoteException {
            boolean flag = true;
            switch (i) {
                // Unknown codes go to Binder's default handling.
                default:
                    flag = super.onTransact(i, parcel, parcel1, j);
                    break;
                // Code 1: the boolean travels as an int, any nonzero value meaning true, followed by
                // the int argument. This read order must match the proxy's write order.
                case 1:
                    boolean flag1;
                    int k;
                    parcel.enforceInterface("com.briremex.client.httpservice.aidl.IRemoteLoginCallBack");
                    if (0 != parcel.readInt()) {
                        // flag is still true here, so this sets true.
                        flag1 = flag;
                    } else {
                        flag1 = false;
                    }
                    k = parcel.readInt();
                    onLoginStateChanged(flag1, k);
                    parcel1.writeNoException();
                    break;
                case INTERFACE_TRANSACTION:
                    parcel1.writeString("com.briremex.client.httpservice.aidl.IRemoteLoginCallBack");
                    break;
                // Code 2: two strings, a boolean as int, then a string. This is the same order
                // RemoteLoginCallBackProxy.onLoginResult writes.
                case 2:
                    parcel.enforceInterface("com.briremex.client.httpservice.aidl.IRemoteLoginCallBack");
                    String s = parcel.readString();
                    String s1 = parcel.readString();
                    boolean flag2;
                    String s2;
                    if (0 != parcel.readInt()) {
                        flag2 = flag;
                    } else {
                        flag2 = false;
                    }
                    s2 = parcel.readString();
                    onLoginResult(s, s1, flag2, s2);
                    parcel1.writeNoException();
                    break;
            }
            return flag;
        }
    }
}
