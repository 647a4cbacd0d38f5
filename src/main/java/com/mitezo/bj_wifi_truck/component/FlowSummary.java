/*
 * Holds today's, this month's and remaining usage together with the total quota, all as ints. The
 * used share of the quota is derived from the remaining amount and the total. The fields are
 * parceled in declaration order, and createFromParcel reads them back in that order.
 */
package com.mitezo.bj_wifi_truck.component;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 流量总览：今日、本月、剩余及总量
 */
public class FlowSummary implements Parcelable {
    private int mTodayUsage;
    private int mMonthUsage;
    private int mRemainUsage;
    private int mTotalQuota;

    public FlowSummary(int today, int month, int remain, int total) {
        mTodayUsage = today;
        mMonthUsage = month;
        mRemainUsage = remain;
        mTotalQuota = total;
    }

    public int getTodayUsage() {
        return mTodayUsage;
    }

    public int getRemainUsage() {
        return mRemainUsage;
    }

    public int getTotalQuota() {
        return mTotalQuota;
    }

    /**
     * 已使用流量占总量的百分比，总量为 0 时为 0
     */
    public int getUsagePercentage() {
        if (mTotalQuota == 0) {
            return 0;
        }
        // Used is the total minus the remaining amount, and 100L makes the product a long so large
        // quotas do not overflow. Example: total 1000 and remain 250 give 750 * 100 / 1000 = 75.
        // Integer division truncates, so 99.9% shows as 99.
        return (int) ((mTotalQuota - mRemainUsage) * 100L / mTotalQuota);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mTodayUsage);
        dest.writeInt(mMonthUsage);
        dest.writeInt(mRemainUsage);
        dest.writeInt(mTotalQuota);
    }

    public static final Creator<FlowSummary> CREATOR = new Creator<FlowSummary>() {
        @Override
        public FlowSummary createFromParcel(Parcel in) {
            // Reads today, month, remain and total in the order they were written, which is also
            // the constructor's parameter order.
            return new FlowSummary(in.readInt(), in.readInt(), in.readInt(), in.readInt());
        }

        @Override
        public FlowSummary[] newArray(int size) {
            return new FlowSummary[size];
        }
    };
}
