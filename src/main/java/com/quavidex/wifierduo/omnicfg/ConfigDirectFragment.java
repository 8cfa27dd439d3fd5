/*
 * Shows the direct-setup step: one button opens the system Wi-Fi settings, and Next moves on. At
 * Next, the phone's current DHCP gateway is read and handed to ConfigDialogActivity as the
 * speaker's address. The fragment never checks which network the phone actually joined.
 */
package com.quavidex.wifierduo.omnicfg;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.quavidex.wifierduo.R;
import com.quavidex.wifierduo.WacAplication;

/**
 * Asks the user to join the phone to the speaker's own hotspot; Next goes on with the speaker's
 * address, the gateway of the phone's Wi-Fi link.
 */
public class ConfigDirectFragment extends Fragment implements View.OnClickListener {
    private static final String TAG = ConfigDirectFragment.class.getSimpleName();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.fragment_config_direct, container, false);
        layout.findViewById(R.id.tv_wifi).setOnClickListener(this);
        layout.findViewById(R.id.tv_next).setOnClickListener(this);
        return layout;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Nothing waits for the user to come back. They return on their own and press Next.
            case R.id.tv_wifi:
                //打开系统WiFi设置，连接音箱热点
                startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
                break;
            case R.id.tv_next:
                String ip = getGateway();
                Log.e(TAG, "gateway: " + ip);
                ((ConfigDialogActivity) getActivity()).replaceNetFragment(ip);
                break;
        }
    }

    //音箱热点的地址即手机WiFi的网关
    private String getGateway() {
        WifiManager wm = (WifiManager) WacAplication.getInstance().getApplicationContext()
                .getSystemService(Context.WIFI_SERVICE);
        // DhcpInfo packs the first octet into the lowest byte.
        int ip = wm.getDhcpInfo().gateway;
        // Each shift is masked with 0xff, so sign extension of the top byte is dropped. For
        // example, 0x0101A8C0 gives 192.168.1.1.
        return (ip & 0xff) + "." + ((ip >> 8) & 0xff) + "." + ((ip >> 16) & 0xff) + "." + ((ip >> 24) & 0xff);
    }
}
