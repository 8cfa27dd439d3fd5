// Stand-in for the OmniConfig SDK's OmniCfgSender. It sends the OmniConfig datagram (JSON ssid/pwd,
// XORed by OmniCrypt when OmniSetting.isDataEncrypt()) every 1 s to system property "omnicfg.address"
// (default 255.255.255.255) port 5356, and hands each speaker reply on the same socket to
// IWifiSenderCallback.onConfigDeviceSuccess on the main thread.
package com.montage.omnicfgprivatelib.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;

import com.montage.omnicfgprivatelib.contants.OmniSetting;
import com.montage.omnicfgprivatelib.interfaces.IWifiSenderCallback;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;

public class OmniCfgSender {
    private static final String TAG = "OmniCfgSender";
    private static final int PORT = 5356;

    private final IWifiSenderCallback callback;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final String target = System.getProperty("omnicfg.address", "255.255.255.255");

    // Guarded by this. The socket is shared by both threads and closed when neither runs.
    private DatagramSocket socket;
    private Thread sendThread, receiveThread;
    private byte[] payload;
    private String ssid;
    private boolean probing;

    public OmniCfgSender(Context context, IWifiSenderCallback callback) {
        this.callback = callback;
    }

    /** Starts the thread that sends the datagram every 1 s while probing. */
    public synchronized void startThread() {
        if (sendThread != null) return;
        sendThread = new Thread(this::sendLoop, "OmniCfgSender-send");
        sendThread.start();
    }

    /** Ends the sending thread. */
    public void stopThread() {
        Thread t;
        synchronized (this) {
            t = sendThread;
            sendThread = null;
            probing = false;
        }
        if (t != null) t.interrupt();
    }

    /** Starts listening for speaker replies on the sending socket. */
    public synchronized void startUdpServer() {
        if (receiveThread != null) return;
        receiveThread = new Thread(this::receiveLoop, "OmniCfgSender-receive");
        receiveThread.start();
    }

    /** Ends the listening thread (within 0.5 s). */
    public synchronized void stopUdpServer() {
        receiveThread = null;
    }

    /** Forgets the network last given to oneKeyConfiguration. */
    public synchronized void clearNetworkId() {
        payload = null;
        ssid = null;
    }

    /** Starts probing with this network; returns false when ssid is null. */
    public synchronized boolean oneKeyConfiguration(String ssid, String pwd) {
        if (ssid == null) return false;
        byte[] bytes;
        try {
            bytes = new JSONObject().put("ssid", ssid).put("pwd", pwd == null ? "" : pwd).toString()
                    .getBytes(StandardCharsets.UTF_8);
        } catch (JSONException e) {
            return false;
        }
        this.payload = OmniSetting.isDataEncrypt() ? OmniCrypt.getInstance().encrypt(bytes) : bytes;
        this.ssid = ssid;
        this.probing = true;
        Log.d(TAG, "probing " + target + ":" + PORT + " with ssid " + ssid);
        return true;
    }

    /** Stops sending the datagram; the argument is not used. */
    public synchronized void stopProbing(boolean unused) {
        probing = false;
    }

    /** Stops probing and both threads. */
    public void unRegister(Context context) {
        stopThread();
        stopUdpServer();
    }

    private synchronized DatagramSocket socket() throws SocketException {
        if (socket == null) {
            socket = new DatagramSocket();
            socket.setBroadcast(true);
            socket.setSoTimeout(500);
        }
        return socket;
    }

    private synchronized boolean isRunning(Thread self) {
        return self == sendThread || self == receiveThread;
    }

    // Called by each thread as it ends.
    private synchronized void closeSocketIfIdle() {
        if (sendThread == null && receiveThread == null && socket != null) {
            socket.close();
            socket = null;
        }
    }

    private void sendLoop() {
        Thread self = Thread.currentThread();
        while (isRunning(self)) {
            byte[] data;
            synchronized (this) {
                data = probing ? payload : null;
            }
            if (data != null) {
                try {
                    socket().send(new DatagramPacket(data, data.length, InetAddress.getByName(target), PORT));
                } catch (IOException e) {
                    Log.w(TAG, "send failed: " + e);
                }
            }
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                break;
            }
        }
        closeSocketIfIdle();
    }

    private void receiveLoop() {
        Thread self = Thread.currentThread();
        byte[] buf = new byte[1024];
        while (isRunning(self)) {
            try {
                DatagramPacket packet = new DatagramPacket(buf, buf.length);
                socket().receive(packet);
                String text = new String(buf, 0, packet.getLength(), StandardCharsets.UTF_8);
                Log.d(TAG, "reply from " + packet.getAddress().getHostAddress() + ": " + text);
                String sentSsid;
                synchronized (this) {
                    sentSsid = ssid;
                }
                OmniCfgReceiver receiver = new OmniCfgReceiver(new JSONObject(text),
                        packet.getAddress().getHostAddress(), sentSsid, target);
                mainHandler.post(() -> callback.onConfigDeviceSuccess(receiver));
            } catch (SocketTimeoutException e) {
                // check whether still running
            } catch (JSONException e) {
                Log.w(TAG, "reply is not JSON: " + e);
            } catch (IOException e) {
                if (!isRunning(self)) break;
                Log.w(TAG, "receive failed: " + e);
                SystemClock.sleep(500);
            }
        }
        closeSocketIfIdle();
    }
}
