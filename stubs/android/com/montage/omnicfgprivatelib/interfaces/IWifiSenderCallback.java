// Stand-in for the OmniConfig SDK's sender callback interface: the methods the app implements.
// The stand-in sender only ever calls onConfigDeviceSuccess.
package com.montage.omnicfgprivatelib.interfaces;

import com.montage.omnicfgprivatelib.utils.OmniCfgReceiver;

import java.util.ArrayList;

/**
 * Callbacks through which a sender reports configuration progress; none has a default body, so an
 * implementer must define each one.
 */
public interface IWifiSenderCallback {
    void onConfigDeviceSuccess(OmniCfgReceiver receiver);
    void onUpdateProbeInfo(ArrayList<OmniCfgReceiver> list);
    void onGetProbeInfoSuccess(ArrayList<OmniCfgReceiver> list);
    void onGetProbeInfoFailed();
    void onSetWifiInfoSuccess();
    void onApplyWifiConfigSuccess();
    void onApplyWifiConfigFailed();
    void onConfigAllDevicesSuccess();
    void onConfigAllDevicesFailed(String message);
    void onConfigInDirectModeSuccess();
    void onConfigInDirectModeFailed(String message);
    void onSetNonceSuccess(int nonce, boolean ok);
    void onGetDeviceAddressSuccess(String address);
    void onGetDeviceAddressFailed();
    void onSetDevicePassSuccess();
    void onGetDeviceStatusSuccess(String status);
    void onGetDeviceStatusFailed();
    void onAuthDevicePassSuccess();
    void onAuthDevicePassFailed(boolean retry);
    void onSetChangePassSuccess();
    void onChangeDevicePassSuccess();
    void onChangeDevicePassFailed();
    void onShowApplyFailMessage(int code, String message);
}
