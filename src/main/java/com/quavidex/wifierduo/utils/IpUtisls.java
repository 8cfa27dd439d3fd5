/*
 * Reads this phone's Wi-Fi address from WifiManager and formats it as dotted IPv4 text, first
 * octet from the low byte.
 */
package com.quavidex.wifierduo.utils;

import android.content.Context;
import android.net.wifi.WifiManager;

import com.quavidex.wifierduo.WacAplication;

/**
 * This phone's IPv4 address on its Wi-Fi link.
 */
public class IpUtisls {

    /**
     * Dotted text, e.g. "192.168.1.20"; "" when Wi-Fi has no address.
     */
    public static String getLocalIpAddress() {
        WifiManager wifiManager = (WifiManager) WacAplication.getInstance().getApplicationContext()
                .getSystemService(Context.WIFI_SERVICE);
        // 低字节在前
        int ip = wifiManager.getConnectionInfo().getIpAddress();
        // A value of 0 means the Wi-Fi link has no address.
        if (ip == 0) {
            return "";
        }
        // Example: 0x1401A8C0 gives 192.168.1.20. Masking with 0xFF drops the sign bits of the
        // high byte.
        return (ip & 0xFF) + "." + ((ip >> 8) & 0xFF) + "." + ((ip >> 16) & 0xFF) + "." + ((ip >> 24) & 0xFF);
    }
}
