/*
 * Binder interface for login notifications with two callbacks. Transaction 1 carries a login state
 * change as an int-encoded boolean and a login type; transaction 2 carries a login result as user
 * name, msisdn, success flag and result code. The Stub decodes either one and calls the matching
 * abstract method, while RemoteLoginCallBackProxy encodes the same fields in the same order on the
 * sending side. asInterface picks between the local object and that proxy.
 */
package com.briremex.client.httpservice.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IRemoteLoginCallBack extends IInterface {

    public abstract void onLoginStateChanged(boolean loggedIn, int loginType) throws RemoteException;

    public abstract void onLoginResult(String userName, String msisdn, boolean success, String resultCode) throws RemoteException;

    public abstract class Stub extends Binder implements IRemoteLoginCallBack {

        public Stub() {
            attachInterface(this, "com.briremex.client.httpservice.aidl.IRemoteLoginCallBack");
        }

        public static IRemoteLoginCallBack asInterface(IBinder remote) {
            IRemoteLoginCallBack iremotelogincallback;
            if (remote == null) {
                iremotelogincallback = null;
            } else {
                IInterface iinterface = remote
                        .queryLocalInterface("com.briremex.client.httpservice.aidl.IRemoteLoginCallBack");
                // A binder from this process returns its own registered object, so calls skip
                // marshaling entirely.
                if (iinterface != null && (iinterface instanceof IRemoteLoginCallBack)) {
                    iremotelogincallback = (IRemoteLoginCallBack) iinterface;
                } else {
                    // A binder from another process, or one without this descriptor, is wrapped so
                    // each call becomes a transact.
                    iremotelogincallback = new RemoteLoginCallBackProxy(remote);
                }
            }
            return iremotelogincallback;
        }

        @Override
        public boolean onTransact(int i, Parcel parcel, Parcel parcel1, int j) throws RemoteException {
            boolean flag = true;
            switch (i) {
                default:
                    flag = super.onTransact(i, parcel, parcel1, j);
                    break;
                case 1:
                    boolean loggedIn;
                    int loginType;
                    parcel.enforceInterface("com.briremex.client.httpservice.aidl.IRemoteLoginCallBack");
                    // Booleans travel as ints: the proxy writes 1 for true and 0 for false, and
                    // here any non-zero value reads as true.
                    if (0 != parcel.readInt()) {
                        loggedIn = true;
                    } else {
                        loggedIn = false;
                    }
                    loginType = parcel.readInt();
                    onLoginStateChanged(loggedIn, loginType);
                    parcel1.writeNoException();
                    break;
                case INTERFACE_TRANSACTION:
                    parcel1.writeString("com.briremex.client.httpservice.aidl.IRemoteLoginCallBack");
                    break;
                // Reads user name, then msisdn, then the success int, then result code; this must
                // match the write order in RemoteLoginCallBackProxy.onLoginResult, or the fields
                // shift into each other.
                case 2:
                    parcel.enforceInterface("com.briremex.client.httpservice.aidl.IRemoteLoginCallBack");
                    String userName = parcel.readString();
                    String msisdn = parcel.readString();
                    boolean success;
                    String resultCode;
                    if (0 != parcel.readInt()) {
                        success = true;
                    } else {
                        success = false;
                    }
                    resultCode = parcel.readString();
                    onLoginResult(userName, msisdn, success, resultCode);
                    parcel1.writeNoException();
                    break;
            }
            return flag;
        }
    }
}
