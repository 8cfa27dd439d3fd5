/*
 * Shows the one-key setup failure page with two choices. Each choice is forwarded to the hosting
 * ConfigDialogActivity.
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
 * One-key setup failed: try again from the start, or go on with direct setup.
 */
public class ConfigFailFragment extends Fragment implements View.OnClickListener {
    private static final String TAG = ConfigFailFragment.class.getSimpleName();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.fragment_config_fail, container, false);
        layout.findViewById(R.id.tv_retry).setOnClickListener(this);
        layout.findViewById(R.id.tv_direct).setOnClickListener(this);
        return layout;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Retry leaves the navigation to the host's popStackEnd.
            case R.id.tv_retry:
                Log.e(TAG, "try again");
                ((ConfigDialogActivity) getActivity()).popStackEnd();
                break;
            // Direct setup hands over to the host's replaceDirectFragment, which the user is taken
            // to next.
            case R.id.tv_direct:
                Log.e(TAG, "direct setup");
                ((ConfigDialogActivity) getActivity()).replaceDirectFragment();
                break;
        }
    }
}
