/*
 * Wraps one int so it can travel through a Parcel: writeToParcel writes it, and CREATOR rebuilds
 * the object through the private constructor, which reads it back.
 */
package com.zenlelor.trx.adapters;

import android.os.Parcel;
import android.os.Parcelable;

public class AppParcelabe implements Parcelable {
    private int mData;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mData);
    }

    public static final Parcelable.Creator<AppParcelabe> CREATOR
            = new Parcelable.Creator<AppParcelabe>() {
        @Override
        public AppParcelabe createFromParcel(Parcel in) {
            return new AppParcelabe(in);
        }

        @Override
        public AppParcelabe[] newArray(int size) {
            return new AppParcelabe[size];
        }
    };

    private AppParcelabe(Parcel in) {

        // Reads must follow the order writeToParcel wrote in.
        mData = in.readInt();
    }
}
