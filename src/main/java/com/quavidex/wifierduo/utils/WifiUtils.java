/*
 * Wraps WifiManager calls used by the network list, and maps scan capabilities to
 * Constants.SECURITY_* values.
 */
package com.quavidex.wifierduo.utils;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;

import java.util.ArrayList;
import java.util.List;

/**
 * WifiManager calls used by the network list: switch Wi-Fi on, scan, read the results.
 */
public class WifiUtils {

    private WifiManager mWifiManager;

    public WifiUtils(Context context) {
        // The application context is used, so this helper does not hold on to an activity.
        mWifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    }

    public void WifiOpen() {
        if (!mWifiManager.isWifiEnabled()) {
            // Enabling is requested only when Wi-Fi is off. The boolean result is ignored.
            mWifiManager.setWifiEnabled(true);
        }
    }

    public void WifiStartScan() {
        // Returns before the scan finishes. getScanResults returns the results available when it
        // is called.
        mWifiManager.startScan();
    }

    /**
     * The last scan's results, empty rather than null.
     */
    public List<ScanResult> getScanResults() {
        List<ScanResult> results = mWifiManager.getScanResults();
        return results != null ? results : new ArrayList<ScanResult>();
    }

    public List<WifiConfiguration> getConfiguration() {
        return mWifiManager.getConfiguredNetworks();
    }

    /**
     * Constants.SECURITY_* from the capabilities, SECURITY_NONE for an open network.
     */
    public static int getSecurity(ScanResult result) {
        String cap = result.capabilities;
        // WEP is checked first, then PSK or SAE, then EAP. For example,
        // "[WPA2-PSK-CCMP][WPA2-EAP]" gives PSK.
        if (cap.contains("WEP")) {
            return Constants.SECURITY_WEP;
        } else if (cap.contains("PSK") || cap.contains("SAE")) {
            // SAE (WPA3) 也需要密码
            return Constants.SECURITY_PSK;
        } else if (cap.contains("EAP")) {
            return Constants.SECURITY_EAP;
        }
        return Constants.SECURITY_NONE;
    }
}
