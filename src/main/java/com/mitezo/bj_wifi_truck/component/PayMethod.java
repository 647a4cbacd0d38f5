/*
 * Immutable holder for a payment option's icon resource id, title and description. It is not
 * Parcelable, so it cannot be put in a Bundle.
 */
package com.mitezo.bj_wifi_truck.component;

/**
 * 支付方式：图标资源、名称、描述
 */
public class PayMethod {
    private int mImage;
    private String mTitle;
    private String mDescription;

    public PayMethod(int image, String title, String description) {
        mImage = image;
        mTitle = title;
        mDescription = description;
    }

    public int getImage() {
        return mImage;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getDescription() {
        return mDescription;
    }
}
