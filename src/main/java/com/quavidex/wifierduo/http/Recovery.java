/*
 * Asks the speaker to reset itself with one GET request and reports the outcome to the handler
 * given at construction. The reply body decides success. The request goes into the app's shared
 * Volley queue.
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
 * restoreToDefault: resets the speaker; answers MSG_SET_RECOVERY_SUCC on "OK", else
 * MSG_SET_RECOVERY_FAIL.
 */
public class Recovery {

    private static final String TAG = Recovery.class.getSimpleName();
    /**
     * Set once in the constructor. Both listeners post to it.
     */
    private Handler mHandler;

    public Recovery(Context context, Handler handler) {
        mHandler = handler;
    }

    /**
     * JSONException is declared, but nothing here throws it.
     */
    public void restoreToDefault(String ip) throws JSONException {
        String url = Constants.HOST + ip + Constants.HOST_API + Constants.CMD_RESTORE_TO_DEFAULT;
        StringRequest request = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.e(TAG, "response: " + response);
                        // The body is trimmed before comparison, so surrounding whitespace does
                        // not matter. Any other text, including an empty body, gives FAIL.
                        mHandler.sendEmptyMessage(Constants.ACK_OK.equals(response.trim())
                                ? Constants.MSG_SET_RECOVERY_SUCC : Constants.MSG_SET_RECOVERY_FAIL);
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.e(TAG, "error: " + error);
                        // A network error or timeout gives the same FAIL as a wrong body, so
                        // receivers cannot tell the two apart.
                        mHandler.sendEmptyMessage(Constants.MSG_SET_RECOVERY_FAIL);
                    }
                });
        WacAplication.getInstance().addToRequestQueue(request, TAG);
    }
}
