/*
 * Sends one GET to the speaker's network-config-status command to close a setup, and reports
 * nothing back to the caller. Both the reply and any error only reach the log. The request goes
 * into the app's shared Volley queue, like the other requests in this package.
 */
package com.quavidex.wifierduo.http;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.quavidex.wifierduo.WacAplication;
import com.quavidex.wifierduo.utils.Constants;

import org.json.JSONException;

/**
 * ChangeNetworkConnect: tells a newly set-up speaker that setup is over. The caller's handler
 * (WacAplication's) ignores replies, so the result is only logged.
 */
public class OneKeyConfig {

    private static final String TAG = OneKeyConfig.class.getSimpleName();

    /**
     * Both arguments are ignored. No handler is kept, so no message is ever posted from this
     * class.
     */
    public OneKeyConfig(Context context, Handler handler) {
    }

    /**
     * JSONException is declared, but nothing in this body throws it. The only retries are whatever
     * the shared queue applies by default.
     */
    public void setNetworkStatus(String ip) throws JSONException {
        // Same URL layout as the other commands: HOST, then the address, HOST_API and the command
        // name.
        String url = Constants.HOST + ip + Constants.HOST_API + Constants.CMD_SET_NETWORK_CONFIG_STATUS;
        StringRequest request = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.e(TAG, "setNetworkStatus response: " + response);
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.e(TAG, "setNetworkStatus error: " + error);
                    }
                });
        WacAplication.getInstance().addToRequestQueue(request, TAG);
    }
}
