/*
 * Shows the setup-mode tip, reading the network name and password from the fragment's arguments.
 * At Next, both are passed unchanged to the host's replaceConFragment.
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
 * Tells the user to put the speaker into setup mode; Next starts sending the network to it.
 */
public class ConfigTipFragment extends Fragment implements View.OnClickListener {
    private static final String TAG = ConfigTipFragment.class.getSimpleName();

    /**
     * Filled in onCreateView. They stay null if the matching argument keys are absent.
     */
    private String mSsid;
    private String mPassword;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.fragment_config_tip, container, false);
        // Arguments are required. A null bundle throws on the next line.
        Bundle bundle = getArguments();
        mSsid = bundle.getString("com.quavidex.wifiaudio.intent.ssid");
        mPassword = bundle.getString("com.quavidex.wifiaudio.intent.pwd");
        // Only the SSID is logged, never the password.
        Log.e(TAG, "mSsid: " + mSsid);

        layout.findViewById(R.id.tv_next).setOnClickListener(this);
        return layout;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_next:
                ((ConfigDialogActivity) getActivity()).replaceConFragment(mSsid, mPassword);
                break;
        }
    }
}
