/*
 * Builds the root of the box's TF card as the sdcard SMB share on DeviceApi's host, and returns
 * null when the URL is rejected as malformed.
 */
package com.mitezo.bj_wifi_truck.api;

import com.mitezo.casa.utils.Logger;

import java.net.MalformedURLException;

import jcifs.smb.SmbFile;

/**
 * 汇盒 TF 卡：以访客身份访问的 SMB 共享 sdcard
 */
public class DeviceTFApi {
    private static final String TAG = DeviceTFApi.class.getSimpleName();

    public SmbFile getRoot() {
        try {
            return new SmbFile("smb://" + DeviceApi.BOX_HOST + "/sdcard/");
        } catch (MalformedURLException e) {
            Logger.e(TAG, "" + e);
            return null;
        }
    }
}
