/*
 * Reads device details from system services: screen dimensions that don't depend on orientation,
 * the telephony device id and the Wi-Fi MAC address. getMacAddress builds on getMacAddressRaw and
 * may switch Wi-Fi on for a while to read the address.
 */
package com.nd.dianjin.other;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.Display;
import android.view.WindowManager;

public class DeviceInfo {

    public static Integer[] getScreenSize(Context context) {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();

        // Returns [shorter side, longer side] in any orientation: an 800x480 landscape display
        // gives [480, 800], and a square one gives two equal sides.
        boolean isPortrait = display.getWidth() < display.getHeight();
        Integer width = isPortrait ? display.getWidth() : display.getHeight();
        Integer height = isPortrait ? display.getHeight() : display.getWidth();
        return new Integer[]{width, height};
    }

    public static String getDeviceId(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // Any exception, and a null or empty id, give an empty string. A found id is lowercased.
        try {
            String deviceId = tm.getDeviceId();
            if (!TextUtils.isEmpty(deviceId)) {
                return deviceId.toLowerCase();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    private static String getMacAddressRaw(Context context) {

        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wifiManager.getConnectionInfo();
        // Colons are removed, so the 17-character colon form becomes 12 hex digits. A null or
        // empty address gives an empty string.
        String macAddress = info.getMacAddress();

        if (TextUtils.isEmpty(macAddress)) {
            return "";
        } else {
            return macAddress.replaceAll(":", "");
        }
    }

    public static String getMacAddress(Context context) {
        String mac = getMacAddressRaw(context);

        // With Wi-Fi off, Wi-Fi is turned on and the MAC is polled up to 5 times, 1 s apart. This
        // blocks for up to about 5 s. Wi-Fi is switched back off afterwards.
        if (TextUtils.isEmpty(mac)) {
            WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            // If Wi-Fi is already on but reports no MAC, there is no retry and the empty string is
            // returned. Wi-Fi is turned off again only when this method turned it on.
            if (!wifiManager.isWifiEnabled()) {
                wifiManager.setWifiEnabled(true);
                for (int i = 0; i < 5; i++) {
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e1) {
                        e1.printStackTrace();
                    }
                    mac = getMacAddressRaw(context);
                    if (!TextUtils.isEmpty(mac)) {
                        break;
                    }
                }
                wifiManager.setWifiEnabled(false);
            }
        }
        Logger.info("mac", mac);
        return mac;
    }
}
