/*
 * Runs the Omni Wi-Fi provisioning step. On view creation it reads the ssid and password
 * arguments, starts a spinner, writes library thresholds and settings, and starts the sender's
 * thread and UDP server. One second later it sends the credentials and starts a once-per-second
 * countdown. A device-added broadcast carrying the device IP stops the sender and the timer,
 * rebroadcasts the IP and asks ConfigDialogActivity for the success page; if 120 ticks pass first,
 * the fail page is shown instead. onDestroyView undoes the sender, timer, receiver, animation and
 * bindings, while the IWifiSenderCallback methods only log or do nothing.
 */
package com.quavidex.wifierduo.omnicfg;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.quavidex.wifierduo.R;
import com.montage.omnicfgprivatelib.contants.Constants;
import com.montage.omnicfgprivatelib.contants.OmniSetting;
import com.montage.omnicfgprivatelib.interfaces.IWifiSenderCallback;
import com.montage.omnicfgprivatelib.utils.OmniCfgReceiver;
import com.montage.omnicfgprivatelib.utils.OmniCfgSender;
import com.montage.omnicfgprivatelib.utils.OmniCrypt;

import java.util.ArrayList;

public class ConfigConFragment extends Fragment implements IWifiSenderCallback {

    private static final String TAG = ConfigConFragment.class
            .getSimpleName();

    /**
     * Assigned by the generated ViewBinder during ButterKnife.bind and set to null by unbind, so
     * it is only usable between onCreateView and the unbind in onDestroyView.
     */
    @Bind(R.id.iv_loading)
    ImageView ivLoading;

    private String mSsid;
    private String mPassword;

    /**
     * Non-null only during a provisioning session: initOmniCfg creates it and closeOmniCfg nulls
     * it, so configOmni and a second closeOmniCfg do nothing after teardown.
     */
    private OmniCfgSender omniCfgSender = null;//发送UDP数据的类
    private WifiUdpReceiver receiver;
    /**
     * Counted in ticks of task, which reposts itself every 1000 ms, so 120 ticks is about 120
     * seconds.
     */
    private static final int CONFIGTIME = 120;//定时检测120s
    private int configTime = 0;
    /**
     * Guards the delayed start, which sits on its own Handler that onDestroyView cannot cancel.
     */
    private boolean isViewAlive = false;

