/*
 * Shows the speakers currently known to DLNAContainer and opens the speaker screen for a tapped
 * row, passing that row's IP. mDevices is a main-thread copy that refresh rebuilds from the
 * container. DeviceReceiver calls refresh on every add or remove broadcast, whatever its extras,
 * and the adapter reads only mDevices. The receiver is registered from onCreate to onDestroy.
 */
package com.quavidex.wifierduo.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.quavidex.wifierduo.R;
import com.quavidex.wifierduo.WacAplication;
import com.quavidex.wifierduo.devicemanager.DLNAContainer;
import com.quavidex.wifierduo.devicemanager.Device;
import com.quavidex.wifierduo.utils.Constants;

import java.util.ArrayList;
import java.util.List;

/**
 * The speaker list (name and IP) from DLNAContainer, kept current by the add / remove broadcasts.
 */
public class MainActivity extends BaseActivity {

    private static final String TAG = MainActivity.class.getSimpleName();

    /**
     * Row positions index this list, so it changes only through refresh, which notifies the
     * adapter in the same step.
     */
    private final List<Device> mDevices = new ArrayList<>();
    private DeviceAdapter mAdapter;
    private DeviceReceiver mReceiver;

    @Override
    protected int getContentView() {
        return R.layout.activity_main;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getTopTitleBar().setTitleGravity(Gravity.CENTER_VERTICAL);
        getTopTitleBar().setTitleTextBold();
        getTopTitleBar().setTitle(R.string.ac_main_title);

        ListView lvDevice = (ListView) findViewById(R.id.lv_device);
        mAdapter = new DeviceAdapter();
        lvDevice.setAdapter(mAdapter);
        lvDevice.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(MainActivity.this, SpeakerInfoActivity.class);
                // Passed under the literal key "deviceIP".
                intent.putExtra("deviceIP", mDevices.get(position).getIp());
                startActivity(intent);
            }
        });
        // Initial fill from the container; later changes arrive through DeviceReceiver.
        refresh();

        mReceiver = new DeviceReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(Constants.ACTION_DEVICE_ADD);
        filter.addAction(Constants.ACTION_DEVICE_REMOVE);
        // Paired with the unregister in onDestroy. Registering here rather than in onResume keeps
        // the list updating while another screen is on top.
        registerReceiver(mReceiver, filter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to this screen, not only at creation.
        WacAplication.getInstance().setAllowNoWifi(false);
    }

    @Override
    public void onBackPressed() {
        // SearchActivity 收到后结束整个应用
        sendBroadcast(new Intent(Constants.ACTION_FINISH_SEARCH));
        finish();
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(mReceiver);
        super.onDestroy();
    }

    /**
     * Copies the container so the list only changes here, on the main thread.
     */
    private void refresh() {
        mDevices.clear();
        // The container list is copy-on-write, so addAll copies a consistent snapshot even while
        // another thread changes it.
        mDevices.addAll(DLNAContainer.getDevices());
        mAdapter.notifyDataSetChanged();
    }

    private class DeviceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The action is only logged; adds and removes both lead to a full rebuild.
            Log.e(TAG, "action: " + intent.getAction());
            refresh();
        }
    }

    private class DeviceAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return mDevices.size();
        }

        @Override
        public Object getItem(int position) {
            return mDevices.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are reused. A recycled view gets both of its texts overwritten, so nothing from
            // its previous device remains.
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.item_device, parent, false);
            }
            Device device = mDevices.get(position);
            ((TextView) convertView.findViewById(R.id.tv_name)).setText(device.getName());
            ((TextView) convertView.findViewById(R.id.tv_ip)).setText(device.getIp());
            return convertView;
        }
    }
}
