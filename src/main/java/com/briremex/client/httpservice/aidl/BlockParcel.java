/*
 * Parcelable result that carries an action and an optional Bundle, written as a string and then a
 * bundle; BlockParcelCreator must read them back in that same order.
 */
package com.briremex.client.httpservice.aidl;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * 返回结果：操作码和结果数据，按 BlockParcelCreator 读取的顺序写入
 */
public class BlockParcel implements Parcelable {
    protected String action;
    /**
     * Stays null when the one-argument constructor is used, which writeBundle accepts.
     */
    protected Bundle extras;

    public BlockParcel(String action) {
        this.action = action;
    }

    public BlockParcel(String action, Bundle extras) {
        this.action = action;
        this.extras = extras;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(action);
        dest.writeBundle(extras);
    }

    public static final Creator CREATOR = new BlockParcelCreator();
}
