/*
 * Shows a spinning loader while two things run on the main thread: a once-per-second tick that
 * counts toward CONFIGTIME, and a broadcast receiver for the UDP device-added action. A broadcast
 * that comes first ends in success: it rebroadcasts a device-reset intent with the address and
 * shows the success page. The 120th tick ends in the direct-failure page instead. onDestroyView
 * stops the tick, unregisters the receiver and clears the animation, so neither path can fire
 * after the view is gone.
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

import com.quavidex.wifierduo.R;

/**
 * Direct setup: waits up to 120 s for the speaker to announce itself on the new network.
 */
public class DirectConFragment extends Fragment {
    private static final String TAG = DirectConFragment.class.getSimpleName();

    private static final int CONFIGTIME = 120;//定时检测120s

    private ImageView ivLoading;
    /**
     * Null whenever not registered. registReceiver and unregistReceiver use this to avoid
     * registering or unregistering twice.
     */
    private WifiUdpReceiver receiver;
    /**
     * Counts elapsed ticks. It is set back to 0 when the device is found.
     */
    private int configTime = 0;

    /**
     * Created with the fragment, so the tick task and the receiver's work both run on the main
     * thread.
     */
    private Handler mHandler = new Handler();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.fragment_direct_con, container, false);
        ivLoading = (ImageView) layout.findViewById(R.id.iv_loading);

        startAnim();
        //开始定时检查是否配置成功
        mHandler.postDelayed(task, 1000);
        // Registered on the activity, which is why onDestroyView must unregister it on that same
        // activity.
        registReceiver();
        return layout;
    }

    private class WifiUdpReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The filter contains only this action, so the check always passes for registered
            // deliveries.
            if (intent.getAction().equals("com.quavidex.wifiaudio.ACTION_DEVICE_ADDED_BYUDP")) {
                String ip = intent.getStringExtra("deviceIP");
                Log.e(TAG, "device added: " + ip);
                configTime = 0;
                success(ip);
            }
        }
    }

    private void registReceiver() {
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

    @Override
    public void onDestroyView() {
        //关闭定时器
        mHandler.removeCallbacks(task);
        unregistReceiver();
        stopAnim();
        super.onDestroyView();
    }

    //配置完成
    private void success(String ip) {
        // Stops the tick first, so a later timeout cannot replace the success page with the
        // failure page.
        mHandler.removeCallbacks(task);
        // Other receivers get the new address through the "deviceIP" extra.
        Intent i = new Intent("com.quavidex.wifiaudio.ACTION_DEVICE_RESET");
        i.putExtra("deviceIP", ip);
        getActivity().sendBroadcast(i);
        ((ConfigDialogActivity) getActivity()).replaceSuccessFragment(ip);
    }

    //开始Loading动画
    private void startAnim() {
        Animation operatingAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.anim_round_route);
        operatingAnim.setInterpolator(new LinearInterpolator());
        ivLoading.startAnimation(operatingAnim);
    }

    //停止Loading动画
    private void stopAnim() {
        ivLoading.clearAnimation();
    }

    //定时器任务：超时仍未配置成功则显示失败页面
    private Runnable task = new Runnable() {
        @Override
        public void run() {
            configTime++;
            // The count starts at 0, and the first tick runs 1 s after the view is created. The
            // 120th tick, about 120 s in, shows the failure page and does not repost, so ticking
            // stops.
            if (configTime == CONFIGTIME) {
                stopAnim();
                ((ConfigDialogActivity) getActivity()).replaceDirectFailFragment();
            } else {
                // The task reposts itself. It is the only thing that keeps the timer running.
                mHandler.postDelayed(this, 1000);
            }
        }
    };
}
