/*
 * Shows the direct-setup failure layout with a single Back action. Navigation is left to the
 * hosting ConfigDialogActivity.
 */
package com.quavidex.wifierduo.omnicfg;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.quavidex.wifierduo.R;

/**
 * Direct setup failed; Back returns to the hotspot page.
 */
public class ConfigDirectFailFragment extends Fragment implements View.OnClickListener {
    private static final String TAG = ConfigDirectFailFragment.class.getSimpleName();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.fragment_config_direct_fail, container, false);
        layout.findViewById(R.id.tv_back).setOnClickListener(this);
        return layout;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_back:
                Log.e(TAG, "back");
                ((ConfigDialogActivity) getActivity()).popStackDirect();
                break;
        }
    }
}
