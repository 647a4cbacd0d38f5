/*
 * Shows the phone's Wi-Fi signal strength, the battery level read from the device API, and a list
 * of DeviceData entries with IP, MAC, name and time. onCreate creates the adapter before initView
 * attaches it to the list, then starts the background load and reads the signal once. While the
 * page is resumed a receiver listens for RSSI changes and refreshes the signal label. The
 * background job fetches the battery figure and then the device list; success fills the adapter
 * and battery label, failure shows a toast and closes the page.
 */
package com.mitezo.bj_wifi_truck.gui.main;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.mitezo.bj_wifi_truck.R;
import com.mitezo.bj_wifi_truck.api.DeviceApi;
import com.mitezo.bj_wifi_truck.data.DeviceData;
import com.mitezo.bj_wifi_truck.gui.BaseActivity;
import com.mitezo.bj_wifi_truck.util.Animation;
import com.mitezo.casa.thread.Run;
import com.mitezo.casa.thread.ThreadListener;
import com.mitezo.casa.utils.Logger;

import java.util.ArrayList;

public class DeviceStatusActivity extends BaseActivity {

    private static final String TAG = DeviceStatusActivity.class.getSimpleName();

    private TextView mWifiTextView;
    private TextView mBatteryTextView;

    private ListView mListView;

    private Context mContext;

    private DevicesAdapter mDevicesAdapter;

    /**
     * Formatted with a signal word chosen from the signal level in updateWifi.
     */
    private static final String WIFI_PATTERN = "WIFI 信号: %s";
    /**
     * %d takes the battery integer and %% prints a literal percent sign, so 57 becomes the label
     * ending in "57 %".
     */
    private static final String BATTERY_PATTERN = "剩余电量: %d %%";

    /**
     * Written on the worker thread inside call() and read later in onSuccess; it stays 0 until a
     * reading is parsed.
     */
    private int mCurrentBattery = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;

        setContentView(R.layout.activity_device_status);
        // The adapter must exist before initView, because setAdapter there receives this
        // reference.
        mDevicesAdapter = new DevicesAdapter(mContext);

        initView();

        loadDevicesMac();

        updateWifi();
    }

    private void updateWifi() {
        final WifiManager wifiManager = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        // A null BSSID means the phone is not associated with an access point, and the label is
        // then left unchanged.
        if (wifiInfo.getBSSID() != null) {
            String ssid = wifiInfo.getSSID();
            // With 5 levels the platform returns a value from 0 to 4, which the switch below maps
            // to a word.
            int level = WifiManager.calculateSignalLevel(wifiInfo.getRssi(), 5);
            int linkSpeed = wifiInfo.getLinkSpeed();
            String linkSpeedUnits = WifiInfo.LINK_SPEED_UNITS;

            Logger.d(TAG, "Ssid: %s signal level: %s speed: %s units: %s", ssid, level, linkSpeed, linkSpeedUnits);
            if (null != mWifiTextView) {
                // The switch covers every value from 0 to 4, so this default is always replaced.
                String power = "一般";
                switch (level) {
                    case 0: {
                        power = "很差";
                    }
                    break;

                    case 1: {
                        power = "不好";
                    }
                    break;

                    case 2: {
                        power = "一般";
                    }
                    break;

                    case 3: {
                        power = "很好";
                    }
                    break;

                    case 4: {
                        power = "极强";
                    }
                    break;
                }
                mWifiTextView.setText(String.format(WIFI_PATTERN, power));
            }
        }
    }

    private void loadDevicesMac() {
        startLoad("正在加载...", "系统正在处理您的请求");
        Run.getInstance().submit(new ThreadListener<ArrayList<DeviceData>>() {
            @Override
            public ArrayList<DeviceData> call() throws Exception {

                // The battery is fetched and parsed before the device list; a reply that is not an
                // integer makes parseInt throw, and the list is then never requested.
                mCurrentBattery = Integer.parseInt(DeviceApi.getInstance().deviceBattery());
                return DeviceApi.getInstance().deviceMac();
            }

            @Override
            public void onSuccess(ArrayList<DeviceData> data) {
                // Runs when call() returned normally; the dialog is closed before the views are
                // updated.
                stopLoad();
                if (null != mDevicesAdapter) {
                    mDevicesAdapter.setData(data);

                }

                if (null != mBatteryTextView) {
                    // Uses the value stored by call(), which finished before this callback.
                    mBatteryTextView.setText(String.format(BATTERY_PATTERN, mCurrentBattery));
                }
            }

            @Override
            public void onFail(Throwable e) {
                e.printStackTrace();
                stopLoad();

                Toast.makeText(getApplicationContext(), "找不到汇盒，请确保您的手机与汇盒wifi相连", Toast.LENGTH_LONG).show();
                // Failure closes the page, since it has nothing to show without the device data.
                finish();
            }
        });
    }

    private void initView() {
        mWifiTextView = (TextView) findViewById(R.id.device_status_wifi_power);
        mBatteryTextView = (TextView) findViewById(R.id.device_status_battery);
        mListView = (ListView) findViewById(R.id.deivce_status_list);
        mListView.setAdapter(mDevicesAdapter);

        findViewById(R.id.btnBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                finish();
                Animation.getPageSlideOutAnim(DeviceStatusActivity.this);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registration here is paired with unregistration in onPause, so updates arrive only while
        // the page is in the foreground.
        registerReceiver(mReceiver, new IntentFilter(
                WifiManager.RSSI_CHANGED_ACTION));
    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterReceiver(mReceiver);
    }

    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // The action is rechecked even though the filter only admits RSSI changes.
            if (action.equals(WifiManager.RSSI_CHANGED_ACTION)) {
                updateWifi();
            }
        }
    };

    private class DevicesAdapter extends BaseAdapter {

        private LayoutInflater layoutInflater;
        private ArrayList<DeviceData> data;

        public DevicesAdapter(final Context context) {
            layoutInflater = LayoutInflater.from(context);

        }

        /**
         * Replaces the whole list and makes the ListView query getCount and getView again.
         */
        public void setData(final ArrayList<DeviceData> data) {
            this.data = data;
            this.notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            // Before setData is called the list shows zero rows instead of failing on the null
            // list.
            return null == data ? 0 : data.size();
        }

        @Override
        public Object getItem(final int position) {
            return null;
        }

        @Override
        public long getItemId(final int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            // A new row is inflated only when there is no recycled view; the holder stored as the
            // tag saves repeated findViewById calls on reuse.
            if (null == convertView) {
                convertView = layoutInflater.inflate(R.layout.view_device, parent, false);
                holder = new ViewHolder();
                holder.deviceIpTextView = (TextView) convertView.findViewById(R.id.device_status_ip);
                holder.deviceMacTextView = (TextView) convertView.findViewById(R.id.device_status_mac);
                holder.deviceNameTextView = (TextView) convertView.findViewById(R.id.device_status_name);
                holder.deviceTimeTextView = (TextView) convertView.findViewById(R.id.deivce_status_time);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // getCount is 0 while data is null, so this is only reached after setData has supplied
            // a list.
            DeviceData deviceData = data.get(position);
            holder.deviceIpTextView.setText(deviceData.ip);
            holder.deviceMacTextView.setText(deviceData.mac);
            holder.deviceNameTextView.setText(deviceData.name);
            holder.deviceTimeTextView.setText(deviceData.time);

            return convertView;
        }

        private class ViewHolder {
            public TextView deviceMacTextView;
            public TextView deviceIpTextView;
            public TextView deviceNameTextView;
            public TextView deviceTimeTextView;
        }
    }
}
