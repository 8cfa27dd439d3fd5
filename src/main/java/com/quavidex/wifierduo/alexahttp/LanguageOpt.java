/*
 * Sends the speaker's Alexa language commands as HTTP GETs through Volley. Each reply becomes a
 * message to the caller's Handler, the only way results come back. Each call builds one request
 * and queues it under TAG. Both methods let the queue's JSONException reach the caller, who must
 * catch it.
 */
package com.quavidex.wifierduo.alexahttp;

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
import com.quavidex.wifierduo.utils.Constants;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The speaker's Alexa language: get answers 21075 with the String "language" (or 21076), set
 * answers 21077 on "OK" (or 21078).
 */
public class LanguageOpt {

    private static final String TAG = LanguageOpt.class.getSimpleName();
    /**
     * Messages are handled on this Handler's looper; AlexaLanguageActivity passes one created on
     * the main thread.
     */
    private Handler mHandler;

    public LanguageOpt(Context context, Handler handler) {
        mHandler = handler;
    }

    public void getAlexaLanguage(String ip) throws JSONException {
        // The URL is HOST + ip + HOST_API + command.
        String url = Constants.HOST + ip + Constants.HOST_API + Constants.CMD_GET_DEVICE_ALEXA_LANGUAGE;
        StringRequest request = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.e(TAG, "getAlexaLanguage response: " + response);
                        try {
                            // A non-JSON reply, or one without the TAG_LANGUAGE field, throws here
                            // and becomes the failure code, the same one a network error gives.
                            String language = new JSONObject(response).getString(Constants.TAG_LANGUAGE);
                            // The language goes back in the message's data Bundle under the same
                            // TAG_LANGUAGE key it was read from.
                            Bundle bundle = new Bundle();
                            bundle.putString(Constants.TAG_LANGUAGE, language);
                            Message msg = new Message();
                            msg.what = Constants.MSG_GET_DEVICES_ALEXA_LANGUAGE_SUCC;
                            msg.setData(bundle);
                            mHandler.sendMessage(msg);
                        } catch (JSONException e) {
                            mHandler.sendEmptyMessage(Constants.MSG_GET_DEVICES_ALEXA_LANGUAGE_FAIL);
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.e(TAG, "getAlexaLanguage error: " + error);
                        mHandler.sendEmptyMessage(Constants.MSG_GET_DEVICES_ALEXA_LANGUAGE_FAIL);
                    }
                });
        WacAplication.getInstance().addToRequestQueue(request, TAG);
    }

    public void setAlexaLanguage(String ip, String tag) throws JSONException {
        // The tag is appended directly after the command text. For example, EN_GB makes the URL
        // end with CMD_SET_DEVICE_ALEXA_LANGUAGE followed by that tag.
        String url = Constants.HOST + ip + Constants.HOST_API + Constants.CMD_SET_DEVICE_ALEXA_LANGUAGE + tag;
        StringRequest request = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.e(TAG, "setAlexaLanguage response: " + response);
                        // Only a trimmed reply equal to ACK_OK counts as success; this reply is
                        // not parsed as JSON.
                        mHandler.sendEmptyMessage(Constants.ACK_OK.equals(response.trim())
                                ? Constants.MSG_SET_DEVICES_ALEXA_LANGUAGE_SUCC
                                : Constants.MSG_SET_DEVICES_ALEXA_LANGUAGE_FAIL);
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.e(TAG, "setAlexaLanguage error: " + error);
                        mHandler.sendEmptyMessage(Constants.MSG_SET_DEVICES_ALEXA_LANGUAGE_FAIL);
                    }
                });
        // Not caught here, unlike in BluetoothUpdate, so the declared JSONException reaches the
        // caller.
        WacAplication.getInstance().addToRequestQueue(request, TAG);
    }
}
