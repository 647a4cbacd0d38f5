/*
 * Immutable pair of a day of the month and that day's usage, both ints. It is Parcelable so it can
 * be put in a Bundle or Intent.
 */
package com.mitezo.bj_wifi_truck.component;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 单日流量用量
 */
public class FlowDailyRecord implements Parcelable {
    private int mDay;
    private int mUsage;

    public FlowDailyRecord(int day, int usage) {
        mDay = day;
        mUsage = usage;
    }

    public int getDay() {
        return mDay;
    }

    public int getUsage() {
        return mUsage;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order, day then usage, must match the order in which createFromParcel reads
        // them.
        dest.writeInt(mDay);
        dest.writeInt(mUsage);
    }

    public static final Creator<FlowDailyRecord> CREATOR = new Creator<FlowDailyRecord>() {
        @Override
        public FlowDailyRecord createFromParcel(Parcel in) {
            // Java evaluates arguments left to right, so the first readInt is the day and the
            // second is the usage.
            return new FlowDailyRecord(in.readInt(), in.readInt());
        }

        @Override
        public FlowDailyRecord[] newArray(int size) {
            return new FlowDailyRecord[size];
        }
    };
}
