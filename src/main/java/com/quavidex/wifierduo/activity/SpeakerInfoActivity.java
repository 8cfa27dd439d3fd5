/*
 * Shows details of one speaker, found by its IP, and lets the user open the Alexa screens, remove
 * the speaker or follow update commands. onCreate looks the device up in DLNAContainer, fills the
 * title bar and battery badge, and then starts the language, device-info and update-status
 * requests. Each request helper is given mHandler and reports back through it, and the what-code
 * of each message selects the branch in handleMessage. showDialog and dismissDialog share
 * loadingDialog and a timeout message. onDestroy clears the handler and the context so replies
 * that arrive late no longer touch the views.
 */
package com.quavidex.wifierduo.activity;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.OnClick;

import com.amazon.identity.auth.device.authorization.api.AmazonAuthorizationManager;
import com.quavidex.wifierduo.R;
import com.quavidex.wifierduo.WacAplication;
import com.quavidex.wifierduo.alexahttp.LanguageOpt;
import com.quavidex.wifierduo.devicemanager.DLNAContainer;
import com.quavidex.wifierduo.devicemanager.Device;
import com.quavidex.wifierduo.entity.DeviceInfoEntity;
import com.quavidex.wifierduo.http.BluetoothUpdate;
import com.quavidex.wifierduo.http.BothUpdate;
import com.quavidex.wifierduo.http.DevicesInfo;
import com.quavidex.wifierduo.http.Recovery;
import com.quavidex.wifierduo.utils.Constants;
import com.quavidex.wifierduo.utils.SPF;
import com.quavidex.wifierduo.utils.ToastUI;
import com.quavidex.wifierduo.widget.LoadingDialog;
import com.quavidex.wifierduo.widget.RemoveDialog;
import com.quavidex.wifierduo.widget.TitleBar;

import org.json.JSONException;

public class SpeakerInfoActivity extends BaseActivity {

    private static final String TAG = SpeakerInfoActivity.class.getSimpleName();

    @Bind(R.id.tv_speaker)
    TextView tvSpeaker;
    @Bind(R.id.tv_amazon)
    TextView tvAmazon;
    @Bind(R.id.tv_ssid)
    TextView tvSsid;
    @Bind(R.id.tv_firmware)
    TextView tvFirmware;
    @Bind(R.id.tv_ip)
    TextView tvIp;
    @Bind(R.id.textView)
    TextView textView;
    @Bind(R.id.tv_mac)
    TextView tvMac;
    @Bind(R.id.tv_release)
    TextView tvRelease;
    @Bind(R.id.tv_bluetooth_version)
    TextView tvBluetoothVersion;
    @Bind(R.id.tv_speaker_uid)
    TextView tvSpeakerUID;
    @Bind(R.id.iv_wifi)
    ImageView ivWifi;

    /**
     * Null when no device matches the IP passed in the intent. In that case initUi leaves deviceIP
     * empty and adds no battery badge.
     */
    private Device device;

    /**
     * True only when the authorization manager was built in onCreate without an exception.
     */
    private boolean isKeyValid = false;

    private LoginReceiver mReceiver;
    private boolean login;
    private AmazonAuthorizationManager mAuthManager = null;

    /**
     * Null while no loading dialog is open. Only showDialog and dismissDialog set it.
     */
    private LoadingDialog loadingDialog;
    private static final int MSG_CLOSE_LOADING_DIALOG = 0x2711;
    /**
     * Milliseconds before showDialog's timeout message closes a loading dialog that got no reply:
     * 10000 ms is 10 seconds.
     */
    private static final int TIME_DELAY = 10000;

    private Context mContext;
    /**
     * Starts empty and is set in initUi only when the device is found. Every request helper and
     * every screen opened from a click is given this value.
     */
    private String deviceIP = "";

