/*
 * Shows a search screen that waits first for Wi‑Fi and then for speakers before moving on to
 * MainActivity. onCreate builds the view tree and starts the application's UDP server. Each
 * onResume registers WifiReciver and calls isWifi, which either polls Wi‑Fi every second through
 * runWifi or starts the three-second dot animation in runnable. When that animation ends it sends
 * MSG_SEARCH_SUC to mHandler, which reads the device list, shows the no-device or result panel and
 * opens MainActivity after 1.5 s. onPause and onDestroy undo what onResume and onCreate
 * registered.
 */
package com.quavidex.wifierduo.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.quavidex.wifierduo.R;
import com.quavidex.wifierduo.WacAplication;
import com.quavidex.wifierduo.devicemanager.DLNAContainer;
import com.quavidex.wifierduo.devicemanager.Device;
import com.quavidex.wifierduo.omnicfg.ConfigDialogActivity;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

public class SearchActivity extends Activity {
    private static final String TAG = SearchActivity.class.getSimpleName();
    @Bind(R.id.lay_no_wifi)
    LinearLayout layNoWifi;
    @Bind(R.id.lay_no_device)
    LinearLayout layNoDevice;
    @Bind(R.id.lay_search)
    LinearLayout laySearch;
    @Bind(R.id.lay_result)
    LinearLayout layResult;
    @Bind(R.id.iv_loading)
    ImageView ivLoading;
    @Bind(R.id.tv_ellipsis)
    TextView tvEllipsis;
    @Bind(R.id.tv_result)
    TextView tvResult;
    /**
     * contentView是整个根局
     */
    private ViewGroup contentView;
    /**
     * Set false by isWifi and true once mHandler handles MSG_SEARCH_SUC. While it is false,
     * WifiReciver ignores device broadcasts, so results are never shown before the search
     * animation ends.
     */
    private boolean isReceiver = false;
    private FinishReceiver finishReciver;

    /**
     * States accepted by updateLayout, one per panel; MSG_SEARCH_SUC is the only message code
     * mHandler acts on.
     */
    private final int UPDATE_NO_WIFI = 0;
    private final int UPDATE_SEARCH = 1;
    private final int UPDATE_NO_DEVICE = 2;
    private final int UPDATE_RESULT = 3;
    private static final int MSG_SEARCH_SUC = 1002;
    /**
     * Time of the last back press that showed the exit toast; it stays 0 until the first press.
     */
    private long exitTime = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // activity_base holds the title bar and an R.id.content container. setStatusBar inflates
        // activity_search into that container, so it has to run before ButterKnife.bind, whose
        // fields all live in activity_search.
        setContentView(R.layout.activity_base);
        setStatusBar();
        initTitle();
        ButterKnife.bind(this);

        ConnectivityManager cm = (ConnectivityManager) getSystemService(Activity.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        // Only logged; the Wi‑Fi decision is made again in onResume through isWifi.
        logShow("wifi:"+networkInfo.isConnected());

        // Registered here and unregistered in onDestroy, so a broadcast of ACTION_FINISH_SEARCH
        // can close this screen at any point in the activity's life.
        IntentFilter intentFilterExit = new IntentFilter("ACTION_FINISH_SEARCH");
        finishReciver = new FinishReceiver();
        registerReceiver(finishReciver,intentFilterExit);

        // Listens for the speakers' heartbeats; onDestroy stops it.
        WacAplication.getInstance().startUdpServer();
        WacAplication.getInstance().checkStatus();
    }

