/*
 * Four strings for one past order: account id, date, plan title and price, kept exactly as given.
 * It is Parcelable so it can be put in a Bundle.
 */
package com.mitezo.bj_wifi_truck.component;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 订单历史记录：账号、日期、套餐名称、价格
 */
public class OrderHistoryRecord implements Parcelable {
    private String mId;
    private String mDate;
    private String mTitle;
    private String mPrice;

    public OrderHistoryRecord(String id, String date, String title, String price) {
        mId = id;
        mDate = date;
        mTitle = title;
        mPrice = price;
    }

    public String getId() {
        return mId;
    }

    public String getDate() {
        return mDate;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getPrice() {
        return mPrice;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeString accepts null, and the matching reads below return it as null in this same
        // order.
        dest.writeString(mId);
        dest.writeString(mDate);
        dest.writeString(mTitle);
        dest.writeString(mPrice);
    }

    public static final Creator<OrderHistoryRecord> CREATOR = new Creator<OrderHistoryRecord>() {
        @Override
        public OrderHistoryRecord createFromParcel(Parcel in) {
            // Arguments are evaluated left to right, so id, date, title and price come back in the
            // order they were written.
            return new OrderHistoryRecord(in.readString(), in.readString(), in.readString(), in.readString());
        }

        @Override
        public OrderHistoryRecord[] newArray(int size) {
            return new OrderHistoryRecord[size];
        }
    };
}
