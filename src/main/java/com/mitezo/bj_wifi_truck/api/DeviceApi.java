/*
 * Reads the box's own HTTP endpoints at BOX_HOST. getData fetches a path, checks the JSON status
 * and returns the data object, which deviceBattery and deviceMac then pick apart. A status other
 * than ok becomes an ApiException with the errno and errmsg from the reply, and malformed JSON
 * becomes a JSON_FORMAT_ERROR ApiException. A single shared instance is used.
 */
package com.mitezo.bj_wifi_truck.api;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;
import com.mitezo.bj_wifi_truck.data.DeviceData;
import com.mitezo.casa.exception.ApiException;
import com.mitezo.casa.exception.NetworkException;
import com.mitezo.casa.network.Network;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * 汇盒本机接口（电量、已连接设备）
 */
public class DeviceApi {
    private static final String TAG = DeviceApi.class.getSimpleName();

    // 汇盒地址
    public static final String BOX_HOST = System.getProperty("box.host", "192.168.43.1");

    private static final DeviceApi INSTANCE = new DeviceApi();

    private DeviceApi() {
    }

    public static DeviceApi getInstance() {
        return INSTANCE;
    }

    /** GET 汇盒接口，status 不是 ok 时抛出带 errno 的 ApiException，返回 data */
    private JsonObject getData(String path) throws NetworkException, ApiException {
        try {
            JsonObject jsonObject = new JsonParser().parse(Network.getInstance().get("http://" + BOX_HOST + path)).getAsJsonObject();
            if (!jsonObject.get(ApiConstanct.STATUS).getAsString().equals(ApiConstanct.OK)) {
                throw new ApiException(jsonObject.get(ApiConstanct.ERROR_NO).getAsInt(), jsonObject.get("errmsg").getAsString());
            }
            return jsonObject.getAsJsonObject(ApiConstanct.RESPONSE_DATA);
        } catch (JsonSyntaxException e) {
            // Only JSON syntax errors are turned into this exception type here.
            throw new ApiException(ApiException.TYPE.JSON_FORMAT_ERROR);
        }
    }

    // 剩余电量
    public String deviceBattery() throws NetworkException, ApiException {
        return getData("/battery").get("battery").getAsString();
    }

    // 已连接的设备
    public ArrayList<DeviceData> deviceMac() throws NetworkException, ApiException {
        // Gson fills each element's ip, mac, name and time into the DeviceData fields with the
        // same names.
        DeviceData[] devices = new Gson().fromJson(getData("/devices").get("devices"), DeviceData[].class);
        // Copied into an ArrayList so callers get a list they can resize; the list from
        // Arrays.asList alone has a fixed size.
        return new ArrayList<>(Arrays.asList(devices));
    }
}
