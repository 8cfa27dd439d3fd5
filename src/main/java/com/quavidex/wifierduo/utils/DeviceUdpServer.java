/*
 * Receives UDP datagrams on port 5354 on a background thread and passes each one, as text, with
 * its sender's address to a callback. One instance is shared. reset sets the callback and starts a
 * new receiving thread, and stopUdpServer clears the running flag, drops the callback and closes
 * the socket, which ends a blocked receive. reset goes through the static instance, so getInstance
 * must run first. A reset while an earlier thread still holds the port fails to bind, and that new
 * thread exits after logging.
 */
package com.quavidex.wifierduo.utils;

import android.util.Log;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

public class DeviceUdpServer
{
    private static final String TAG = DeviceUdpServer.class.getSimpleName();
    private static final int SERVER_PORT = 5354;
    private static DeviceUdpServer mServer;
    private DatagramSocket socket;
    private Thread mThread;
    private IUdpServerCallback mCallback;
    private boolean serverRunning;
    private long lastReceiveTime;

    private DeviceUdpServer()
    {
    }

    /**
     * Creates the instance on first call; cb is not kept here, so the callback must also be given
     * to reset.
     */
    public static synchronized DeviceUdpServer getInstance(IUdpServerCallback cb)
    {
        if (mServer == null)
        {
            mServer = new DeviceUdpServer();
        }
        return mServer;
    }

    public void reset(IUdpServerCallback cb)
    {
        mCallback = cb;
        mServer.initServer(cb);
    }

    private void initServer(IUdpServerCallback cb)
    {
        serverRunning = true;
        mCallback = cb;
        mThread = new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                runReceiveLoop();
            }
        });
        mThread.start();
    }

    private void runReceiveLoop()
    {
        try
        {
            socket = new DatagramSocket(SERVER_PORT);

            while (true)
            {
                if (serverRunning)
                {
                    // A fresh 1024-byte buffer for each datagram; receive cuts a longer datagram
                    // to 1024 bytes.
                    byte[] inBuf = new byte[1024];

                    DatagramPacket inPacket = new DatagramPacket(inBuf, inBuf.length);

                    socket.receive(inPacket);
                    resetReceiveTimestamp();
                    // Decodes only the received bytes, using the platform default charset.
                    String message = new String(inBuf, 0, inPacket.getLength());

                    if (mCallback != null)
                    {
                        logShow("data = " + message);
                        logShow("address = " + inPacket.getAddress());
                        mCallback.onReceiveBroadcastInfo(message, inPacket.getAddress());
                    }
                } else
                {
                    // Stopped before the socket was bound: stopUdpServer could not close it.
                    socket.close();
                    break;
                }
            }
        } catch (Exception e)
        {
            // Any failure ends the loop and the thread, including the SocketException that receive
            // throws when stopUdpServer closes the socket.
            Log.e(TAG, "udpReceiveThread>>>e: " + e);
            if (e.toString().contains("java.lang.NumberFormatException"))
            {
            } else if (e.toString().contains("java.net.BindException"))
            {
            }
        }
    }

    public void stopUdpServer()
    {
        serverRunning = false;
        mCallback = null;
        if (mThread != null)
        {
            mThread.interrupt();
        }
        // Closing the socket unblocks receive() and frees the port for a later reset
        if (socket != null)
        {
            socket.close();
        }
    }

    /**
     * Reset receiving-packet timer.
     */
    private void resetReceiveTimestamp()
    {
        lastReceiveTime = 0;
    }


    private void logShow(String str)
    {
        if (Constants.DEBUG_UDP)
        {
            Log.e(TAG, str);
        }
    }

    public interface IUdpServerCallback
    {
        void onReceiveBroadcastInfo(String data, InetAddress address);
    }
}
