/*
 * Fetches the speaker's device information with one GET request and turns the JSON reply into a
 * DeviceInfoEntity. The entity is delivered to the handler given at construction, inside a Bundle.
 * The request goes into the app's shared Volley queue. A parse failure and a network error both
 * end in the same FAIL message, which carries no data. All messages go through the private
 * sendMessage helper.
 */
package com.quavidex.wifierduo.http;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.quavidex.wifierduo.WacAplication;
import com.quavidex.wifierduo.entity.DeviceInfoEntity;
import com.quavidex.wifierduo.utils.Constants;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * GetDeviceInfo: answers MSG_GET_DEVICES_INFO_SUCC with the Serializable "deviceInfo", or
 * MSG_GET_DEVICES_INFO_FAIL.
 */
public class DevicesInfo {

    private static final String TAG = DevicesInfo.class.getSimpleName();
    /**
     * Only the listeners use this field, after the request completes. It is never replaced after
     * construction.
     */
    private Handler mHandler;

    public DevicesInfo(Context context, Handler handler) {
        mHandler = handler;
    }

    /**
     * JSONException is declared, but nothing here throws it synchronously. Any parse problem
     * surfaces in the listener.
     */
    public void getDevicesInfo(String ip) throws JSONException {
        String url = Constants.HOST + ip + Constants.HOST_API + Constants.CMD_GET_DEVICES_INFO;
        StringRequest request = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.e(TAG, "response: " + response);
                        try {
                            // The try also covers the entity constructor. Malformed JSON, or a
                            // field the entity fails to read with a JSONException, both lead to
                            // FAIL with no bundle.
                            DeviceInfoEntity info = new DeviceInfoEntity(new JSONObject(response));
                            Bundle bundle = new Bundle();
                            // The entity must be Serializable for this call. Receivers read it
                            // back under the same Constants.TAG_DEVICE_INFO key.
                            bundle.putSerializable(Constants.TAG_DEVICE_INFO, info);
                            sendMessage(Constants.MSG_GET_DEVICES_INFO_SUCC, bundle);
                        } catch (JSONException e) {
                            sendMessage(Constants.MSG_GET_DEVICES_INFO_FAIL, null);
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.e(TAG, "error: " + error);
                        sendMessage(Constants.MSG_GET_DEVICES_INFO_FAIL, null);
                    }
                });
        WacAplication.getInstance().addToRequestQueue(request, TAG);
    }

    /**
     * Builds a fresh Message for every call. When the bundle is null, no data is attached, so a
     * FAIL receiver finds no device info in getData().
     */
    private void sendMessage(int what, Bundle bundle) {
        Message msg = new Message();
        msg.what = what;
        if (bundle != null) {
            msg.setData(bundle);
        }
        mHandler.sendMessage(msg);
    }
}
