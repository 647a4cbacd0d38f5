/*
 * Signs in, sets up a Wi-Fi connection and a box battery value, then opens the device status
 * screen from the main screen. The test checks the battery text, the list of connected devices and
 * the signal label. It also checks that the label updates on an RSSI broadcast and that the list
 * survives a rebuild. A second opening with the box offline must show a toast and finish. The
 * finally block restores battery, box state and signal level, which later tests share.
 */
package com.mitezo.bj_wifi_truck;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.widget.ListView;
import android.widget.TextView;

import com.mitezo.bj_wifi_truck.gui.main.DeviceStatusActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.shadows.ShadowWifiManager;

import stub.Stubs;

public class DeviceStatusTest extends SignedInTestBase {

    @Test
    public void showsBatteryDevicesAndWifiLevelThenClosesWhenBoxIsGone() {
        Activity main = signIn("13900060001", 1);
        Stubs.setBattery("57");
        // A signal level of 1 maps to the strongest label, 极强.
        ShadowWifiManager.setSignalLevelInPercent(1f);
        WifiInfo info = ShadowWifiInfo.newInstance();
        // The BSSID is set on the connection info that the screen reads through WifiManager.
        shadowOf(info).setBSSID("a4:5e:60:00:00:01");
        shadowOf((WifiManager) main.getApplicationContext().getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
        try {
            click(main, R.id.btnDeviceStatus);
            Activity status = next(main, DeviceStatusActivity.class);
            TextView battery = status.findViewById(R.id.device_status_battery);
            // The battery text is filled in from a background call, so it stays empty until the
            // looper delivers the result.
            waitFor(() -> battery.getText().length() > 0);
            assertEquals("剩余电量: 57 %", battery.getText().toString());
            ListView list = status.findViewById(R.id.deivce_status_list);
            // Two rows come from the box's device list; row 0 is checked field by field.
            assertEquals(2, list.getAdapter().getCount());
            android.view.View row = list.getAdapter().getView(0, null, list);
            assertEquals("iPhone 192.168.43.100 a4:5e:60:c2:11:07", ((TextView) row.findViewById(R.id.device_status_name)).getText()
                    + " " + ((TextView) row.findViewById(R.id.device_status_ip)).getText() + " " + ((TextView) row.findViewById(R.id.device_status_mac)).getText());
            TextView label = status.findViewById(R.id.device_status_wifi_power);
            assertEquals("WIFI 信号: 极强", label.getText().toString());
            // The rebuilt screen sets its adapter after its own background call, so the adapter is
            // null until then.
            ListView turned = rotated(status).findViewById(R.id.deivce_status_list);
            waitFor(() -> turned.getAdapter() != null && turned.getAdapter().getCount() == 2);
            ShadowWifiManager.setSignalLevelInPercent(0.25f);
            // Sent while label still belongs to the first screen, so the wait proves its receiver
            // turned level 0.25 into 不好.
            status.sendBroadcast(new Intent(WifiManager.RSSI_CHANGED_ACTION));
            waitFor(() -> "WIFI 信号: 不好".equals(label.getText().toString()));

            // With the box offline, a fresh screen shows the toast and finishes itself.
            Stubs.setBoxOnline(false);
            click(main, R.id.btnDeviceStatus);
            Activity gone = next(main, DeviceStatusActivity.class);
            waitToast("找不到汇盒，请确保您的手机与汇盒wifi相连");
            assertTrue(gone.isFinishing());
        } finally {
            ShadowWifiManager.setSignalLevelInPercent(1f);
            Stubs.setBoxOnline(true);
            Stubs.setBattery("85");
        }
    }
}