    @SuppressLint("HandlerLeak")
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // mContext is set to null in onDestroy, so a message delivered after that returns here
            // before it touches the views.
            if (mContext == null) {
                return;
            }
            // Only the device-info and language cases read this bundle.
            Bundle bundle = msg.getData();
            switch (msg.what) {
                // 设备详情
                case Constants.MSG_GET_DEVICES_INFO_SUCC:
                    DeviceInfoEntity info = (DeviceInfoEntity) bundle.getSerializable("deviceInfo");
                    tvSsid.setText((info.getSsid() != null ? " " + info.getSsid() : ""));
                    tvFirmware.setText((info.getFirmware() != null ? " " + info.getFirmware() : ""));
                    // The IP shown comes from the device looked up in onCreate, not from the
                    // reply. Each field gets a leading space only when its value is present, and
                    // an empty string otherwise.
                    tvIp.setText((device != null ? " " + device.getIp() : ""));
                    tvMac.setText((info.getMAC() != null ? " " + info.getMAC() : ""));
                    tvRelease.setText((info.getRelease() != null ? " " + info.getRelease() : ""));
                    tvBluetoothVersion.setText((info.getBt_ver() != null ? " " + info.getBt_ver() : ""));
                    tvSpeakerUID.setText((info.getUuid() != null ? " " + info.getUuid() : ""));
                    // A missing RSSI counts as 0. A value of 50 or more shows wifi_icon_3, so "62"
                    // gives wifi_icon_3, while "40" or null gives wifi_icon_2. Integer.parseInt
                    // throws on text that is not a whole number.
                    int signal = Integer.parseInt(info.getRssi() != null ? info.getRssi() : "0");
                    if (signal >= 50) {
                        ivWifi.setImageResource(R.drawable.wifi_icon_3);
                    } else {
                        ivWifi.setImageResource(R.drawable.wifi_icon_2);
                    }
                    dismissLoadingDialog();
                    break;
                case Constants.MSG_GET_DEVICES_INFO_FAIL:
                    Log.e(TAG, "MSG_GET_DEVICES_INFO_FAIL");
                    dismissLoadingDialog();
                    break;
                // signed in
                case Constants.MSG_GET_AMAZON_LOGIN_STATUS_SUCC:
                    // Only MSG_GET_AMAZON_LOGIN_STATUS_SUCC sets login to true. The three other
                    // status replies set it to false, and all four close the loading dialog.
                    tvAmazon.setText(R.string.sign_out_amazon);
                    login = true;
                    dismissLoadingDialog();
                    break;
                // signed out
                case Constants.MSG_GET_AMAZON_LOGIN_STATUS_INIT:
                    tvAmazon.setText(R.string.sign_out_amazon);
                    login = false;
                    dismissLoadingDialog();
                    break;
                case Constants.MSG_GET_AMAZON_LOGIN_STATUS_FAIL:
                    tvAmazon.setText(R.string.sign_out_amazon);
                    login = false;
                    dismissLoadingDialog();
                    break;

                case Constants.MSG_GET_AMAZON_LOGIN_STATUS_ING:
                    tvAmazon.setText(R.string.sign_out_amazon);
                    login = false;
                    dismissLoadingDialog();
                    break;
                // speaker removed: notify listeners and close after a short delay
                case Constants.MSG_SET_RECOVERY_SUCC:
                    // The 2000 ms delay runs on this same handler, so onDestroy's
                    // removeCallbacksAndMessages cancels it if the screen closes first. When it
                    // runs, it broadcasts the speaker's MAC under deviceMac, closes the dialog and
                    // finishes the screen.
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            Intent intent = new Intent("ACTION_DEVICE_REMOVE_SPEAKER");
                            intent.putExtra("deviceMac", device.getMac());
                            sendBroadcast(intent);
                            dismissDialog();
                            SpeakerInfoActivity.this.finish();
                        }
                    }, 2000);
                    break;
                case Constants.MSG_SET_RECOVERY_FAIL:
                    dismissDialog();
                    ToastUI.showShort(R.string.rename_failed);
                    break;
                // This is the timeout posted by showDialog. It closes the dialog if no reply has
                // dismissed it within TIME_DELAY.
                case MSG_CLOSE_LOADING_DIALOG:
                    dismissDialog();
                    break;

                //Firmware Update
                case Constants.CMD_FIRMWARE_UPDATE_SEND_SUCC:
                    Log.e(TAG, "CMD_FIRMWARE_UPDATE_SEND_SUCC");
                    dismissDialog();
                    ToastUI.showShort(R.string.cmd_send_succ);
                    break;
                case Constants.CMD_FIRMWARE_UPDATE_SEND_FAIL:
                    Log.e(TAG, "CMD_FIRMWARE_UPDATE_SEND_FAIL");
                    dismissDialog();
                    ToastUI.showShort(R.string.cmd_send_fail);
                    break;
                // Progress replies are only logged. They leave the dialog and the fields
                // unchanged.
                case Constants.CMD_UPDATE_PROGRESS_SUCC:
                    Log.e(TAG, "CMD_UPDATE_PROGRESS_SUCC");
                    break;
                case Constants.CMD_UPDATE_PROGRESS_FAIL:
                    Log.e(TAG, "CMD_UPDATE_PROGRESS_FAIL");
                    break;
                //Bluetooth Update
                case Constants.CMD_BLUETOOTH_UPDATE_SEND_SUCC:
                    Log.e(TAG, "CMD_BLUETOOTH_UPDATE_SEND_SUCC");
                    dismissDialog();
                    ToastUI.showShort(R.string.cmd_send_succ);
                    break;
                case Constants.CMD_BLUETOOTH_UPDATE_SEND_FAIL:
                    Log.e(TAG, "CMD_BLUETOOTH_UPDATE_SEND_FAIL");
                    dismissDialog();
                    ToastUI.showShort(R.string.cmd_send_fail);
                    break;
                // request to remove the speaker
                case Constants.MSG_REMOVE_DEVICE:
                    // mHandler is the handler handed to RemoveDialog in onViewClicked.
                    removeDevice();
                    break;
                // request to update the bluetooth firmware
                case Constants.MSG_UPDATE_BLUETOOTH:
                    updateBluetooth();
                    break;
                case Constants.MSG_GET_DEVICES_ALEXA_LANGUAGE_SUCC:
                    Log.e(TAG, "MSG_GET_DEVICES_LANGUAGE_SUCC");
                    String type = bundle.getString("language");
                    // A null or empty language is not saved, so the stored alexa_language keeps
                    // its previous value.
                    if (!TextUtils.isEmpty(type))
                        SPF.setStringValue(WacAplication.getInstance(), "alexa_language", type);
                    break;
                case Constants.MSG_GET_DEVICES_ALEXA_LANGUAGE_FAIL:
                    Log.e(TAG, "MSG_GET_DEVICES_LANGUAGE_FAIL");
                    break;
            }
        }
    };

    /**
     * Asks BothUpdate for the update status at deviceIP, and the reply comes back through
     * mHandler. No loading dialog is shown for it. A JSONException while building the request is
     * printed, and onCreate carries on.
     */
    private void getProgress() {
        BothUpdate update = new BothUpdate(this, mHandler);
        try {
            update.status(deviceIP);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected int getContentView() {
        return R.layout.activity_speaker;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;

        String ip = getIntent().getStringExtra("deviceIP");
        // The lookup is keyed by the deviceIP extra and may return null. initUi falls back to
        // empty text in that case.
        device = DLNAContainer.getInstance().getDevice(ip);


        //亚马逊后台登录
        try {
            // Construction can throw IllegalArgumentException. That exception is caught, shown as
            // a toast and logged, isKeyValid records the outcome, and onCreate carries on either
            // way.
            mAuthManager = new AmazonAuthorizationManager(this, Bundle.EMPTY);
            isKeyValid = true;
        } catch (IllegalArgumentException e) {
            isKeyValid = false;
            showToast(e.toString());
            Log.e(TAG, e.toString());
        }


        // Must run before the requests below, because it sets deviceIP, which getAlexaLanguage,
        // getDevicesInfo and getProgress send to.
        initUi();
        //获得当前语言信息
        getAlexaLanguage();
        //获取设备信息
        getDevicesInfo();
        //注册广播
        registReceiver();
        // Runs after the receiver is registered. The request uses the same deviceIP that initUi
        // set.
        getProgress();
    }

    private void initUi() {
        getTopTitleBar().setTitleGravity(Gravity.CENTER_VERTICAL);
        getTopTitleBar().setTitleTextBold();
        getTopTitleBar().setTitle((device != null ? device.getName() : ""));
        getTopTitleBar().setDisplayShowHomeEnabled(true);
        tvSpeaker.setText((device != null ? device.getName() : ""));
        if (device != null) {
            deviceIP = device.getIp();
            // Called only when device is non-null, because batteryStatusSetting reads device
            // without checking it.
            batteryStatusSetting();
        }
    }

    private void batteryStatusSetting() {
        // The reported value is multiplied by 10 for the label. For example, 7 shows "70%" and,
        // since 6 <= 7 < 8, the b_60 icon, while 10 shows "100%" with b_100. A value outside 0 to
        // 10 gets the text but no icon, and a non-numeric value makes Integer.valueOf throw.
        int batteryPercent = Integer.valueOf(device.getBatteryPercent());
        String value = batteryPercent * 10 + "%";
        // The action does nothing when tapped. It places a text view in the title bar, and that
        // view is fetched and styled below.
        TitleBar.TextAction batteriesAction = new TitleBar.TextAction(value) {
            @Override
            public void performAction(View view) {
            }
        };
        getTopTitleBar().addAction(batteriesAction);

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(0, 20, 0, 0);
        TextView tvBattery = (TextView) getTopTitleBar().getViewByAction(batteriesAction);
        tvBattery.setLayoutParams(layoutParams);
        tvBattery.setGravity(Gravity.CENTER);
        tvBattery.setTextColor(Color.WHITE);
        tvBattery.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
        if (batteryPercent >= 0 && batteryPercent < 2) {
            tvBattery.setCompoundDrawablesRelativeWithIntrinsicBounds(0, R.drawable.b_0, 0, 0);
        } else if (batteryPercent >= 2 && batteryPercent < 4) {
            tvBattery.setCompoundDrawablesRelativeWithIntrinsicBounds(0, R.drawable.b_20, 0, 0);
        } else if (batteryPercent >= 4 && batteryPercent < 6) {
            tvBattery.setCompoundDrawablesRelativeWithIntrinsicBounds(0, R.drawable.b_40, 0, 0);
        } else if (batteryPercent >= 6 && batteryPercent < 8) {
            tvBattery.setCompoundDrawablesRelativeWithIntrinsicBounds(0, R.drawable.b_60, 0, 0);
        } else if (batteryPercent >= 8 && batteryPercent < 10) {
            tvBattery.setCompoundDrawablesRelativeWithIntrinsicBounds(0, R.drawable.b_80, 0, 0);
        } else if (batteryPercent == 10) {
            tvBattery.setCompoundDrawablesRelativeWithIntrinsicBounds(0, R.drawable.b_100, 0, 0);
        }
    }

    //获取当前设备信息
    private void getDevicesInfo() {
        DevicesInfo channelOpt = new DevicesInfo(this, mHandler);
        try {
            // showDialog runs before the request so that the reply's dismissLoadingDialog has a
            // dialog to close. If building the request throws JSONException, the dialog stays open
            // until the TIME_DELAY timeout closes it.
            showDialog();
            channelOpt.getDevicesInfo(deviceIP);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    //获得当前设备语言信息
    private void getAlexaLanguage() {
        // No loading dialog is shown here. The reply only stores the language.
        LanguageOpt opt = new LanguageOpt(mContext, mHandler);
        try {
            opt.getAlexaLanguage(deviceIP);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends a reset for the speaker at deviceIP through Recovery, behind a loading dialog. The
     * MSG_SET_RECOVERY_* cases in handleMessage act on the outcome. On success the screen closes
     * after 2000 ms, and on failure the dialog closes and a toast is shown.
     */
    private void removeDevice() {
        Recovery recovery = new Recovery(this, mHandler);
        try {
            showDialog();
            recovery.restoreToDefault(deviceIP);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void updateBluetooth() {
        BluetoothUpdate bluetoothUpdate = new BluetoothUpdate(this, mHandler);
        showDialog();
        // blueUpdate is called outside any try block. The CMD_BLUETOOTH_UPDATE_SEND_* cases close
        // the dialog and show a toast.
        bluetoothUpdate.blueUpdate(deviceIP);
    }

    @OnClick({R.id.home, R.id.tv_amazon, R.id.tv_amazon_languages, R.id.tv_remove})
    public void onViewClicked(View view) {
        // Dispatches by view id for the four views that the view binder gave listeners. The Alexa
        // screen receives the IP under the com.quavidex.wifiaudio.ipaddress key, while the
        // language screen receives it under deviceIP.
        switch (view.getId()) {
            case R.id.home:
                finish();
                break;
            case R.id.tv_amazon:
                Intent intent = new Intent(this, AlexaActivity.class);
                intent.putExtra("com.quavidex.wifiaudio.ipaddress", deviceIP);
                startActivity(intent);
                break;
            case R.id.tv_amazon_languages:
                Intent it = new Intent(this, AlexaLanguageActivity.class);
                it.putExtra("deviceIP", deviceIP);
                startActivity(it);
                break;
            case R.id.tv_remove:
                // The dialog is handed mHandler, the same handler whose MSG_REMOVE_DEVICE case
                // calls removeDevice.
                new RemoveDialog(this, mHandler);
                break;
        }
    }

    /**
     * Opens a screen with request code 0x65 and the deviceIP extra. onActivityResult finishes this
     * screen when that screen returns result code 0x66, and any other pair is ignored.
     */
    private void start(Intent intent) {
        intent.putExtra("deviceIP", deviceIP);
        startActivityForResult(intent, 0x65);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 0x65 && resultCode == 0x66) {
            finish();
        }
    }

    private void showToast(String res) {
        if (mContext != null) {
            Toast.makeText(mContext, res, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Handles only the two actions that registReceiver adds to its filter, and updates login for
     * each.
     */
    class LoginReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Log.e(TAG, "rao:" + action);
            if (action.equals("com.quavidex.wifiaudio.login")) {
                tvAmazon.setText(R.string.sign_out_amazon);
                login = true;
            } else if (action.equals("com.quavidex.wifiaudio.logout")) {
                tvAmazon.setText(R.string.sign_out_amazon);
                login = false;
            }
        }
    }

    /**
     * Registered in onCreate and unregistered in onDestroy, so the receiver lives exactly as long
     * as the screen.
     */
    private void registReceiver() {
        mReceiver = new LoginReceiver();
        IntentFilter mFilter = new IntentFilter();
        mFilter.addAction("com.quavidex.wifiaudio.login");
        mFilter.addAction("com.quavidex.wifiaudio.logout");
        registerReceiver(mReceiver, mFilter);
    }

    @Override
    protected void onDestroy() {
        // Pending messages and the delayed removal runnable are removed before mHandler is set to
        // null. After that, mContext being null makes handleMessage return early.
        unregisterReceiver(mReceiver);
        mHandler.removeCallbacksAndMessages(null);
        mHandler = null;
        mContext = null;
        super.onDestroy();
    }

    /**
     * Each call replaces loadingDialog, so dismissDialog closes only the latest one. Each call
     * also replaces the pending timeout message with its own.
     */
    private void showDialog() {
        if (mContext != null) {
            loadingDialog = new LoadingDialog(this);
            mHandler.removeMessages(MSG_CLOSE_LOADING_DIALOG);
            mHandler.sendEmptyMessageDelayed(MSG_CLOSE_LOADING_DIALOG, TIME_DELAY);
        }
    }

    private void dismissDialog() {
        // The null check lets both the reply path and the timeout path call this method. Whichever
        // runs second finds null and does nothing.
        if (loadingDialog != null) {
            loadingDialog.dissmiss();
            loadingDialog = null;
        }
    }

    /**
     * The info and login-status cases call this. It behaves the same as dismissDialog.
     */
    private void dismissLoadingDialog() {
        dismissDialog();
    }

}