    /**
     * 启动的时候需要先判断wifi是否连接
     */
    private void isWifi() {
        // Cleared on every resume so that device broadcasts are ignored until this run's search
        // animation has ended.
        isReceiver = false;
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Activity.CONNECTIVITY_SERVICE);
        NetworkInfo mWifi = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        // Without Wi‑Fi, the no-Wi‑Fi panel stays up and runWifi rechecks each second; with Wi‑Fi,
        // the search starts at once.
        if (!mWifi.isConnected()) {
            updateLayout(UPDATE_NO_WIFI);
            mHandler.postDelayed(runWifi, 1000);
        } else {
            initFail();
        }
    }

    /**
     * 连接上wifi的时候，需要等待3S，
     * 如果3S中收到设备就跳转，否则显示搜索不到设备
     */
    private void initFail() {
        // Shows the searching panel, which also starts the spinner. Then runs runnable at once,
        // which ends the wait about three seconds later by sending MSG_SEARCH_SUC.
        updateLayout(UPDATE_SEARCH);
        /**
         * 添加设备动画
         */
        mHandler.post(runnable);
    }

    /**
     * 监听设备添加广播的接收机
     */
    private class WifiReciver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Acts only on the two add actions. onResume also registers
            // DOSS_EGO_ACTION_DEVICE_REMOVE, which falls through here with no effect.
            if ("DOSS_EGO_ACTION_DEVICE_ADD".equals(action) ||
                    "com.quavidex.wifiaudio.ACTION_DEVICE_ADDED_BYUDP".equals(action)) {
                if (isReceiver) {
                    mHandler.sendEmptyMessage(MSG_SEARCH_SUC);
                }
            }
        }
    }

    private class FinishReceiver extends BroadcastReceiver{
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            logShow("action: "+action);
            if("ACTION_FINISH_SEARCH".equals(action)){
                // Finishes this activity and then ends the whole process with System.exit.
                SearchActivity.this.finish();
                System.exit(0);
            }
        }
    }

    /**
     * 自定义handler
     */
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_SEARCH_SUC:
                    // From here on, WifiReciver forwards every device-added broadcast, so each one
                    // repeats this count and, if devices exist, schedules another launch of
                    // MainActivity.
                    isReceiver = true;
                    DLNAContainer.getInstance();
                    List<Device> mDevices = DLNAContainer.getDevices();
                    // An empty list shows the no-device panel. Otherwise the count, converted to a
                    // string such as "2", is filled into the found message.
                    if (mDevices.size() != 0) {
                        updateLayout(UPDATE_RESULT);
                        tvResult.setText(getString(R.string.ac_search_device_found, mDevices.size() + ""));
                        // The launch waits 1.5 s so the result can be read. It happens only if
                        // this app's task is still on top, because onPause does not remove this
                        // post.
                        postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if(isForeground(WacAplication.getInstance())){
                                    startActivity(new Intent(SearchActivity.this, MainActivity.class));
                                }
                            }
                        }, 1500);
                    } else {
                        updateLayout(UPDATE_NO_DEVICE);
                    }
                    break;
            }
        }
    };

    // 每秒检查一次wifi是否已连接
    Runnable runWifi = new Runnable() {
        @Override
        public void run() {
            // Reposts itself every 1000 ms until Wi‑Fi is connected; onPause removes it so polling
            // stops while the screen is hidden.
            ConnectivityManager cm = (ConnectivityManager) getSystemService(Activity.CONNECTIVITY_SERVICE);
            NetworkInfo mWifi = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            if (!mWifi.isConnected()) {
                mHandler.postDelayed(this, 1000);
            } else {
                initFail();
            }
        }
    };

    @OnClick({R.id.tv_setup, R.id.tv_wifi, R.id.tv_setup2})
    public void onViewClicked(View view) {
        // tv_setup and tv_setup2 both open ConfigDialogActivity; tv_wifi opens the system Wi‑Fi
        // settings.
        switch (view.getId()) {
            case R.id.tv_setup:
                startActivity(new Intent(this, ConfigDialogActivity.class));
                break;
            case R.id.tv_wifi:
                startActivity(new Intent(android.provider.Settings.ACTION_WIFI_SETTINGS));
                break;
            case R.id.tv_setup2:
                startActivity(new Intent(this, ConfigDialogActivity.class));
                break;
            default:
                break;
        }
    }

    private void startAnim() {
        Animation operatingAnim = AnimationUtils.loadAnimation(this, R.anim.anim_round_route);
        LinearInterpolator lin = new LinearInterpolator();
        operatingAnim.setInterpolator(lin);
        ivLoading.startAnimation(operatingAnim);
    }

    private void stopAnim() {
        ivLoading.clearAnimation();
    }

    /**
     * Shows exactly one of the four panels. The search state starts the spinner, the no-device and
     * result states stop it, and an unknown state changes nothing.
     */
    private void updateLayout(int state) {
        switch (state) {
            case UPDATE_NO_WIFI:
                layNoWifi.setVisibility(View.VISIBLE);
                laySearch.setVisibility(View.GONE);
                layNoDevice.setVisibility(View.GONE);
                layResult.setVisibility(View.GONE);
                break;
            case UPDATE_SEARCH:
                startAnim();
                layNoWifi.setVisibility(View.GONE);
                laySearch.setVisibility(View.VISIBLE);
                layNoDevice.setVisibility(View.GONE);
                layResult.setVisibility(View.GONE);
                break;
            case UPDATE_NO_DEVICE:
                stopAnim();
                layNoWifi.setVisibility(View.GONE);
                laySearch.setVisibility(View.GONE);
                layNoDevice.setVisibility(View.VISIBLE);
                layResult.setVisibility(View.GONE);
                break;
            case UPDATE_RESULT:
                stopAnim();
                layNoWifi.setVisibility(View.GONE);
                laySearch.setVisibility(View.GONE);
                layNoDevice.setVisibility(View.GONE);
                layResult.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
    }

    private void logShow(String message) {
        Log.e(TAG, message);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        WacAplication.getInstance().setAllowNoWifi(true);
        Log.e(TAG, "onResume");
        receiver = new WifiReciver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("DOSS_EGO_ACTION_DEVICE_ADD");
        filter.addAction("DOSS_EGO_ACTION_DEVICE_REMOVE");
        registerReceiver(receiver, filter);

        isWifi();
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.e(TAG, "onPause");
        // Pairs with the registration in onResume, where a fresh WifiReciver is created each time.
        unregisterReceiver(receiver);

        // Only the animation and the Wi‑Fi polling are removed; a queued MSG_SEARCH_SUC or the
        // delayed MainActivity launch can still run while paused.
        mHandler.removeCallbacks(runnable);
        mHandler.removeCallbacks(runWifi);

        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        WacAplication.getInstance().stopUdpServer();
        // A null token removes every pending runnable and message, including the delayed launch,
        // before the views are unbound.
        mHandler.removeCallbacksAndMessages(null);
        unregisterReceiver(finishReciver);
        ButterKnife.unbind(this);
        super.onDestroy();
    }

    /**
     * 判断本应用是否在前台
     */
    private boolean isForeground(final Context context) {
        final ActivityManager m = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Takes the top activity of the most recent task and compares its package with this app's;
        // an empty package name counts as not in the foreground.
        ComponentName cn = m.getRunningTasks(1).get(0).topActivity;
        String currentPackageName = cn.getPackageName();
        if (!TextUtils.isEmpty(currentPackageName) && currentPackageName.equals(getPackageName())) {
            return true;
        } else {
            return false;
        }
    }

    private WifiReciver receiver;
    /**
     * Step counter for runnable. It is not reset on resume, so a search interrupted by onPause
     * continues from the step it had reached.
     */
    int loading = 0;
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            loading++;
            // Trace from 0: each run increments first, so steps 1 to 6 show one, two, three, one,
            // two, three dots, 500 ms apart. Step 6 sets -1, and the next run, about 3000 ms after
            // the first, lands on 0, sends MSG_SEARCH_SUC and stops.
            switch (loading) {
                case 0:
                    mHandler.sendEmptyMessage(MSG_SEARCH_SUC);
                    mHandler.removeCallbacks(this);
                    break;
                case 1:
                    tvEllipsis.setText(getString(R.string.ac_search_speaker_search, "."));
                    mHandler.postDelayed(this, 500);
                    break;
                case 2:
                    tvEllipsis.setText(getString(R.string.ac_search_speaker_search, ".."));
                    mHandler.postDelayed(this, 500);
                    break;
                case 3:
                    tvEllipsis.setText(getString(R.string.ac_search_speaker_search, "..."));
                    mHandler.postDelayed(this, 500);
                    break;
                case 4:
                    tvEllipsis.setText(getString(R.string.ac_search_speaker_search, "."));
                    mHandler.postDelayed(this, 500);
                    break;
                case 5:
                    tvEllipsis.setText(getString(R.string.ac_search_speaker_search, ".."));
                    mHandler.postDelayed(this, 500);
                    break;
                case 6:
                    tvEllipsis.setText(getString(R.string.ac_search_speaker_search, "..."));
                    mHandler.postDelayed(this, 500);
                    loading = -1;
                    break;
            }
        }
    };

    private void setStatusBar() {
        // On API 19 and later the status bar is made translucent, and a view of its height is
        // added to the decor view to colour it. The content's first child is set to fit system
        // windows, so it is padded below that bar.
        if (Build.VERSION.SDK_INT >= 19) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            View mStatusView = createStatusView(this);
            ViewGroup mDecorView = (ViewGroup) getWindow().getDecorView();
            mDecorView.addView(mStatusView);
            ViewGroup mChildView = (ViewGroup) ((ViewGroup) this.findViewById(android.R.id.content)).getChildAt(0);
            mChildView.setFitsSystemWindows(true);
            mChildView.setClipToPadding(true);
        }

        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        contentView = (ViewGroup) this.findViewById(R.id.content);
        // The screen's own layout is inflated to fill the base layout's R.id.content container.
        View mActivityContentView = View.inflate(this, R.layout.activity_search, null);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        mActivityContentView.setLayoutParams(layoutParams);
        contentView.addView(mActivityContentView);
    }

    /**
     * 设置statusBar的高度
     */
    private static View createStatusView(Activity activity) {
        // Reads the platform's status_bar_height dimension so the coloured strip matches the real
        // bar.
        int resourceId = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
        int statusBarHeight = activity.getResources().getDimensionPixelSize(resourceId);
        View statusView = new View(activity);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, statusBarHeight);
        statusView.setLayoutParams(params);
        statusView.setBackgroundColor(Color.parseColor("#3A77CC"));
        return statusView;
    }

    private void initTitle() {
        RelativeLayout layTitle = (RelativeLayout) findViewById(R.id.lay_title);
        // The base layout's title bar is not used on this screen.
        layTitle.setVisibility(View.GONE);
    }

    @Override
    public void onBackPressed() {
        // Two presses within 1500 ms exit. The first press (exitTime starts at 0, so the
        // difference is large) shows the toast and records the time. A second press, say 800 ms
        // later, finishes the activity and ends the process.
        if ((System.currentTimeMillis() - exitTime) > 1500) {
            Toast.makeText(this, R.string.toast_exit_tip, Toast.LENGTH_SHORT).show();
            exitTime = System.currentTimeMillis();
        } else {
            finish();
            System.exit(0);
        }
    }
}
