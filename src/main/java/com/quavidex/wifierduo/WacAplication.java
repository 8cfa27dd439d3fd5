/*
 * Tracks the speakers on the local Wi-Fi, holds the open activities, and sets up app-wide services
 * for a Volley request queue and the image loader. DeviceUdpServer hands each UDP packet to
 * onReceiveBroadcastInfo, which adds a device to DLNAContainer or drops it there, and stamps the
 * device's MAC in deviceMap. checkStatus polls every 8 seconds: it restarts the UDP server when
 * the local IP changes and removes devices whose last heartbeat is older than 50 seconds.
 * checkAudio polls every 2 seconds and finishes every tracked activity when Wi-Fi is down or no
 * device is known, unless allowNoWifi is set. WifiReciver passes reset and remove requests to
 * mHandler on the main thread.
 */
package com.quavidex.wifierduo;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.quavidex.wifierduo.devicemanager.DLNAContainer;
import com.quavidex.wifierduo.devicemanager.Device;
import com.quavidex.wifierduo.http.OneKeyConfig;
import com.quavidex.wifierduo.utils.DeviceUdpServer;
import com.quavidex.wifierduo.utils.IpUtisls;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.utils.StorageUtils;

import java.io.File;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class WacAplication extends Application implements DeviceUdpServer.IUdpServerCallback {

	private static final String TAG = WacAplication.class.getSimpleName();
	/**
	 * Marker a UDN must contain before getMAC takes the text after its last hyphen as the MAC.
	 */
	private static final String MANUFACTURER_EX = "xzxaudio-wifi-";
	/**
	 * Message codes that only WifiReciver sends and only mHandler handles.
	 */
	private static final int MSG_RESET_STATUS = 1101;
	private static final int MSG_RESET_MAC = 1102;
	/**
	 * Set in onCreate, so getInstance returns null until the application has been created.
	 */
	private static WacAplication mInstance;
	private List<Activity> activities;
	private RequestQueue mRequestQueue;
	/**
	 * Seeded in onCreate; checkStatus compares the current IP with it to spot a network change.
	 */
	private String lastIpAddress = "";    //记录上一次IP
	/**
	 * Shared by the UDP callback and checkStatus, so every access to it locks the map itself.
	 */
	private Map<String, Long> deviceMap = new HashMap<>();    //记录心跳包信息的MAC及接收当前的时间
	/**
	 * When true, checkAudio leaves the activities open even without Wi-Fi or devices.
	 */
	private boolean allowNoWifi = false;

	public boolean isAllowNoWifi() {
		return allowNoWifi;
	}

	public void setAllowNoWifi(boolean allowNoWifi) {
		this.allowNoWifi = allowNoWifi;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Set before any other setup so that code reached from the rest of onCreate can already
		// use getInstance.
		mInstance = this;
		if (activities != null) {
			activities = null;
		}
		logshow("onCreate");
		activities = new ArrayList<>();
		initImageLoader(this);

		// All four actions go to WifiReciver, which sends the reset and remove requests on to
		// mHandler.
		receiver = new WifiReciver();
		final IntentFilter filter = new IntentFilter();
		filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
		filter.addAction("ACTION_DEVICE_REMOVE_SPEAKER");
		filter.addAction("com.quavidex.wifiaudio.ACTION_DEVICE_RESET");
		filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
		registerReceiver(receiver, filter);

		lastIpAddress = IpUtisls.getLocalIpAddress();
		// Starts a check that runs at once and then repeats every 2 seconds for the life of the
		// process.
		checkAudio();
	}

	public void startUdpServer() {
		logshow("startUdpServer");
		// reset receives this application as its callback, which is how packets reach
		// onReceiveBroadcastInfo.
		DeviceUdpServer.getInstance(WacAplication.this).reset(WacAplication.this);
	}

	public void stopUdpServer() {
		logshow("stopUdpServer");
		DeviceUdpServer.getInstance(WacAplication.this).stopUdpServer();
	}

	public static synchronized WacAplication getInstance() {
		return mInstance;
	}

	public void addActivity(Activity activity) {
		// Removing before adding keeps each activity in the list once and moves a re-added
		// activity to the end.
		if (activities != null) {
			if (activities.contains(activity)) {
				activities.remove(activity);
			}
			activities.add(activity);
		}
	}

	public void removeActivity(Activity activity) {
		if (activities != null) {
			if (activities.contains(activity)) {
				activities.remove(activity);
			}
		}
	}

	public RequestQueue getRequestQueue() {
		// Created lazily on first use and then reused for every request.
		if (mRequestQueue == null) {
			mRequestQueue = Volley.newRequestQueue(getApplicationContext());
		}
		return mRequestQueue;
	}

	public boolean isNetworkConnected() {
		ConnectivityManager cm = (ConnectivityManager) this.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo ni = cm.getActiveNetworkInfo();
		return (ni != null) && ni.isConnectedOrConnecting();
	}

	public <T> void addToRequestQueue(Request<T> req, String tag)
			throws JSONException {
		// Having no network is reported as a JSONException, so callers must catch that type to
		// handle the offline case.
		if (!isNetworkConnected()) {
			throw new JSONException("Network Exception");
		}
		req.setTag(tag);
		// 30-second timeout per attempt, with Volley's default retry count and backoff multiplier.
		req.setRetryPolicy(new DefaultRetryPolicy(30 * 1000,
				DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
				DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
		getRequestQueue().add(req);
	}

	public static void initImageLoader(Context context) {

		File cacheDir = StorageUtils.getOwnCacheDirectory(context,
				"/cn.dossav.ds163901/userimg/");
		// Three low-priority threads load the newest requests first (LIFO), with an unbounded disk
		// cache in the app's own cache folder.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				context)
				.threadPoolSize(3)
				.threadPriority(Thread.NORM_PRIORITY - 2)
				.denyCacheImageMultipleSizesInMemory()
				.tasksProcessingOrder(QueueProcessingType.LIFO)
				.discCache(new UnlimitedDiscCache(cacheDir))
				.build();
		ImageLoader.getInstance().init(config);
	}


	public void finishActivity() {
		// Each tracked activity is finished by index; the list is not emptied here, only by
		// removeActivity.
		for (int i = 0; i < activities.size(); i++) {
			Activity activity = activities.get(i);
			activity.finish();
		}
	}

	/**
	 * Each call starts its own loop, which first runs after 8 seconds and then re-posts itself
	 * every 8 seconds.
	 */
	public void checkStatus() {
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				final String localIpAddress = IpUtisls.getLocalIpAddress();
				if (!TextUtils.isEmpty(lastIpAddress) && !lastIpAddress.equals(localIpAddress) && !TextUtils.isEmpty(localIpAddress)) {
					lastIpAddress = localIpAddress;
					stopUdpServer();

					mHandler.postDelayed(new Runnable() {
						@Override
						public void run() {
							startUdpServer();
						}
					}, 2000);
				}

				synchronized (deviceMap) {
					Iterator<Map.Entry<String, Long>> iter = deviceMap.entrySet().iterator();
					while (iter.hasNext()) {
						Map.Entry<String, Long> entry = iter.next();
						String key = entry.getKey();
						long val = entry.getValue();
						// An entry expires once 50000 ms pass without a heartbeat; the break
						// removes at most one device per tick, so three stale devices take three
						// ticks (24 s) to clear.
						if (System.currentTimeMillis() - val > 50 * 1000) {
							deviceMap.remove(key);
							logshow("key: " + key);
							DLNAContainer.getInstance().removeDevice(key);

							break;
						}
					}
				}

				// Re-posts this same Runnable to keep the 8-second cycle going.
				mHandler.postDelayed(this, 8 * 1000);
			}
		}, 8 * 1000);
	}

	private void checkAudio() {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				ConnectivityManager cm = (ConnectivityManager) getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
				NetworkInfo wifiInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
				Log.e(TAG, "allowNoWifi: " + isAllowNoWifi());

				// Finishes all activities when Wi-Fi is connected with no devices, or when Wi-Fi
				// is not connected at all.
				if (!isAllowNoWifi()) {
					if (wifiInfo.isConnected()) {
						if ((DLNAContainer.getInstance().getDevices().size() == 0)) {
							Log.e(TAG, "backSearch");
							finishActivity();
						}
					} else {
						Log.e(TAG, "backSearch");
						finishActivity();
					}
				}

				mHandler.postDelayed(this, 2000);
			}
		});
	}

	/**
	 * The field is built while the Application is constructed on the main thread, so this Handler
	 * and the Runnables posted to it run on the main looper.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			Bundle data = msg.getData();
			String ip;
			String mac;
			switch (msg.what) {
				case MSG_RESET_STATUS:
					ip = data.getString("deviceIP");
					logshow("ip:" + ip);
					// The handler itself goes to OneKeyConfig, which posts its replies back to
					// this same Handler.
					OneKeyConfig oneKeyConfig = new OneKeyConfig(mInstance, this);
					try {
						oneKeyConfig.setNetworkStatus(ip);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					break;
				case MSG_RESET_MAC:
					mac = data.getString("deviceMac");
					logshow("mac:" + mac);
					// The device stays in DLNAContainer for 5 more seconds before it is removed.
					postDelayed(new Runnable() {
						@Override
						public void run() {
							DLNAContainer.getInstance().removeDevice(mac);
						}
					}, 5000);
					break;
				default:
					break;
			}

		}
	};

	/**
	 * Example: udn "uuid-xzxaudio-wifi-AABBCCDDEEFF" gives "AABBCCDDEEFF"; an empty udn, or one
	 * without the marker, gives null.
	 */
	public String getMAC(String udn) {
		String result = null;
		if (!TextUtils.isEmpty(udn) && udn.contains(MANUFACTURER_EX)) {
			int startPosi = udn.lastIndexOf("-") + 1;
			if (-1 != startPosi) {
				result = udn.substring(startPosi);
			}
		}
		return result;
	}

	private void logshow(String string) {
		Log.e(TAG, string);
	}

	@Override
	public void onReceiveBroadcastInfo(String message, InetAddress address) {
		try {
			logshow("message:" + message);
			JSONObject jsonObject = new JSONObject(message);
			String ip = "";
			String deviceName = "";
			String udn = "";
			String config = "";
			// The inner try lets parsing stop at the first missing field; fields not yet read stay
			// "", and the device logic below still runs.
			try {
				ip = jsonObject.getString("wan_ip");
				deviceName = jsonObject.getString("audio_name");
				udn = jsonObject.getString("uuid");
				config = jsonObject.getString("new_conf");
				logshow("ip: " + ip + ";name: " + deviceName + ";uuid: " + udn + ";config: " + config);
				// A value of "1" announces the device's IP by broadcast so that other screens can
				// pick it up.
				if (config.equals("1")) {  //in distribution network
					Intent intent = new Intent("com.quavidex.wifiaudio.ACTION_DEVICE_ADDED_BYUDP");
					intent.putExtra("deviceIP", ip);
					sendBroadcast(intent);
				}
			} catch (JSONException e) {
				Log.e(TAG, "e: " + e.toString());
			}

			String mac = getMAC(udn);
			logshow("mac: " + mac);
			List<Device> devices = DLNAContainer.getDevices();
			// Iterates over a copy so that changes made to the container during the loop do not
			// affect it.
			List<Device> mDevices = new ArrayList<>();
			mDevices.addAll(devices);
			boolean isExist = false;
			boolean isIPSame = true;

			// Devices are matched only when both a MAC and a name were read, with MAC case
			// ignored.
			if (!TextUtils.isEmpty(mac) && !TextUtils.isEmpty(deviceName)) {
				for (Device device : mDevices) {
					logshow("device  ===== mac: " + device.getMac());
					if (device.getMac().equalsIgnoreCase(mac)) {
						isExist = true;
						if (!device.getIp().equals(ip)) {    //个特殊情况，说明音箱换了路由，一键配网后返回的不是当前IP
							isIPSame = false;
						}
						break;
					}
				}

				logshow("isExist: " + isExist);
				// A new MAC is added with version "1.0". A known MAC with a new IP is removed, and
				// the next heartbeat finds it missing and adds it back with the new IP.
				if (!isExist) {
					DLNAContainer.getInstance().addDevice(new Device(ip, mac, deviceName, "1.0"));

				} else {
					if (!isIPSame) {   //个特殊情况，说明音箱换了路由，需要重新更新信息，移除后再添加
						DLNAContainer.getInstance().removeDevice(mac);
					}
				}


			}
			// The heartbeat time is refreshed for every packet that parsed as JSON, which keeps
			// the device clear of checkStatus expiry.
			synchronized (deviceMap) {
				deviceMap.remove(mac);
				deviceMap.put(mac, System.currentTimeMillis());


				logshow("receive: " + System.currentTimeMillis());
			}

			logshow("size: " + deviceMap.size());
		} catch (Exception e) {
			Log.e(TAG, "udpReceiveThread>>>e: " + e);
		}
	}

	private WifiReciver receiver;

	private class WifiReciver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// Turns the reset intent into a MSG_RESET_STATUS message so that the work runs on
			// mHandler's thread.
			if ("com.quavidex.wifiaudio.ACTION_DEVICE_RESET".equals(action)) {
				final String ip = intent.getStringExtra("deviceIP");
				Bundle bundle = new Bundle();
				bundle.putString("deviceIP", ip);
				Message msg = new Message();
				msg.setData(bundle);
				msg.what = MSG_RESET_STATUS;
				mHandler.sendMessage(msg);

			} else if (WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(action)) {
				NetworkInfo info = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
				// On disconnect every device and heartbeat is dropped; a CONNECTED state does
				// nothing here.
				if (info.getState().equals(NetworkInfo.State.DISCONNECTED)) {
					logshow("wifi disconnect");
					DLNAContainer.getInstance().removeAllDevice();
					synchronized (deviceMap) {
						deviceMap.clear();
					}
				} else if (info.getState().equals(NetworkInfo.State.CONNECTED)) {

				}
			} else if ("ACTION_DEVICE_REMOVE_SPEAKER".equals(action)) {
				// Sends the MAC on as MSG_RESET_MAC, which removes the device 5 seconds later.
				final String mac = intent.getStringExtra("deviceMac");
				Bundle bundle = new Bundle();
				bundle.putString("deviceMac", mac);
				Message msg = new Message();
				msg.setData(bundle);
				msg.what = MSG_RESET_MAC;
				mHandler.sendMessage(msg);

			}
		}
	}
}
