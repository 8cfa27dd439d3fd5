// Stand-in for the OmniConfig SDK's OmniCfgReceiver: one speaker's reply to the OmniConfig datagram,
// {"mac":"..","ip":".."} as the speaker sends it, plus what the sender knows about the configuration.
package com.montage.omnicfgprivatelib.utils;

import com.montage.omnicfgprivatelib.contants.Constants;
import com.montage.omnicfgprivatelib.contants.OmniSetting;

import org.json.JSONObject;

public class OmniCfgReceiver {
    private final String json, mac, address, ssid, serviceAddress;

    OmniCfgReceiver(JSONObject reply, String fromAddress, String ssid, String serviceAddress) {
        this.json = reply.toString();
        this.mac = reply.optString("mac");
        this.address = reply.optString("ip", fromAddress);
        this.ssid = ssid;
        this.serviceAddress = serviceAddress;
    }

    /** The speaker's MAC from its reply. */
    public String getDeviceMac() { return mac; }

    /** The speaker's IP from its reply (else the address the reply came from). */
    public String getAddress() { return address; }

    /** The SSID the sender sent. */
    public String getDeviceApInfo() { return ssid; }

    /** Not in the reply: always "". */
    public String getProductId() { return ""; }

    /** Total configuration time in seconds, from Constants.Threshold. */
    public int getConfigTimeout() { return Constants.Threshold.getTotalApplyTime() / 1000; }

    /** Not in the reply: always 0. */
    public int getDeviceApType() { return 0; }

    /** The address the sender sends the datagram to. */
    public String getServiceAddress() { return serviceAddress; }

    /** Not in the reply: always "". */
    public String getSsidMac() { return ""; }

    public int getVendorId() { return OmniSetting.getVendorId(); }

    /** The reply JSON text. */
    public String getJsonUdpData() { return json; }
}
