/*
 * Restores a RemoteRequest by reading the action string and then the extras Bundle, mirroring
 * RemoteRequest.writeToParcel field by field.
 */
package com.briremex.client.httpservice.aidl;

import android.os.Parcel;
import android.os.Parcelable;

final class RemoteRequestCreator implements Parcelable.Creator {

    @Override
    public final Object createFromParcel(Parcel source) {
        RemoteRequest req = new RemoteRequest();
        req.action = source.readString();
        req.extras = source.readBundle();
        return req;
    }

    @Override
    public final Object[] newArray(int size) {
        return new RemoteRequest[size];
    }
}
