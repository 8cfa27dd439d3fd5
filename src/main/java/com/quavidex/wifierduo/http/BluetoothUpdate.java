/*
 * Sends one Volley GET to the speaker at the given IP and tells the caller's Handler the outcome
 * as an empty message. Unlike LanguageOpt it never throws, because the queueing exception is
 * caught here.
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
 * Starts the speaker's remote Bluetooth update: CMD_BLUETOOTH_UPDATE_SEND_SUCC on "OK", else
 * CMD_BLUETOOTH_UPDATE_SEND_FAIL (also when offline).
 */
public class BluetoothUpdate {

    private static final String TAG = BluetoothUpdate.class.getSimpleName();
    /**
     * The only channel for the result; messages are handled on this Handler's looper.
     */
    private Handler mHandler;

    public BluetoothUpdate(Context context, Handler handler) {
        mHandler = handler;
    }

    /**
     * The outcome arrives later through mHandler, from the listeners below.
     */
    public void blueUpdate(String ip) {
        // 这是一个路径，不走 HOST_API
        String url = Constants.HOST + ip + Constants.CMD_REMOTE_BLUETOOTH_UPDATE;
        StringRequest request = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.e(TAG, "response: " + response);
                        // Trimmed, so ACK_OK followed by a newline still succeeds. Any other body,
                        // even valid JSON, is a failure.
                        mHandler.sendEmptyMessage(Constants.ACK_OK.equals(response.trim())
                                ? Constants.CMD_BLUETOOTH_UPDATE_SEND_SUCC
                                : Constants.CMD_BLUETOOTH_UPDATE_SEND_FAIL);
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.e(TAG, "error: " + error);
                        mHandler.sendEmptyMessage(Constants.CMD_BLUETOOTH_UPDATE_SEND_FAIL);
                    }
                });
        // Caught here, so the caller sees a queueing failure as the same failure message and never
        // has to handle JSONException.
        try {
            WacAplication.getInstance().addToRequestQueue(request, TAG);
        } catch (JSONException e) {
            Log.e(TAG, "e: " + e);
            mHandler.sendEmptyMessage(Constants.CMD_BLUETOOTH_UPDATE_SEND_FAIL);
        }
    }
}
