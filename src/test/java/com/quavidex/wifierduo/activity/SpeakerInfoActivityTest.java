package com.quavidex.wifierduo.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ImageView;
import android.widget.TextView;

import com.quavidex.wifierduo.R;
import com.quavidex.wifierduo.Speakers;
import com.quavidex.wifierduo.WacAplication;
import com.quavidex.wifierduo.devicemanager.DLNAContainer;
import com.quavidex.wifierduo.devicemanager.Device;
import com.quavidex.wifierduo.utils.Constants;
import com.quavidex.wifierduo.utils.SPF;

import host.AndroidHost;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;


/** The speaker screen (details, removal, Bluetooth update) opened from the speaker list. */
@RunWith(RobolectricTestRunner.class)
public class SpeakerInfoActivityTest {

    private static final String NOWHERE = "127.0.0.9"; // no stand-in runs here

    private final AndroidHost host = new AndroidHost();
    private final Speakers speakers = new Speakers();

    @Before
    public void clear() {
        // The device list is a singleton, so entries from one test would otherwise appear in the
        // next.
        DLNAContainer.getInstance().removeAllDevice();
    }

    @After
    public void end() throws Exception {
        host.stop();
        speakers.close();
    }

    /** Starts the app, lets it hear the speakers (heartbeats every 2 s) and open the list. */
    static void openList(AndroidHost host, int speakers) throws Exception {
        host.start(true);
        // Waits for the given number of speakers, then moves the clock forward 5 s so the search
        // screen hands over to the list.
        host.runUntil(() -> DLNAContainer.getDevices().size() >= speakers, 5000);
        host.fastForward(5000);
        assertTrue(host.top() instanceof MainActivity);
    }

    /** Lets the app run (real time) until c holds, at most 5 s (under the 10 s dialog timeout). */

    private String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    private int drawable(ImageView v) {
        // Returns the resource id the drawable was created from, so icons can be compared by their
        // R.drawable value.
        return shadowOf(v.getDrawable()).getCreatedFromResId();
    }

    private boolean loading() {
        // Counts as loading only while the latest dialog is still showing.
        return ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing();
    }

    private String text(int res) {
        return host.app.getString(res);
    }

    @Test
    public void speakerScreenShowsWhatTheSpeakerSays() throws Exception {
        speakers.start("Kitchen", "127.0.0.2", "--rssi", "30");
        // Set on the speaker before the app starts, so the screen must read en-GB from the speaker
        // and store it.
        Speakers.ask("127.0.0.2", "SetAlexaLanguage:en-GB");
        openList(host, 1);
        host.tap("Kitchen");
        assertTrue(host.top() instanceof SpeakerInfoActivity);
        // The screen has finished loading once its dialog has closed, the language is stored, and
        // the speaker has logged the UpgradeWiFiAndBluetoothState query.
        host.runUntil(() -> !loading() && SPF.getStringValue(host.app, "alexa_language", null) != null
                && Speakers.output("127.0.0.2").contains("UpgradeWiFiAndBluetoothState"), 5000);
        String screen = host.screen();
        for (String line : new String[] {"  Kitchen\n  [100%]\n", "Kitchen  #tv_speaker", " HomeNet  #tv_ssid",
                " 1.0.0-standin  #tv_firmware", " 127.0.0.2  #tv_ip", " 00226C000002  #tv_mac",
                " 20240101  #tv_release", " 1.0  #tv_bluetooth_version",
                " uuid:xzxaudio-wifi-00226C000002  #tv_speaker_uid"}) {
            assertTrue(line + " in\n" + screen, screen.contains(line));
        }
        // With --rssi 30, the signal icon shows two bars.
        assertEquals(R.drawable.wifi_icon_2, drawable((ImageView) host.find("iv_wifi")));
        assertFalse(loading());
        assertEquals("en-GB", SPF.getStringValue(WacAplication.getInstance(), "alexa_language", null));
        assertTrue(Speakers.output("127.0.0.2").contains("UpgradeWiFiAndBluetoothState"));
    }

    @Test
    public void signalOfFiftyShowsThreeBars() throws Exception {
        speakers.start("Fifty", "127.0.0.4", "--rssi", "50"); // 30 shows two bars, above
        openList(host, 1);
        host.tap("Fifty");
        host.runUntil(() -> !loading(), 5000);
        assertEquals(R.drawable.wifi_icon_3, drawable((ImageView) host.find("iv_wifi")));
    }

