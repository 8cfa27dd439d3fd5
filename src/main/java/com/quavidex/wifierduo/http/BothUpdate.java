/*
 * Asks the speaker at the given address for its firmware or Bluetooth update state with one GET
 * request, and reports only the outcome to the handler given at construction. The URL is built
 * from the HOST, address, HOST_API and command parts of Constants. The request goes into the app's
 * shared Volley queue. Both listeners post empty messages, so callers learn whether a state
 * arrived but never see the state text itself.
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
import org.json.JSONObject;

/**
 * UpgradeWiFiAndBluetoothState: CMD_UPDATE_PROGRESS_SUCC when the speaker reports its update
 * state, else CMD_UPDATE_PROGRESS_FAIL.
 */
public class BothUpdate {

    private static final String TAG = BothUpdate.class.getSimpleName();
    /**
     * Set once in the constructor and used by both listeners, so it must not be null when a reply
     * arrives.
     */
    private Handler mHandler;

    public BothUpdate(Context context, Handler handler) {
        // The context argument is ignored and not kept.
        mHandler = handler;
    }

    /**
     * JSONException is declared, but nothing in this body throws it. Parse errors are caught
     * inside the listener instead.
     */
    public void status(String ip) throws JSONException {
        String url = Constants.HOST + ip + Constants.HOST_API + Constants.CMD_FIRMWARE_BBUETOOTH;
        StringRequest request = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.e(TAG, "response: " + response);
                        try {
                            // If the reply is not a JSON object, or has no status key, this line
                            // throws and the result becomes FAIL. Any present status value counts
                            // as success, so {"status":"x"} still gives SUCC.
                            String state = new JSONObject(response).getString(Constants.TAG_STATUS);
                            Log.e(TAG, "state: " + state);
                            mHandler.sendEmptyMessage(Constants.CMD_UPDATE_PROGRESS_SUCC);
                        } catch (JSONException e) {
                            mHandler.sendEmptyMessage(Constants.CMD_UPDATE_PROGRESS_FAIL);
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.e(TAG, "error: " + error);
                        mHandler.sendEmptyMessage(Constants.CMD_UPDATE_PROGRESS_FAIL);
                    }
                });
        WacAplication.getInstance().addToRequestQueue(request, TAG);
    }
}
