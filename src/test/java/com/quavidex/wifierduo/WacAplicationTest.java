/*
 * Tests the Application object's speaker bookkeeping directly. Heartbeats passed to
 * onReceiveBroadcastInfo add, replace and drop devices; a change of the phone's IP restarts the
 * UDP server; and silent speakers age out. Private fields of the app and the UDP server are read
 * and written by reflection, so renaming deviceMap, lastIpAddress or socket breaks these tests.
 * app and devices are shared singletons, which is why each test clears the container first.
 */
package com.quavidex.wifierduo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import com.quavidex.wifierduo.activity.SearchActivity;
import com.quavidex.wifierduo.activity.SpeakerInfoActivity;
import com.quavidex.wifierduo.devicemanager.DLNAContainer;
import com.quavidex.wifierduo.devicemanager.Device;
import com.quavidex.wifierduo.utils.Constants;
import com.quavidex.wifierduo.utils.DeviceUdpServer;

import host.AndroidHost;

import java.lang.reflect.Field;
import java.net.DatagramSocket;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Hearing speakers, going back to the search, and the rules they rest on. */
@RunWith(RobolectricTestRunner.class)
public class WacAplicationTest {
    private static final String MAC = "00226C000002";
    private final AndroidHost host = new AndroidHost();
    private final WacAplication app = WacAplication.getInstance();
    private final List<Device> devices = DLNAContainer.getDevices();

    @After
    public void tearDown() {
        host.stop();
    }

    /**
     * getDeclaredField only sees fields declared on the object's own runtime class, not inherited
     * ones.
     */
    private static Field field(Object o, String name) throws Exception {
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }

    @SuppressWarnings("unchecked")
    private Map<String, Long> deviceMap() throws Exception {
        // Maps a speaker MAC to the time it was last heard in milliseconds; the tests age a
        // speaker by rewriting its entry.
        return (Map<String, Long>) field(app, "deviceMap").get(app);
    }

    private void beat(String ip, String uuid, String conf) {
        app.onReceiveBroadcastInfo("{\"wan_ip\":\"" + ip + "\",\"audio_name\":\"Kitchen\",\"uuid\":\"" + uuid
                + "\",\"new_conf\":\"" + conf + "\"}", null);
        // Idling the main looper runs any work the heartbeat posted there, so the asserts that
        // follow see its result.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void speakerHeardRestartOnNewIpDroppedWhenSilent() throws Exception {
        DLNAContainer.getInstance().removeAllDevice();
        DeviceUdpServer server = DeviceUdpServer.getInstance(null);
        try (Speakers speakers = new Speakers().start("Kitchen", "127.0.0.2")) {
            host.start(true);
            // Waits up to 5 s for the first heartbeat from the speaker process.
            host.runUntil(() -> !devices.isEmpty(), 5000);
            Device d = devices.get(0);
            assertEquals("Kitchen 127.0.0.2 " + MAC, d.getName() + " " + d.getIp() + " " + d.getMac());

            // The host sets Wi-Fi after the Application's onCreate, where a phone launched on
            // Wi-Fi would have seen its IP.
            field(app, "lastIpAddress").set(app, "127.0.0.1");
            DatagramSocket before = (DatagramSocket) field(server, "socket").get(server);
            host.setWifi(true, "HomeNet", "127.0.0.5", "127.0.0.1");
            host.fastForward(10000);
            long restarted = System.currentTimeMillis();
            host.runUntil(() -> deviceMap().get(MAC) >= restarted, 4000);
            assertTrue(before.isClosed());
            assertTrue("heard after the restart", deviceMap().get(MAC) >= restarted);
        }
        // Ages the entry after the speaker process has stopped. An entry last heard 45 s ago
        // survives the next 8 s; one last heard 51 s ago is removed within them.
        deviceMap().put(MAC, System.currentTimeMillis() - 45000);
        host.fastForward(8000);
        assertEquals(1, devices.size());
        deviceMap().put(MAC, System.currentTimeMillis() - 51000);
        host.fastForward(8000);
        assertEquals(0, devices.size());
    }

    @Test
    public void heartbeatRules() throws Exception {
        DLNAContainer.getInstance().removeAllDevice();
        List<String> configured = new ArrayList<>();
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                configured.add(intent.getStringExtra("deviceIP"));
            }
        }, new IntentFilter(Constants.ACTION_DEVICE_ADDED_BYUDP));

        // A uuid without the xzxaudio-wifi- prefix is ignored and adds no device.
        beat("127.0.0.8", "uuid:other-00226C000008", "0");
        assertEquals(0, devices.size());
        // With new_conf "1", the app also broadcasts ACTION_DEVICE_ADDED_BYUDP carrying the
        // speaker's IP.
        beat("127.0.0.2", "uuid:xzxaudio-wifi-" + MAC, "1");
        assertEquals("[127.0.0.2]", configured.toString());
        assertEquals("127.0.0.2", devices.get(0).getIp());
        // Same MAC from a new IP: removed, then added again by the next heartbeat.
        beat("127.0.0.9", "uuid:xzxaudio-wifi-" + MAC, "0");
        assertEquals(0, devices.size());
        beat("127.0.0.9", "uuid:xzxaudio-wifi-" + MAC, "0");
        assertEquals("127.0.0.9", devices.get(0).getIp());

        // Losing Wi-Fi clears both the device list and the last-heard map.
        host.setWifi(false, "HomeNet", "127.0.0.1", "127.0.0.1");
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(devices.isEmpty() && deviceMap().isEmpty());
    }

    @Test
    public void watchdogClosesScreensBackToSearch() throws Exception {
        SearchTest.openList(host);
        host.tap("Kitchen");
        // While allowed (as the setup screens set it), no Wi-Fi keeps the screens open.
        app.setAllowNoWifi(true);
        host.setWifi(false, "HomeNet", "127.0.0.1", "127.0.0.1");
        host.fastForward(4000);
        assertTrue(host.top() instanceof SpeakerInfoActivity);
        app.setAllowNoWifi(false);
        host.fastForward(2000);
        assertEquals(1, host.stack.size());
        assertTrue(host.screen().contains("Wi-Fi is not connected"));

        host.setWifi(true, "HomeNet", "127.0.0.1", "127.0.0.1");
        SearchTest.awaitList(host);
        // Removing the only speaker sends the app back to the search screen within 2 s.
        DLNAContainer.getInstance().removeDevice(MAC);
        host.fastForward(2000);
        assertTrue(host.top() instanceof SearchActivity);
    }
}
