/*
 * Copies selected fields of a speaker's device-info JSON into Strings once, in the constructor;
 * the getters only return them.
 */
package com.quavidex.wifierduo.entity;

import org.json.JSONObject;

import java.io.Serializable;

/**
 * The speaker's GetDeviceInfo reply; a key missing from the reply stays null.
 */
public class DeviceInfoEntity implements Serializable {

    /**
     * Serializable lets an instance travel in an Intent extra or Bundle, and the fixed id keeps
     * its serialized form stable.
     */
    private static final long serialVersionUID = 1L;

    private String ssid;
    private String firmware;
    private String MAC;
    private String release;
    private String bt_ver;
    private String uuid;
    private String rssi;

    public DeviceInfoEntity(JSONObject json) {
        ssid = json.optString("ssid", null);
        firmware = json.optString("firmware", null);
        MAC = json.optString("MAC", null);
        release = json.optString("release", null);
        bt_ver = json.optString("bt_ver", null);
        uuid = json.optString("uuid", null);
        // optString turns a non-string value into its text, so a numeric rssi of -52 is stored as
        // "-52". Only an absent key yields the null fallback.
        rssi = json.optString("rssi", null);
    }

    public String getSsid() {
        return ssid;
    }

    public String getFirmware() {
        return firmware;
    }

    public String getMAC() {
        return MAC;
    }

    public String getRelease() {
        return release;
    }

    public String getBt_ver() {
        return bt_ver;
    }

    public String getUuid() {
        return uuid;
    }

    public String getRssi() {
        return rssi;
    }
}
