/*
 * Sends Wi-Fi credentials as a JSON body by HTTPS POST to the speaker's address and posts success
 * or failure to the handler. It first checks connectivity, then encodes the body once as UTF-8
 * bytes and overrides the content type and body of a StringRequest. The request goes into a
 * separate static Volley queue, which is built lazily on first use and shared by every instance,
 * not into the app's shared queue. Any exception while building or queuing the request, including
 * a failure to set up TLS, becomes a FAIL message.
 */
package com.quavidex.wifierduo.http;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.quavidex.wifierduo.WacAplication;
import com.quavidex.wifierduo.utils.Constants;

import org.json.JSONObject;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.cert.X509Certificate;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

/**
 * Direct setup: posts the network's SSID and password to the speaker's hotspot over HTTPS
 * (its self-signed certificate is trusted by this queue only); MSG_SEND_DIRECT_CONNECT_CMD_SUCC
 * on "OK", else MSG_SEND_DIRECT_CONNECT_CMD_FAIL.
 */
public class DirectConnect {

    private static final String TAG = DirectConnect.class.getSimpleName();
    // 只用于音箱热点的请求队列，信任其自签名证书
    private static RequestQueue sQueue;
    /**
     * Receives every outcome. It is set once in the constructor.
     */
    private Handler mHandler;

    public DirectConnect(Context context, Handler handler) {
        mHandler = handler;
    }

    public void connectApHttps(String ip, String ssid, String pwd) {
        // With no network, no request is made. FAIL is posted before the method returns.
        if (!WacAplication.getInstance().isNetworkConnected()) {
            Log.e(TAG, "no network");
            mHandler.sendEmptyMessage(Constants.MSG_SEND_DIRECT_CONNECT_CMD_FAIL);
            return;
        }
        try {
            JSONObject json = new JSONObject();
            json.put("ssid", ssid);
            json.put("pwd", pwd);
            // Encoded once, so every retry resends the same bytes. For example, ssid "Home" and
            // pwd "abc" give {"ssid":"Home","pwd":"abc"}.
            final byte[] body = json.toString().getBytes(StandardCharsets.UTF_8);
            // Unlike the other requests, this URL uses the HTTPS prefix and the setwifi path,
            // without HOST_API.
            String url = Constants.HTTPS + ip + Constants.HTTPS_PROVISION_SETWIFI;
            StringRequest request = new StringRequest(Request.Method.POST, url,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            Log.e(TAG, "response: " + response);
                            // The reply is trimmed, so a trailing newline after the ACK_OK text
                            // still matches. Any other body, including an empty one, is FAIL.
                            mHandler.sendEmptyMessage(Constants.ACK_OK.equals(response.trim())
                                    ? Constants.MSG_SEND_DIRECT_CONNECT_CMD_SUCC
                                    : Constants.MSG_SEND_DIRECT_CONNECT_CMD_FAIL);
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            Log.e(TAG, "error: " + error);
                            mHandler.sendEmptyMessage(Constants.MSG_SEND_DIRECT_CONNECT_CMD_FAIL);
                        }
                    }) {
                @Override
                public String getBodyContentType() {
                    // Without this override, a Volley request reports a form-urlencoded content
                    // type, even though the body is JSON.
                    return "application/json; charset=utf-8";
                }

                @Override
                public byte[] getBody() {
                    return body;
                }
            };
            // The tag lets cancelAll(TAG) on this queue drop the request.
            request.setTag(TAG);
            // The timeout is 30 s with Volley's default retry count of 1 and backoff multiplier of
            // 1. The retry gets 30 + 30 × 1 = 60 s, so the error listener can fire about 90 s
            // after the first send, and the POST may reach the speaker twice.
            request.setRetryPolicy(new DefaultRetryPolicy(30 * 1000,
                    DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            // getQueue can throw GeneralSecurityException. The catch below turns it into FAIL.
            getQueue().add(request);
        } catch (Exception e) {
            Log.e(TAG, "e: " + e);
            mHandler.sendEmptyMessage(Constants.MSG_SEND_DIRECT_CONNECT_CMD_FAIL);
        }
    }

    /**
     * Static and synchronized, so concurrent first calls build only one queue. Nothing in this
     * class stops it, so it lasts for the rest of the process.
     */
    private static synchronized RequestQueue getQueue() throws GeneralSecurityException {
        if (sQueue == null) {
            TrustManager[] trustAll = new TrustManager[]{new X509TrustManager() {
                @Override
                public void checkClientTrusted(X509Certificate[] chain, String authType) {
                }

                @Override
                public void checkServerTrusted(X509Certificate[] chain, String authType) {
                }

                @Override
                public X509Certificate[] getAcceptedIssuers() {
                    return new X509Certificate[0];
                }
            }};
            SSLContext sslContext = SSLContext.getInstance("TLS");
            sslContext.init(null, trustAll, null);
            final HostnameVerifier anyHost = new HostnameVerifier() {
                @Override
                public boolean verify(String hostname, SSLSession session) {
                    return true;
                }
            };
            // The socket factory applies only to HTTPS connections. createConnection adds the
            // hostname verifier to HTTPS connections and leaves plain HTTP connections unchanged.
            HurlStack stack = new HurlStack(null, sslContext.getSocketFactory()) {
                @Override
                protected HttpURLConnection createConnection(URL url) throws IOException {
                    HttpURLConnection connection = super.createConnection(url);
                    if (connection instanceof HttpsURLConnection) {
                        ((HttpsURLConnection) connection).setHostnameVerifier(anyHost);
                    }
                    return connection;
                }
            };
            // Built on the application context, so the queue does not hold on to any activity.
            sQueue = Volley.newRequestQueue(WacAplication.getInstance().getApplicationContext(), stack);
        }
        return sQueue;
    }
}