    @Test
    public void batteryLevelGivesPercentAndIcon() throws Exception {
        // Icons indexed by level 0 to 10. Each pair of levels shares an icon: 0 and 1 give b_0, 4
        // and 5 give b_40, and only 10 gives b_100.
        int[] icons = {R.drawable.b_0, R.drawable.b_0, R.drawable.b_20, R.drawable.b_20, R.drawable.b_40,
                R.drawable.b_40, R.drawable.b_60, R.drawable.b_60, R.drawable.b_80, R.drawable.b_80, R.drawable.b_100};
        // A device with no process behind it. openList counts it, so the list opens without any
        // heartbeat.
        Device garage = new Device(NOWHERE, "00226C000009", "Garage", "1.0");
        DLNAContainer.getInstance().addDevice(garage);
        openList(host, 1);
        for (int level = 0; level <= 10; level++) {
            // The level is set on the device object before each tap, and the screen shows ten
            // times it as a percent, for example 7 as "70%".
            ReflectionHelpers.setField(garage, "batteryPercent", String.valueOf(level));
            host.tap("Garage");
            TextView battery = (TextView) host.find(level * 10 + "%");
            assertEquals("level " + level, icons[level],
                    shadowOf(battery.getCompoundDrawablesRelative()[1]).getCreatedFromResId());
            host.top().onBackPressed();
            // Returns to the list before the next level is set.
            host.fastForward(500);
        }
    }

    @Test
    public void removeResetsSpeakerClosesScreenThenDropsIt() throws Exception {
        speakers.start("Kitchen", "127.0.0.2");
        DLNAContainer.getInstance().addDevice(new Device(NOWHERE, "00226C000009", "Garage", "1.0"));
        openList(host, 2);
        host.tap("Kitchen");
        host.tap("tv_remove");
        // Cancel must send nothing; the 300 ms run gives any request time to reach the log.
        host.tap("Cancel");
        host.run(300);
        assertFalse(Speakers.output("127.0.0.2").contains("restoreToDefault"));

        host.tap("tv_remove");
        host.tap("OK");
        // OK sends restoreToDefault, and the speaker logs that it answered OK.
        host.runUntil(() -> Speakers.output("127.0.0.2").contains("restoreToDefault -> OK"), 5000);
        host.fastForward(1000);
        assertTrue(host.top() instanceof SpeakerInfoActivity); // closes 2 s after the reply
        host.runUntil(() -> host.top() instanceof MainActivity, 5000);
        assertTrue(host.top() instanceof MainActivity);
        // The reset speaker is still listed 4.5 s after the list returns and is gone one second
        // later.
        host.fastForward(4500);
        assertNotNull(DLNAContainer.getInstance().getDevice("127.0.0.2"));
        host.fastForward(1000);
        assertNull(DLNAContainer.getInstance().getDevice("127.0.0.2"));
        assertFalse(host.screen().contains("Kitchen"));
        assertTrue(host.screen().contains("Garage"));
    }

    @Test
    public void bluetoothUpdateReachesSpeaker() throws Exception {
        speakers.start("Kitchen", "127.0.0.2");
        openList(host, 1);
        host.tap("Kitchen");
        // Delivers MSG_UPDATE_BLUETOOTH to the screen. The speaker should then log the
        // RemoteBluetoothUpdate.cgi request, and the screen should show the success toast.
        host.message(Constants.MSG_UPDATE_BLUETOOTH);
        host.runUntil(() -> toast() != null, 5000);
        assertTrue(Speakers.output("127.0.0.2").contains("RemoteBluetoothUpdate.cgi -> OK"));
        assertEquals(text(R.string.cmd_send_succ), toast());
    }

    @Test
    public void unreachableSpeakerFailsEachRequest() throws Exception {
        DLNAContainer.getInstance().addDevice(new Device(NOWHERE, "00226C000009", "Garage", "1.0"));
        openList(host, 1);
        host.tap("Garage");
        // With no server at the IP, the details request fails quickly and the dialog closes.
        host.runUntil(() -> !loading(), 5000);
        assertFalse(loading()); // GetDeviceInfo failed (21068), well before the 10 s timeout

        host.message(Constants.MSG_UPDATE_BLUETOOTH);
        host.runUntil(() -> toast() != null, 5000);
        assertEquals(text(R.string.cmd_send_fail), toast());

        // A failed reset shows the rename_failed toast, closes the dialog, and leaves both the
        // screen and the listed device in place.
        host.tap("tv_remove");
        host.tap("OK");
        host.runUntil(() -> !loading(), 5000);
        assertEquals(text(R.string.rename_failed), toast());
        assertFalse(loading());
        host.fastForward(3000);
        assertTrue(host.top() instanceof SpeakerInfoActivity);
        assertNotNull(DLNAContainer.getInstance().getDevice(NOWHERE));

        // An IP that the list no longer holds: the screen opens without a name, Amazon still opens.
        host.app.startActivity(new Intent(host.app, SpeakerInfoActivity.class).putExtra("deviceIP", "127.0.0.8")
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        // The short run lets the new activity start before its views are read.
        host.run(300);
        assertEquals("", ((TextView) host.find("tv_speaker")).getText().toString());
        host.tap("tv_amazon");
        assertTrue(host.top() instanceof AlexaActivity);
    }
}
