/*
 * Lists nearby Wi-Fi networks so the user can pick one and enter its password for the device at
 * the IP passed in the arguments. onCreateView runs scanWifi on a background thread. scanWifi
 * waits for a fresh scan, keeps the strongest entry per visible SSID in wifiRes sorted by signal,
 * and posts MSG_SCAN_WIFI_LIST so mHandler refreshes the adapter. A row click stores the chosen
 * ScanResult, and the next button passes ip, SSID and password to the hosting
 * ConfigDialogActivity.
 */
package com.quavidex.wifierduo.omnicfg;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.quavidex.wifierduo.R;
import com.quavidex.wifierduo.WacAplication;
import com.quavidex.wifierduo.adapter.WifiAdapter;
import com.quavidex.wifierduo.utils.Constants;
import com.quavidex.wifierduo.utils.ToastUI;
import com.quavidex.wifierduo.utils.WifiUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class ConfigNetFragment extends Fragment {
    private static final String TAG = ConfigNetFragment.class.getSimpleName();

    @Bind(R.id.lv_net)
    ListView lvNet;
    @Bind(R.id.edit_router_pwd)
    EditText etPwd;
    @Bind(R.id.iv_viewpsw)
    ImageView iv_viewpsw;
    private WifiAdapter mAdapter;
    private WifiUtils wifiUtils;
    /**
     * Filled by scanWifi on the worker thread; read by the row click and handed to the adapter
     * when the handler message arrives.
     */
    private ArrayList<ScanResult> wifiRes = new ArrayList<ScanResult>();
    /**
     * The network picked in the list. It stays null until a row is clicked, and the next button
     * checks for that.
     */
    private ScanResult scanResult;
    private String ip;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.fragment_config_net, container, false);
        ButterKnife.bind(this, layout);
        Bundle bundle = getArguments();
        ip = bundle.getString("com.quavidex.wifiaudio.ipaddress");
        logShow("ip: " + ip);

        wifiUtils = new WifiUtils(getActivity());
        mAdapter = new WifiAdapter(getActivity());
        lvNet.setAdapter(mAdapter);
        lvNet.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // The row id serves as the index into wifiRes, and the adapter is told which row
                // to mark as chosen.
                scanResult = wifiRes.get((int) id);
                //选中要连接的WIFI
                mAdapter.setChose((int) id);
                mAdapter.notifyDataSetChanged();
            }
        });
        // Scanning can block for up to 10 s, so it runs off the main thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                scanWifi();
            }
        }).start();
        return layout;
    }

    public void scanWifi() {
        // Cleared first so that a repeated scan does not append to old entries.
        wifiRes.clear();
        wifiUtils.WifiOpen();
        // The results are read once the scan has reported them (at most 10 s), not the last
        // scan's that the phone still holds.
        final CountDownLatch scanned = new CountDownLatch(1);
        BroadcastReceiver scanReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                scanned.countDown();
            }
        };
        WacAplication.getInstance().registerReceiver(scanReceiver, new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
        // The receiver is registered before the scan starts, so a broadcast that arrives quickly
        // is not missed.
        wifiUtils.WifiStartScan();
        try {
            // The await result is not checked. After a timeout or an interrupt, the code still
            // reads whatever results the phone holds.
            scanned.await(10, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        WacAplication.getInstance().unregisterReceiver(scanReceiver);
        List<ScanResult> WifiResActual = new ArrayList<ScanResult>();
        HashMap<String, ScanResult> hm = new HashMap<String, ScanResult>();
        List<ScanResult> wifiResultList = wifiUtils.getScanResults();
        // Hidden networks with an empty SSID are skipped. For example, two entries for Home at -70
        // and -45 leave hm holding the -45 one, while WifiResActual keeps both.
        for (int i = 0; i < wifiResultList.size(); i++) {
            // 去掉隐藏WIFI
            if (!wifiResultList.get(i).SSID.equals("")) {
                // For a repeated SSID the map keeps the strongest result seen.
                ScanResult kept = hm.get(wifiResultList.get(i).SSID);
                if (kept == null || kept.level < wifiResultList.get(i).level) {
                    hm.put(wifiResultList.get(i).SSID, wifiResultList.get(i));// 去掉名称一样的WIFI热点，仅保留一个
                }
                WifiResActual.add(wifiResultList.get(i));
            }
        }
        // The set holds each name once, and each name then takes its single entry from hm, so
        // wifiRes ends with one result per SSID.
        Set<String> set = new HashSet<String>();
        for (int i = 0; i < WifiResActual.size(); i++) {
            String ssid = WifiResActual.get(i).SSID;
            set.add(ssid);
        }

        String[] results = set.toArray(new String[0]);

        for (int i = 0; i < results.length; i++) {
            wifiRes.add(hm.get(results[i]));
        }

        // Sorts by level, strongest first. For -45 against -70, -45 is not less than -70, so
        // compare returns -1 and the -45 network is placed first.
        Collections.sort(wifiRes, new Comparator<ScanResult>() {

            @Override
            public int compare(ScanResult lhs, ScanResult rhs) {
                return lhs.level == rhs.level ? 0 : (lhs.level < rhs.level ? 1 : -1);
            }
        });
        wifiUtils.getConfiguration();
        // The adapter is updated from the handler rather than from this worker thread.
        mHandler.sendEmptyMessage(MSG_SCAN_WIFI_LIST);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ButterKnife.unbind(this);
    }

    @OnClick({R.id.tv_next, R.id.lay_viewpsw})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_next:
                //scanResult为空时，提示
                if (scanResult == null) {
                    ToastUI.showShort(R.string.wifi_none);// 选择要连接的WIFI
                } else {
                    //隐藏软键盘
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(etPwd.getWindowToken(), 0);
                    // A security value of 0 is treated as an open network, so any typed password
                    // is replaced by an empty string.
                    int security = WifiUtils.getSecurity(scanResult);
                    if (security == 0) {
                        //开放式无密码
                        ((ConfigDialogActivity) getActivity()).replaceDirectTipFragment(ip, scanResult.SSID, "");
                    } else {
                        ((ConfigDialogActivity) getActivity()).replaceDirectTipFragment(ip, scanResult.SSID, etPwd.getText().toString());
                    }
                }
                break;
            case R.id.lay_viewpsw:
                // The icon's selected state records whether the password is shown. Each tap flips
                // it, swaps the transformation method, and puts the cursor back at the end of the
                // text.
                if (iv_viewpsw.isSelected()) {
                    iv_viewpsw.setSelected(false);
                    etPwd.setTransformationMethod(PasswordTransformationMethod
                            .getInstance());
                    etPwd.setSelection(etPwd.length());
                } else {
                    iv_viewpsw.setSelected(true);
                    etPwd.setTransformationMethod(HideReturnsTransformationMethod
                            .getInstance());
                    etPwd.setSelection(etPwd.length());
                }
                break;
        }
    }

    private static final int MSG_SCAN_WIFI_LIST = 10101;

    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {

        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case MSG_SCAN_WIFI_LIST:
                    mAdapter.setDataChange(wifiRes);
                    // An empty list on API level M and later brings up the toast_open_gps hint,
                    // since scan results there can come back empty while location is off.
                    if (wifiRes.size() == 0 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        ToastUI.showLong(R.string.toast_open_gps);
                    }
                    mAdapter.notifyDataSetChanged();
                    // Once the list has arrived, any pending Constants.MSG_SCANWIFI_CLOSE message
                    // on this handler is dropped.
                    removeMessages(Constants.MSG_SCANWIFI_CLOSE);
                    logShow("wifiRes.size:" + wifiRes.size());
                    break;
            }
        }
    };

    /**
     * Log日志输出
     *
     * @param message
     */
    public void logShow(String message) {
        Log.e(TAG, message);
    }

}
