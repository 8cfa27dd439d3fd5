/*
 * Tests the speaker list. A heartbeat passed straight to the Application adds a second row,
 * removing a device by MAC drops its row, and tapping a row opens that speaker's screen with its
 * IP.
 */
package com.quavidex.wifierduo.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.quavidex.wifierduo.SearchTest;
import com.quavidex.wifierduo.WacAplication;
import com.quavidex.wifierduo.devicemanager.DLNAContainer;

import host.AndroidHost;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The speaker list. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private final AndroidHost host = new AndroidHost();

    @After
    public void tearDown() {
        host.stop();
    }

    @Test
    public void listFollowsSpeakersAndTapOpensSpeaker() throws Exception {
        SearchTest.openList(host);
        // No UDP socket is used; the heartbeat goes to onReceiveBroadcastInfo directly.
        WacAplication.getInstance().onReceiveBroadcastInfo("{\"wan_ip\":\"127.0.0.3\",\"audio_name\":\"Bedroom\","
                + "\"uuid\":\"uuid:xzxaudio-wifi-00226C000003\",\"new_conf\":\"0\"}", null);
        host.fastForward(500);
        String screen = host.screen();
        assertTrue(screen, screen.contains("(2 rows)") && screen.contains("Kitchen") && screen.contains("Bedroom"));

        // removeDevice takes the MAC, not the IP.
        DLNAContainer.getInstance().removeDevice("00226C000003");
        host.fastForward(500);
        assertFalse(host.screen().contains("Bedroom"));

        host.tap("Kitchen");
        assertTrue(host.top() instanceof SpeakerInfoActivity);
        // The speaker screen receives the IP through the deviceIP extra.
        assertEquals("127.0.0.2", host.top().getIntent().getStringExtra("deviceIP"));
    }
}
