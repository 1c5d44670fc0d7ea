/*
 * Parcelable request that carries an action string and an optional Bundle of extras. The
 * no-argument constructor leaves both null, and RemoteRequestCreator fills them when a request is
 * read back from a parcel.
 */
package com.briremex.client.httpservice.aidl;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

public class RemoteRequest implements Parcelable {
    protected String action;
    protected Bundle extras;

    public RemoteRequest() {
        action = null;
        extras = null;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes action before extras, the order RemoteRequestCreator reads them back in.
        dest.writeString(action);
        dest.writeBundle(extras);
    }

    public final String getAction() {
        return action;
    }

    public final Bundle getExtras() {
        return extras;
    }

    public static final Creator CREATOR = new RemoteRequestCreator();
}
