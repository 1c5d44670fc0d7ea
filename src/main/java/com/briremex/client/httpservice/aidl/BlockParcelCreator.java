/*
 * Rebuilds a BlockParcel from a parcel by reading a string for its constructor and then a Bundle
 * into extras, so the writer must emit them in that same order.
 */
package com.briremex.client.httpservice.aidl;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 返回结果BlockParcel序列化类
 *
 */
final class BlockParcelCreator implements Parcelable.Creator {

    @Override
    public final Object createFromParcel(Parcel source) {
        BlockParcel blockParcel = new BlockParcel(source.readString());
        blockParcel.extras = source.readBundle();
        return blockParcel;
    }

    @Override
    public final Object[] newArray(int size) {
        return new BlockParcel[size];
    }
}
