/*
 * Runs the Alexa sign-in state of the speaker whose IP comes in the launching Intent. Each network
 * step runs through Volley and reports back only by sending a message code to mHandler. mHandler
 * updates the views on the main thread and starts the next step. On creation the login state is
 * fetched. Tapping tvSign then either sends the logout command or starts the sign-in chain: get
 * the speaker's product id, DSN and code challenge, run Amazon authorization with those, then POST
 * the returned code to the speaker. The login field, set only by showStatus, decides which of the
 * two a tap starts.
 */
package com.quavidex.wifierduo.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.amazon.identity.auth.device.authorization.api.AmazonAuthorizationManager;
import com.amazon.identity.auth.device.authorization.api.AuthorizationListener;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.quavidex.wifierduo.R;
import com.quavidex.wifierduo.WacAplication;
import com.quavidex.wifierduo.utils.Constants;
import com.quavidex.wifierduo.utils.ToastUI;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;

/**
 * Amazon sign-in of one speaker: shows its state and signs it in (speaker info, Amazon
 * authorization, post to the speaker) or out.
 */
public class AlexaActivity extends BaseActivity {

    private static final String TAG = AlexaActivity.class.getSimpleName();

    private TextView tvStatus;
    private TextView tvSign;
    /**
     * Set once in onCreate from the INTENT_IPADDRESS extra, and every request URL embeds it; if
     * the extra is missing, string concatenation puts the text "null" in its place.
     */
    private String deviceIP;
    /**
     * True only after the speaker reports state "1". A failed, in-progress or signed-out status,
     * and a successful logout, all leave it false, so the next tap starts sign-in.
     */
    private boolean login = false;

