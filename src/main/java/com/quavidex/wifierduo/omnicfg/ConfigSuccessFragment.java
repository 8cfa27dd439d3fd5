/*
 * Shows the setup success page. Its Next button starts AlexaCompletionActivity and finishes the
 * setup activity. The speaker address from the arguments is only logged.
 */
package com.quavidex.wifierduo.omnicfg;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.quavidex.wifierduo.R;
import com.quavidex.wifierduo.activity.AlexaCompletionActivity;

/**
 * Says the speaker is on the network; Next opens the Alexa completion screen and closes setup.
 */
public class ConfigSuccessFragment extends Fragment implements View.OnClickListener {
    private static final String TAG = ConfigSuccessFragment.class.getSimpleName();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.fragment_config_success, container, false);
        // The arguments bundle must be set. Without it, getArguments() returns null and this line
        // throws. A missing key only logs null.
        String ip = getArguments().getString("com.quavidex.wifiaudio.ipaddress");
        Log.e(TAG, "ip: " + ip);

        layout.findViewById(R.id.tv_next).setOnClickListener(this);
        return layout;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_next:
                //配网完成，进入Alexa引导页
                Intent intent = new Intent(getActivity(), AlexaCompletionActivity.class);
                // Marks this launch with from=config for the screen that receives it.
                intent.putExtra("from", "config");
                startActivity(intent);
                // Finishing here removes the setup activity, so pressing Back on the Alexa screen
                // does not return to setup.
                getActivity().finish();
                break;
        }
    }
}
