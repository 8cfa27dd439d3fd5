/*
 * Holds one speaker's identity as heard on the network. The fields are set once in the constructor
 * and never changed, since there are no setters.
 */
package com.quavidex.wifierduo.devicemanager;

/**
 * One speaker heard on the network: its IP, MAC, name and protocol version.
 */
public class Device {

    private String ip;
    private String mac;
    private String name;
    private String version;
    // 电量等级 0..10；音箱不上报电量，默认满格
    private String batteryPercent = "10";

    public Device(String ip, String mac, String name, String version) {
        this.ip = ip;
        this.mac = mac;
        this.name = name;
        this.version = version;
    }

    public String getIp() {
        return ip;
    }

    public String getMac() {
        return mac;
    }

    public String getName() {
        return name;
    }

    public String getBatteryPercent() {
        return batteryPercent;
    }
}
