/*
 * Holds one process-wide list of speakers and announces every change by broadcast, so screens can
 * rebuild their own copies. Writers go through the singleton's methods. Readers may take the live
 * list from getDevices and iterate it while it changes, because copy-on-write iterators see a
 * fixed snapshot.
 */
package com.quavidex.wifierduo.devicemanager;

import android.content.Intent;
import android.util.Log;

import com.quavidex.wifierduo.WacAplication;
import com.quavidex.wifierduo.utils.Constants;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The known speakers. The UDP thread adds and removes while the main thread reads, so the list is
 * copy-on-write; every change is broadcast as ACTION_DEVICE_ADD or ACTION_DEVICE_REMOVE.
 */
public class DLNAContainer {

    private static final String TAG = DLNAContainer.class.getSimpleName();
    /**
     * The instance itself holds no state; the list is static, so every path reaches the same data.
     */
    private static final DLNAContainer mInstance = new DLNAContainer();
    private static final List<Device> mDevices = new CopyOnWriteArrayList<>();

    private DLNAContainer() {
    }

    public static DLNAContainer getInstance() {
        return mInstance;
    }

    public static List<Device> getDevices() {
        // Returns the live list, not a copy; MainActivity copies it before showing it.
        return mDevices;
    }

    /**
     * The speaker with this IP, or null when none is known.
     */
    public Device getDevice(String ip) {
        for (Device device : mDevices) {
            // Exact, case-sensitive IP match. If the same IP appears twice, the earliest added
            // entry wins.
            if (device.getIp().equals(ip)) {
                return device;
            }
        }
        return null;
    }

    public void addDevice(Device device) {
        // There is no duplicate check: adding a speaker already present gives two entries and a
        // second add broadcast.
        mDevices.add(device);
        Log.e(TAG, "addDevice: " + device.getIp() + " " + device.getMac());
        Intent intent = new Intent(Constants.ACTION_DEVICE_ADD);
        intent.putExtra(Constants.DEVICE_IP, device.getIp());
        WacAplication.getInstance().sendBroadcast(intent);
    }

    /**
     * Removes every speaker whose MAC matches, ignoring case.
     */
    public void removeDevice(String mac) {
        boolean removed = false;
        // Iterates a snapshot, so removing inside the loop cannot throw
        // ConcurrentModificationException. remove compares with equals, which Device does not
        // override, so it removes that same object.
        for (Device device : mDevices) {
            if (device.getMac().equalsIgnoreCase(mac)) {
                removed |= mDevices.remove(device);
            }
        }
        Log.e(TAG, "removeDevice: " + mac + " removed: " + removed);
        // No broadcast when nothing matched, for example for an unknown MAC or a null one.
        if (removed) {
            Intent intent = new Intent(Constants.ACTION_DEVICE_REMOVE);
            intent.putExtra(Constants.DEVICE_MAC, mac);
            WacAplication.getInstance().sendBroadcast(intent);
        }
    }

    public void removeAllDevice() {
        if (mDevices.isEmpty()) {
            return;
        }
        mDevices.clear();
        Log.e(TAG, "removeAllDevice");
        // Carries no MAC extra, so receivers cannot tell which speakers went. An already empty
        // list sends nothing at all.
        WacAplication.getInstance().sendBroadcast(new Intent(Constants.ACTION_DEVICE_REMOVE));
    }
}