    /**
     * The single handler through which task is posted and removed; removeCallbacks only cancels
     * what was posted through this instance.
     */
    private Handler mHandler = new Handler();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.fragment_config_con, container, false);
        ButterKnife.bind(this, layout);

        isViewAlive = true;

        Bundle bundle = getArguments();
        // Keys match those that ConfigDialogActivity.replaceConFragment puts in the arguments;
        // without arguments, bundle.getString would throw.
        mSsid = bundle.getString("com.quavidex.wifiaudio.intent.ssid");
        mPassword = bundle.getString("com.quavidex.wifiaudio.intent.pwd");

        Log.e(TAG, "mSsid: " + mSsid);
        Log.e(TAG, "pwd: " + (mPassword == null ? "null" : "***"));

        startAnim();
        //开始Omni配置
        initOmniCfg();

        // Posted on a separate Handler, so it cannot be removed; if the view was destroyed within
        // the second, the isViewAlive check keeps it from sending or starting the timer.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isViewAlive) {
                    configOmni();
                    //开始定时检查是否配置成功
                    mHandler.post(task);
                }
            }
        }, 1000);

        // Registered on the host activity, so unregistReceiver in onDestroyView must reach the
        // same activity.
        registReceiver();

        return layout;
    }

    /**
     * On the device-added action it calls removeConfig before success, so the countdown can no
     * longer post the fail page after success has been reported.
     */
    private class WifiUdpReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.quavidex.wifiaudio.ACTION_DEVICE_ADDED_BYUDP")) {
                String ip = intent.getStringExtra("deviceIP");
                removeConfig();
                success(ip);
            }
        }
    }

    private void registReceiver() {
        // The null check stops a second registration; receiver is non-null only between
        // registReceiver and unregistReceiver.
        if (receiver == null) {
            receiver = new WifiUdpReceiver();
            IntentFilter iFilter = new IntentFilter();
            iFilter.addAction("com.quavidex.wifiaudio.ACTION_DEVICE_ADDED_BYUDP");
            getActivity().registerReceiver(receiver, iFilter);
        }
    }

    private void unregistReceiver() {
        if (receiver != null) {
            getActivity().unregisterReceiver(receiver);
            receiver = null;
        }
    }

    //发送WiFi配置信息
    private void configOmni() {
        // Sends nothing once the sender has been closed; stored network ids are cleared before the
        // credentials go out, and the result is only logged.
        if (null != omniCfgSender) {
            omniCfgSender.clearNetworkId();

            Log.e(TAG, "configOmni: ssid: " + mSsid);
            boolean result = omniCfgSender.oneKeyConfiguration(mSsid, mPassword);
            Log.e(TAG, "result: " + result);
        }
    }

    // 初始化Omni配置
    private void initOmniCfg() {
        // An existing sender is reused; the thresholds and settings are written before its thread
        // and UDP server are started.
        if (null == omniCfgSender) {
            omniCfgSender = new OmniCfgSender(getActivity(), this);
        }

        initThreshold();
        // 1、设置Omni参数
        setOmniConfig();
        // 2、开启线程
        if (omniCfgSender != null) {
            omniCfgSender.startThread();
            // 3、打开udp服务器，监听设备发送来的信息
            omniCfgSender.startUdpServer();
            // 4、清空之前配置过的网络信息
            omniCfgSender.clearNetworkId();

        }
    }

    // 关闭Omni配置
    private void closeOmniCfg() {
        // Nulling the field at the end makes repeated calls no-ops, which matters because
        // removeConfig and onDestroyView can both reach here.
        if (null != omniCfgSender) {
            // 1、先停止发送Omni信息
            omniCfgSender.stopProbing(false);
            // 4、关闭线程
            omniCfgSender.stopThread();
            // 5、关闭udp
            omniCfgSender.stopUdpServer();
            // 3、清空之前配置过的网络信息
            omniCfgSender.clearNetworkId();
            // 2、取消注册广播
            omniCfgSender.unRegister(getActivity());
            omniCfgSender = null;
        }
    }

    /**
     * Used on success: stops the sender, cancels the countdown and resets its tick count to 0.
     */
    private void removeConfig() {
        configTime = 0;
        closeOmniCfg();
        mHandler.removeCallbacks(task);
    }

    //销毁
    @Override
    public void onDestroyView() {
        // The timer is removed before ButterKnife.unbind because task's timeout branch calls
        // stopAnim, which would dereference the nulled ivLoading.
        closeOmniCfg();
        //关闭定时器
        mHandler.removeCallbacks(task);
        unregistReceiver();
        // Makes a delayed start that is still pending on its own Handler return without doing
        // anything.
        isViewAlive = false;
        stopAnim();
        ButterKnife.unbind(this);
        super.onDestroyView();
    }

    //配置完成
    private void success(String ip) {
        mHandler.removeCallbacks(task);
        // Rebroadcasts the device IP under a reset action, then casts the host, so the fragment
        // must be hosted by ConfigDialogActivity.
        Intent i = new Intent("com.quavidex.wifiaudio.ACTION_DEVICE_RESET");
        i.putExtra("deviceIP", ip);
        getActivity().sendBroadcast(i);
        ((ConfigDialogActivity) getActivity()).replaceSuccessFragment(ip);
    }

    //开始Loading动画
    private void startAnim() {
        //加载动画
        Animation operatingAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.anim_round_route);
        //匀速运动
        LinearInterpolator lin = new LinearInterpolator();
        // A linear interpolator gives the loaded animation a constant rate instead of the default
        // easing.
        operatingAnim.setInterpolator(lin);
        //开始播放动画
        ivLoading.startAnimation(operatingAnim);
    }

    //停止Loading动画
    private void stopAnim() {
        // Must run before ButterKnife.unbind, since ivLoading is null afterwards.
        ivLoading.clearAnimation();
    }


    /**
     * Only logs the device fields; success is driven by the WifiUdpReceiver broadcast, not by this
     * callback.
     */
    @Override
    public void onConfigDeviceSuccess(OmniCfgReceiver omniCfgData) {
        logshow("Mac:" + omniCfgData.getDeviceMac()
                + "\n" + "IP:" + omniCfgData.getAddress()
                + "\n" + "APInfo:"
                + omniCfgData.getDeviceApInfo()
                + "\n" + "ProductId:" + omniCfgData.getProductId()
                + "\n" + "ConfigTimeout:" + omniCfgData.getConfigTimeout()
                + "\n" + "ApType:" + omniCfgData.getDeviceApType()
                + "\n" + "ServiceAddress:" + omniCfgData.getServiceAddress()
                + "\n" + "SsidMac:" + omniCfgData.getSsidMac()
                + "\n" + "VendorId:" + omniCfgData.getVendorId()
                + "\n" + "Json:" + omniCfgData.getJsonUdpData());
    }

    @Override
    public void onUpdateProbeInfo(ArrayList<OmniCfgReceiver> arrayList) {
        // Logs each probed address, or a bare marker when the list is empty.
        if (arrayList.size() != 0) {
            for (int j = 0; j < arrayList.size(); j++) {
                OmniCfgReceiver omniCfgData = arrayList.get(j);
                logshow("onUpdateProbeInfo:" + omniCfgData.getAddress());
            }
        } else {
            logshow("onUpdateProbeInfo");
        }
    }

    /**
     * This and the remaining callbacks are empty, so the fragment reacts only to the broadcast and
     * to its own timer.
     */
    @Override
    public void onGetProbeInfoSuccess(ArrayList<OmniCfgReceiver> list) {

    }

    @Override
    public void onGetProbeInfoFailed() {

    }

    @Override
    public void onSetWifiInfoSuccess() {

    }

    @Override
    public void onApplyWifiConfigSuccess() {

    }

    @Override
    public void onApplyWifiConfigFailed() {

    }

    @Override
    public void onConfigAllDevicesSuccess() {

    }

    @Override
    public void onConfigAllDevicesFailed(String arg0) {

    }

    @Override
    public void onConfigInDirectModeSuccess() {

    }

    @Override
    public void onConfigInDirectModeFailed(String arg0) {

    }

    @Override
    public void onSetNonceSuccess(int arg0, boolean arg1) {

    }

    @Override
    public void onGetDeviceAddressSuccess(String arg0) {

    }

    @Override
    public void onGetDeviceAddressFailed() {

    }

    @Override
    public void onSetDevicePassSuccess() {

    }

    @Override
    public void onGetDeviceStatusSuccess(String arg0) {

    }

    @Override
    public void onGetDeviceStatusFailed() {

    }

    @Override
    public void onAuthDevicePassSuccess() {

    }

    @Override
    public void onAuthDevicePassFailed(boolean arg0) {

    }

    @Override
    public void onSetChangePassSuccess() {

    }

    @Override
    public void onChangeDevicePassSuccess() {

    }

    @Override
    public void onChangeDevicePassFailed() {

    }

    @Override
    public void onShowApplyFailMessage(int arg0, String arg1) {

    }

    //定时器任务：超时仍未配置成功则显示失败页面
    private Runnable task = new Runnable() {
        // One tick per run: at tick 120 it stops the spinner and asks for the fail page without
        // reposting; otherwise it reposts itself after 1000 ms. For example, the first run is
        // posted about 1 s after onCreateView, and 119 delays of 1000 ms later tick 120 lands at
        // about 120 s.
        @Override
        public void run() {
            configTime++;
            if (configTime == CONFIGTIME) {
                stopAnim();
                ((ConfigDialogActivity) getActivity()).replaceFailFragment();
            } else {
                mHandler.postDelayed(this, 1000);
            }
        }
    };

    //配置参数
    private void initThreshold() {
        // These are static library calls, so they apply process-wide. setTotalApplyTime(120000)
        // and setWaitDeviceResponse(120000) equal CONFIGTIME ticks of 1000 ms each.
        Constants.Threshold.setSearchDeviceTime(20000);
        Constants.Threshold.setGetDeviceIpTime(30000);
        Constants.Threshold.setTotalApplyTime(120000);
        Constants.Threshold.setScreenOffTimeout(180000);
        Constants.Threshold.setCmdDataLength(18);
        Constants.Threshold.setApplyRetryCount(2);
        Constants.Threshold.setProbeMinIntervalTime(1000);
        Constants.Threshold.setApplyMinIntervalTime(10000);

        Constants.Threshold.setProbeDevicePeriod(2000);
        Constants.Threshold.setServiceDiscoverPeriod(1000);
        Constants.Threshold.setUpdateTimeoutPeriod(1000);
        Constants.Threshold.setWaitDeviceResponse(120000);
        Constants.Threshold.setConnectOnlyApModeTime(40000);
        Constants.Threshold.setObtainIpWaitTime(12000);
    }

    //配置参数
    private void setOmniConfig() {
        // Also static and process-wide, and rewritten on every initOmniCfg; the OmniCrypt
        // singleton gets the phrase as bytes in the platform default charset, which is used when
        // setIsDataEncrypt is true.
        OmniSetting.setVendorId(1);
        OmniSetting.setDeviceMode(3);
        OmniSetting.setbShowDebugInfo(true);
        OmniCrypt.getInstance().setPhase("MONTAGE".getBytes()); // for encrypting
        OmniSetting.setLoginName("admin");
        OmniSetting.setDefaultPass("admin");
        OmniSetting.setbDeviceNeedAuth(false); // 设备是否需要授权登录密码
        OmniSetting.setbSupportPassChange(false); // App发送请求到设备，让设备修改登录密码
        //防止配置过程中息屏
        OmniSetting.setbKeepScreenOn(true);
        //信息加密
        OmniSetting.setIsDataEncrypt(true);

        OmniSetting.setbWispCanApply(true);
        OmniSetting.setSelectedSolution(1);
    }

    /**
     * All diagnostic output of the fragment goes through Log.e under the class tag.
     */
    private void logshow(String message) {
        Log.e(TAG, message);
    }
}