    /**
     * Created on the main thread as a field initializer, so it is bound to the main looper. The
     * Volley listeners and Amazon callbacks only send it codes, so all view changes happen here or
     * in runnables posted to it.
     */
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case Constants.MSG_GET_AMAZON_LOGIN_STATUS_SUCC:
                    showStatus(R.string.ac_alexa_signed_in, true);
                    break;
                case Constants.MSG_GET_AMAZON_LOGIN_STATUS_INIT:
                    showStatus(R.string.ac_alexa_signed_out, false);
                    break;
                case Constants.MSG_GET_AMAZON_LOGIN_STATUS_FAIL:
                    showStatus(R.string.ac_alexa_status_fail, false);
                    break;
                case Constants.MSG_GET_AMAZON_LOGIN_STATUS_ING:
                    showStatus(R.string.ac_alexa_signing_in, false);
                    break;
                // The only success that carries data: the Bundle built in getNeedInfo is passed
                // unchanged to authorize as its options.
                case Constants.MSG_GET_AMAZON_DEVICE_INFO_SUCC:
                    authorize(msg.getData());
                    break;
                // End of sign-in: other screens are told by broadcast, the completion screen opens
                // and this one closes, so no status is shown here.
                case Constants.MSG_POST_AMAZON_AUTH_INFO_SUCC:
                    sendBroadcast(new Intent(Constants.INTENT_LOGIN_SUCC));
                    startActivity(new Intent(AlexaActivity.this, AlexaCompletionActivity.class));
                    finish();
                    break;
                case Constants.MSG_SEND_AMAZON_LOGOUT_CMD_SUCC:
                    sendBroadcast(new Intent(Constants.INTENT_LOGOUT_SUCC));
                    showStatus(R.string.ac_alexa_signed_out, false);
                    break;
                // A failed step of sign-in or logout shows the same toast and leaves the status
                // text and login flag as they were, so the user can simply tap again.
                case Constants.MSG_GET_AMAZON_DEVICE_INFO_FAIL:
                case Constants.MSG_POST_AMAZON_AUTH_INFO_FAIL:
                case Constants.MSG_SEND_AMAZON_LOGOUT_CMD_FAIL:
                    ToastUI.showShort(R.string.cmd_send_fail);
                    break;
            }
        }
    };

    @Override
    protected int getContentView() {
        return R.layout.activity_alexa;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        deviceIP = getIntent().getStringExtra(Constants.INTENT_IPADDRESS);

        getTopTitleBar().setTitleGravity(Gravity.CENTER_VERTICAL);
        getTopTitleBar().setTitleTextBold();
        getTopTitleBar().setTitle(R.string.ac_alexa_title);
        getTopTitleBar().setDisplayShowHomeEnabled(true);
        findViewById(R.id.home).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        tvStatus = (TextView) findViewById(R.id.tv_status);
        tvSign = (TextView) findViewById(R.id.tv_sign);
        // A tap chooses by the login flag, not by the label text, though showStatus keeps the two
        // in step.
        tvSign.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (login) {
                    logout();
                } else {
                    getNeedInfo();
                }
            }
        });
        // Fires the first request; until its answer arrives, the views show whatever the layout
        // declares.
        getLoginStatus();
    }

    /**
     * The single place that sets login, the status text and the button label together, so they
     * cannot disagree. It is also the only code here that makes tvSign visible.
     */
    private void showStatus(int resId, boolean signedIn) {
        login = signedIn;
        tvStatus.setText(resId);
        tvSign.setVisibility(View.VISIBLE);
        tvSign.setText(signedIn ? R.string.ac_alexa_sign_out : R.string.ac_alexa_sign_in);
    }

    /**
     * Builds a speaker API address as HOST + deviceIP + HOST_API + command. The login-info POST
     * builds its own URL without HOST_API.
     */
    private String url(String command) {
        return Constants.HOST + deviceIP + Constants.HOST_API + command;
    }

    /**
     * state "1" signed in, "0" not, any other state in progress.
     */
    private void getLoginStatus() {
        StringRequest request = new StringRequest(Request.Method.GET, url(Constants.CMD_GET_AMAZON_LOGIN_STATUS),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.e(TAG, "status: " + response);
                        try {
                            // Example: a TAG_STATUS of "1" sends SUCC and shows signed in with a
                            // sign-out label; "0" shows signed out; "2" or any other text shows
                            // signing in. A non-JSON reply or a missing field throws, which shows
                            // the failure status.
                            String state = new JSONObject(response).getString(Constants.TAG_STATUS);
                            if ("1".equals(state)) {
                                mHandler.sendEmptyMessage(Constants.MSG_GET_AMAZON_LOGIN_STATUS_SUCC);
                            } else if ("0".equals(state)) {
                                mHandler.sendEmptyMessage(Constants.MSG_GET_AMAZON_LOGIN_STATUS_INIT);
                            } else {
                                mHandler.sendEmptyMessage(Constants.MSG_GET_AMAZON_LOGIN_STATUS_ING);
                            }
                        } catch (JSONException e) {
                            mHandler.sendEmptyMessage(Constants.MSG_GET_AMAZON_LOGIN_STATUS_FAIL);
                        }
                    }
                }, errorListener(Constants.MSG_GET_AMAZON_LOGIN_STATUS_FAIL));
        // A queueing failure and an HTTP error report the same code as a reply that cannot be
        // parsed.
        send(request, Constants.MSG_GET_AMAZON_LOGIN_STATUS_FAIL);
    }

    /**
     * First step of sign-in: asks the speaker for the values that Amazon authorization needs.
     */
    private void getNeedInfo() {
        StringRequest request = new StringRequest(Request.Method.GET, url(Constants.CMD_GET_AMAZON_DEVICE_INFO),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.e(TAG, "need info: " + response);
                        try {
                            // All four fields are required. If any is missing, getString throws
                            // and only the failure toast appears, so authorization never starts
                            // with partial options.
                            JSONObject json = new JSONObject(response);
                            // The Bundle keys are the same Constants used to read the reply, so
                            // authorize receives the speaker's field names unchanged.
                            Bundle options = new Bundle();
                            options.putString(Constants.TAG_PRODUCT_ID, json.getString(Constants.TAG_PRODUCT_ID));
                            options.putString(Constants.TAG_DSN, json.getString(Constants.TAG_DSN));
                            options.putString(Constants.TAG_CODE_CHALLENGE, json.getString(Constants.TAG_CODE_CHALLENGE));
                            options.putString(Constants.TAG_CODE_CHALLENGE_METHOD, json.getString(Constants.TAG_CODE_CHALLENGE_METHOD));
                            Message msg = new Message();
                            msg.what = Constants.MSG_GET_AMAZON_DEVICE_INFO_SUCC;
                            msg.setData(options);
                            mHandler.sendMessage(msg);
                        } catch (JSONException e) {
                            mHandler.sendEmptyMessage(Constants.MSG_GET_AMAZON_DEVICE_INFO_FAIL);
                        }
                    }
                }, errorListener(Constants.MSG_GET_AMAZON_DEVICE_INFO_FAIL));
        send(request, Constants.MSG_GET_AMAZON_DEVICE_INFO_FAIL);
    }

    /**
     * 亚马逊授权；回调可能不在主线程，交给 mHandler 处理
     */
    private void authorize(Bundle options) {
        // A new manager is built on every sign-in attempt with empty options of its own; the
        // speaker's values go in as the authorize options.
        new AmazonAuthorizationManager(this, Bundle.EMPTY).authorize(options, new AuthorizationListener() {
            @Override
            public void onSuccess(final Bundle response) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        postLoginInfo(response);
                    }
                });
            }

            @Override
            public void onError(Exception error) {
                Log.e(TAG, "authorize: " + error);
                // An authorization error reuses the POST failure code, so the user sees it exactly
                // like a failed post to the speaker.
                mHandler.sendEmptyMessage(Constants.MSG_POST_AMAZON_AUTH_INFO_FAIL);
            }
        });
    }

    /**
     * Last step of sign-in: forwards Amazon's authorization code, redirect URI and client id from
     * the authorization result to the speaker.
     */
    private void postLoginInfo(Bundle response) {
        // Final so the anonymous request subclass below can return it from getBody.
        final JSONObject body = new JSONObject();
        try {
            // Bundle.getString gives null for a missing entry. The JSON keys are literals that
            // match the Bundle keys one to one.
            body.put("authorizationCode", response.getString("authorizationCode"));
            body.put("redirectUri", response.getString("redirectUri"));
            body.put("clientId", response.getString("clientId"));
        } catch (JSONException e) {
            mHandler.sendEmptyMessage(Constants.MSG_POST_AMAZON_AUTH_INFO_FAIL);
            return;
        }
        // Posted to HOST + deviceIP + HOST_POST_AMAZON_LOGIN_INFO rather than through url(), so
        // the address has no HOST_API segment.
        StringRequest request = new StringRequest(Request.Method.POST,
                Constants.HOST + deviceIP + Constants.HOST_POST_AMAZON_LOGIN_INFO,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.e(TAG, "post login info: " + response);
                        // Trimmed, so ACK_OK followed by a newline or spaces still counts as
                        // success; any other text is a failure.
                        mHandler.sendEmptyMessage(Constants.ACK_OK.equals(response.trim())
                                ? Constants.MSG_POST_AMAZON_AUTH_INFO_SUCC
                                : Constants.MSG_POST_AMAZON_AUTH_INFO_FAIL);
                    }
                }, errorListener(Constants.MSG_POST_AMAZON_AUTH_INFO_FAIL)) {
            // Without these two overrides a plain StringRequest would post no body at all, because
            // it has no params. With them, the JSON text goes out as UTF-8 bytes.
            @Override
            public String getBodyContentType() {
                return "application/json; charset=utf-8";
            }

            @Override
            public byte[] getBody() {
                return body.toString().getBytes(StandardCharsets.UTF_8);
            }
        };
        send(request, Constants.MSG_POST_AMAZON_AUTH_INFO_FAIL);
    }

    /**
     * Sends the speaker's logout command. As with the login POST, success needs the trimmed reply
     * to equal ACK_OK.
     */
    private void logout() {
        StringRequest request = new StringRequest(Request.Method.GET, url(Constants.CMD_SEND_AMAZON_LOGOUT_CMS),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.e(TAG, "logout: " + response);
                        mHandler.sendEmptyMessage(Constants.ACK_OK.equals(response.trim())
                                ? Constants.MSG_SEND_AMAZON_LOGOUT_CMD_SUCC
                                : Constants.MSG_SEND_AMAZON_LOGOUT_CMD_FAIL);
                    }
                }, errorListener(Constants.MSG_SEND_AMAZON_LOGOUT_CMD_FAIL));
        send(request, Constants.MSG_SEND_AMAZON_LOGOUT_CMD_FAIL);
    }

    /**
     * Builds one listener per request, carrying that request's failure code, so a transport error
     * lands in the same handler case as a bad reply.
     */
    private Response.ErrorListener errorListener(final int failCode) {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG, "error: " + error);
                mHandler.sendEmptyMessage(failCode);
            }
        };
    }

    /**
     * addToRequestQueue throws JSONException when there is no network.
     */
    private void send(StringRequest request, int failCode) {
        try {
            WacAplication.getInstance().addToRequestQueue(request, TAG);
        } catch (JSONException e) {
            Log.e(TAG, e.toString());
            // The failure goes through the handler just as an HTTP error would, so the callers
            // above need no handling of their own.
            mHandler.sendEmptyMessage(failCode);
        }
    }

    @Override
    protected void onDestroy() {
        // Drops messages and runnables already queued, including a pending postLoginInfo, so they
        // do not run against the views of a destroyed activity.
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
