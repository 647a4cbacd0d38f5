/*
 * One buyable plan made of an id and two display strings. The id is what PayActivity passes on to
 * the recharge record once payment succeeds. All three strings are parceled so the plan can be
 * carried to another screen in an Intent's extras.
 */
package com.mitezo.bj_wifi_truck.component;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 可购买的流量套餐：名称为 title，描述为价格
 */
public class OrderRecord implements Parcelable {
    private String mId;
    private String mTitle;
    private String mPrice;

    public OrderRecord(String id, String title, String price) {
        mId = id;
        mTitle = title;
        mPrice = price;
    }

    public String getId() {
        return mId;
    }

    public String getName() {
        return mTitle;
    }

    public String getDescription() {
        return mPrice;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order, id, title then price, must match the constructor's parameter order used
        // in createFromParcel.
        dest.writeString(mId);
        dest.writeString(mTitle);
        dest.writeString(mPrice);
    }

    public static final Creator<OrderRecord> CREATOR = new Creator<OrderRecord>() {
        @Override
        public OrderRecord createFromParcel(Parcel in) {
            return new OrderRecord(in.readString(), in.readString(), in.readString());
        }

        @Override
        public OrderRecord[] newArray(int size) {
            return new OrderRecord[size];
        }
    };
}
