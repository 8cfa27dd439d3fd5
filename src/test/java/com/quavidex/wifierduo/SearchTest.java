/*
 * Drives the launch screen through a host that simulates the device. It covers the Wi-Fi-off panel
 * and its setup links, a search that finds one speaker by its UDP heartbeat and moves to the list,
 * and the two-step back press that exits. Other test classes use openList and awaitList to reach
 * the speaker list. awaitList must come after host.start(true), because it waits for the search
 * screen's result text. Each test clears DLNAContainer first, because that list is shared across
 * tests.
 */
package com.quavidex.wifierduo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.quavidex.wifierduo.activity.MainActivity;
import com.quavidex.wifierduo.activity.SearchActivity;
import com.quavidex.wifierduo.devicemanager.DLNAContainer;
import com.quavidex.wifierduo.omnicfg.ConfigDialogActivity;

import host.AndroidHost;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.security.Permission;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Start and search, and leaving the app. */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {
    private final AndroidHost host = new AndroidHost();

    @After
    public void tearDown() {
        // Stops the host after every test so the next test starts fresh.
        host.stop();
    }

    /** Launches the app on Wi-Fi while Kitchen beats until the list opens. */
    public static void openList(AndroidHost host) throws Exception {
        DLNAContainer.getInstance().removeAllDevice();
        host.start(true);
        awaitList(host);
    }

    /** Kitchen's heartbeat to the app's UDP port until it is heard, then the search to its end. */
    static void awaitList(AndroidHost host) throws Exception {
        byte[] b = ("{\"wan_ip\":\"127.0.0.2\",\"audio_name\":\"Kitchen\",\"uuid\":"
                + "\"uuid:xzxaudio-wifi-00226C000002\",\"new_conf\":\"0\"}").getBytes("UTF-8");
        try (DatagramSocket s = new DatagramSocket()) {
            // Sends the heartbeat every 100 ms of run time, at most 50 times (about 5 s), and
            // stops as soon as the app lists a device.
            for (int i = 0; i < 50 && DLNAContainer.getDevices().isEmpty(); i++) {
                s.send(new DatagramPacket(b, b.length, InetAddress.getLoopbackAddress(), 5354));
                host.run(100);
            }
        }
        // Then moves the clock forward 500 ms at a time, up to 5 s in all, until the search screen
        // shows its result.
        for (int i = 0; i < 10 && !host.screen().contains("speakers found"); i++) {
            host.fastForward(500);
        }
        assertTrue(host.screen(), host.screen().contains("1 speakers found"));
        // The extra 1.5 s lets the search screen hand over to the list.
        host.fastForward(1500);
        assertTrue(host.top() instanceof MainActivity);
    }

    @Test
    public void noWifiPanelThenSearchThenSetup() throws Exception {
        DLNAContainer.getInstance().removeAllDevice();
        host.start(false);
        assertTrue(host.screen().contains("Wi-Fi is not connected"));
        host.tap("tv_wifi");
        assertEquals("android.settings.WIFI_SETTINGS", host.external.get(0));

        host.setWifi(true, "HomeNet", "127.0.0.1", "127.0.0.1");
        host.fastForward(1000);
        // The number of dots after the text varies, so a regex accepts any number of them.
        assertTrue(host.screen(), host.screen().matches("(?s).*Searching for speakers\\.+ .*"));
        host.fastForward(3000);
        assertTrue(host.screen().contains("No speaker found"));
        host.tap("tv_setup");
        assertTrue(host.top() instanceof ConfigDialogActivity);
        // Backing out of setup and waiting 4 s brings back the empty-search panel, whose second
        // setup link must also open setup.
        host.top().onBackPressed();
        host.fastForward(4000);
        host.tap("tv_setup2");
        assertTrue(host.top() instanceof ConfigDialogActivity);
    }

    @Test
    public void searchFindsSpeakerAndOpensList() throws Exception {
        openList(host);
        assertTrue(host.screen().contains("Kitchen"));
    }

    @Test
    public void backShowsTipThenListBackEndsApp() throws Exception {
        DLNAContainer.getInstance().removeAllDevice();
        host.start(true);
        SearchActivity search = (SearchActivity) host.top();
        search.onBackPressed();
        assertEquals("Press back again to exit", ShadowToast.getTextOfLatestToast());
        assertFalse(search.isFinishing());

        awaitList(host);
        host.top().onBackPressed();
        int[] status = {-1};
        // The first back press only shows a toast; the second, on the list, ends the process with
        // System.exit. The security manager turns that exit into a SecurityException and records
        // the status, so the JVM running the tests keeps going.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkExit(int s) {
                status[0] = s;
                throw new SecurityException("exit");
            }

            // Allowing every other permission lets the finally block set the security manager back
            // to null.
            @Override
            public void checkPermission(Permission perm) {
            }
        });
        try {
            host.fastForward(500);
        } catch (SecurityException expected) {
        } finally {
            System.setSecurityManager(null);
        }
        assertEquals(0, status[0]);
        assertTrue(search.isFinishing());
    }
}
