/*
 * Shows which Wi-Fi the phone is on and which one the speaker is being set up for. It starts a
 * DirectConnect request with the device IP, target SSID and password read from the fragment
 * arguments. The request is made in onCreateView with mHandler. A failure code makes the handler
 * retry after 1.5 s while the view still exists, and onDestroyView clears any pending retry.
 * Clicks either open the system Wi-Fi settings or ask the hosting ConfigDialogActivity to move on.
 */
package com.quavidex.wifierduo.omnicfg;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.quavidex.wifierduo.R;
import com.quavidex.wifierduo.WacAplication;
import com.quavidex.wifierduo.http.DirectConnect;

public class ConfigDirectTipFragment extends Fragment {
    private static final String TAG = ConfigDirectTipFragment.class.getSimpleName();
    private static final int MSG_SEND_DIRECT_CONNECT_CMD_SUCC = 21063;
    private static final int MSG_SEND_DIRECT_CONNECT_CMD_FAIL = 21064;

    @Bind(R.id.tv_phone_wifi)
    TextView tvPhoneWifi;
    @Bind(R.id.tv_speaker_wifi)
    TextView tvSpeakerWifi;
    @Bind(R.id.tv_connect_wifi)
    TextView tvConnectWifi;
    private String ip;
    private String ssid;
    private String pwd;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.fragment_config_direct_tip, container, false);
        ButterKnife.bind(this, layout);
        //本机当前Wifi
        WifiManager wm = (WifiManager) WacAplication.getInstance().getApplicationContext()
                .getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wm.getConnectionInfo();
        // getSSID reports the name wrapped in double quotes, so the quotes are stripped before the
        // name is shown and highlighted.
        String newap = wifiInfo.getSSID().replace("\"", "");
        // Each label is set twice: first to the formatted resource text so that string can be read
        // back, then to a span copy in which the inserted name is colored.
        tvPhoneWifi.setText(getResources().getString(R.string.fm_configdirecttip_tip, newap));
        SpannableString phoneWifi = setColor(tvPhoneWifi.getText().toString(), newap);
        tvPhoneWifi.setText(phoneWifi);

        //设备IP
        Bundle bundle = getArguments();
        // The arguments bundle is required. ip, ssid and pwd are read from it once and kept in
        // fields, so every retry reuses the same values.
        ip = bundle.getString("com.quavidex.wifiaudio.ipaddress");
        logShow("ip: " + ip);

        //目标WIFI及其密码
        ssid = bundle.getString("com.quavidex.wifiaudio.intent.ssid");
        pwd = bundle.getString("com.quavidex.wifiaudio.intent.pwd");

        tvSpeakerWifi.setText(getResources().getString(R.string.fm_configdirecttip_tip_two, ssid));
        SpannableString speakerWifi = setColor(tvSpeakerWifi.getText().toString(), ssid);
        tvSpeakerWifi.setText(speakerWifi);

        tvConnectWifi.setText(getResources().getString(R.string.fm_configdirecttip_tip_three, ssid));
        SpannableString connectWifi = setColor(tvConnectWifi.getText().toString(), ssid);
        tvConnectWifi.setText(connectWifi);

        // The retry in handleMessage repeats this same call with a new DirectConnect built from
        // the stored ip, ssid and pwd.
        DirectConnect mConnect = new DirectConnect(getActivity(), mHandler);
        mConnect.connectApHttps(ip, ssid, pwd);
        return layout;
    }

    /**
     * Colors the first occurrence of string inside tip. indexOf gives the start and the span ends
     * string.length() characters later; for example, tip "Connect to Home" with "Home" colors
     * indices 11 to 15.
     */
    private SpannableString setColor(String tip, String string) {
        SpannableString sp = new SpannableString(tip);
        int indexOf = tip.indexOf(string);
        sp.setSpan(new ForegroundColorSpan(Color.parseColor("#17B3C6")), indexOf, indexOf + string.length(),
                android.text.Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return sp;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ButterKnife.unbind(this);
        // Drops a pending resend; the FAIL branch resends only while the view exists.
        mHandler.removeCallbacksAndMessages(null);
    }

    @OnClick({R.id.tv_wifi, R.id.tv_next})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_wifi:
                // This action string opens the system Wi-Fi settings screen so the user can change
                // the phone's network.
                Intent wifiSettingsIntent = new Intent("android.settings.WIFI_SETTINGS");
                startActivity(wifiSettingsIntent);
                break;
            case R.id.tv_next:
                ((ConfigDialogActivity) getActivity()).replaceDirectConFragment();
                break;
        }
    }

    /**
     * Only two codes are handled. Success is just logged. Failure schedules the same request again
     * 1500 ms later, but only while getView is non-null, so no retry starts once the view is gone.
     */
    private Handler mHandler = new Handler() {

        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case MSG_SEND_DIRECT_CONNECT_CMD_SUCC:
                    logShow("MSG_SEND_DIRECT_CONNECT_CMD_SUCC");
                    break;
                case MSG_SEND_DIRECT_CONNECT_CMD_FAIL:
                    logShow("MSG_SEND_DIRECT_CONNECT_CMD_FAIL");
                    if (getView() != null) {
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                DirectConnect mConnect = new DirectConnect(getActivity(), mHandler);
                                mConnect.connectApHttps(ip, ssid, pwd);
                            }
                        }, 1500);
                    }
                    break;
            }
        }
    };

    public void logShow(String message) {
        Log.e(TAG, message);
    }
}
