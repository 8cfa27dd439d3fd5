/*
 * Backs a list of Wi-Fi scan results, showing each network's SSID and a marker on the one chosen
 * row. The caller pushes data in with setDataChange and setChose, then must refresh the list view
 * itself, since neither method notifies it.
 */
package com.quavidex.wifierduo.adapter;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quavidex.wifierduo.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of scanned networks, each with its SSID; the chosen row carries a check mark. A row's id is
 * its position.
 */
public class WifiAdapter extends BaseAdapter {

    private LayoutInflater mInflater;
    private List<ScanResult> mList = new ArrayList<>();
    /**
     * A row position, with -1 meaning no row is marked. It is not tied to a network, so after
     * setDataChange it marks whatever result now sits at that position.
     */
    private int chose = -1;

    public WifiAdapter(Context context) {
        mInflater = LayoutInflater.from(context);
    }

    public void setDataChange(List<ScanResult> list) {
        // Keeps the caller's list object rather than a copy, so later changes to that list show on
        // the next redraw.
        mList = list;
    }

    public void setChose(int pos) {
        chose = pos;
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_wifi, parent, false);
        }
        TextView tvSsid = (TextView) convertView.findViewById(R.id.tv_wifi_ssid);
        TextView tvChosen = (TextView) convertView.findViewById(R.id.tv_wifi_chosen);
        tvSsid.setText(mList.get(position).SSID);
        // INVISIBLE rather than GONE keeps the marker's space, so the SSIDs line up whether or not
        // a row is chosen.
        tvChosen.setVisibility(position == chose ? View.VISIBLE : View.INVISIBLE);
        return convertView;
    }
}
