/*
 * Public fields named after the JSON keys that Gson fills in DeviceApi.deviceMac.
 */
package com.mitezo.bj_wifi_truck.data;

/**
 * 连接在汇盒上的设备
 */
public class DeviceData {
    public String ip;
    public String mac;
    public String name;
    public String time;
}
