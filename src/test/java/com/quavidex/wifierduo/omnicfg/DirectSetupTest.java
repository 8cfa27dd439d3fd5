/*
 * Robolectric tests that drive the direct-setup path through AndroidHost by tapping on-screen
 * labels or view ids and moving the clock on. openNetList brings every test to the network list.
 * One-key setup is left to fail after its 120 s, direct setup is chosen, the phone is put on the
 * speaker's hotspot and a scan result is injected. The tests then check which networks are listed
 * and which password reaches the next page's arguments. They also check that the provisioning post
 * is resent until a speaker started through Speakers accepts it, and how back and the 120 s wait
 * move between the direct pages. host is assigned only in openNetList, so each test must call it
 * first or tearDown fails on null.
 */
package com.quavidex.wifierduo.omnicfg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.net.wifi.ScanResult;
import android.support.v4.app.Fragment;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.quavidex.wifierduo.R;
import com.quavidex.wifierduo.Speakers;
import com.quavidex.wifierduo.devicemanager.DLNAContainer;

import host.AndroidHost;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Direct setup through the speaker's own hotspot (the stand-in at 127.0.0.5). */
@RunWith(RobolectricTestRunner.class)
public class DirectSetupTest {
    private static final String SPEAKER = "127.0.0.5";
    private AndroidHost host;

    @After
    public void tearDown() {
        host.stop();
    }

    /** Setup from the no-speaker panel, one-key fails (nothing at the OmniConfig address), direct
     *  setup, the phone joined to the speaker's hotspot: the network list, once the scan reports. */
    private void openNetList() throws Exception {
        // DLNAContainer is a process-wide singleton, so devices left by an earlier test are
        // cleared before the app starts and the no-speaker panel can show.
        DLNAContainer.getInstance().removeAllDevice();
        host = new AndroidHost().start(true);
        host.fastForward(4000);
        host.tap("Set up a speaker");
        host.tap("Next");
        host.tap("Next");
        // 121 s passes the 120 s one-key limit, and nothing answers at the OmniConfig address, so
        // the one-key failure page must be showing.
        host.fastForward(121_000);
        assertTrue(page() instanceof ConfigFailFragment);
        host.tap("Direct setup");
        host.tap("Open Wi-Fi settings");
        // The phone joins a network named after the speaker. The last address given is what the
        // app passes on as the speaker's ipaddress, as the first test checks.
        host.setWifi(true, "Speaker-" + SPEAKER, "127.0.0.1", SPEAKER);
        host.tap("Next");
        host.run(300);
        // Entries are comma-separated name:level:capabilities. The third has an empty name and
        // Cafe carries only [ESS], which the list test relies on.
        host.setScanResults("Home:-40:[WPA2-PSK-CCMP],Home:-70:[WPA2-PSK-CCMP],:-30:,Cafe:-60:[ESS]");
        host.run(300);
    }

    private Fragment page() {
        // Casts host.top(), so this only works while ConfigDialogActivity is the top activity; it
        // returns whichever fragment fills lay_content.
        return ((ConfigDialogActivity) host.top()).getSupportFragmentManager().findFragmentById(R.id.lay_content);
    }

    private String sentPwd() {
        // Reads the password from the arguments of the page now shown, that is, what the network
        // page handed on after Next.
        return page().getArguments().getString("com.quavidex.wifiaudio.intent.pwd");
    }

    private void back() throws Exception {
        host.top().onBackPressed();
        // The 300 ms run lets the back press's fragment change and posted work finish before the
        // next assertion.
        host.run(300);
    }

    @Test
    public void directSetupResendsUntilTheSpeakerTakesTheNetworkThenSucceeds() throws Exception {
        // Closing Speakers at the end of the try ends any speaker started inside it, even when an
        // assertion fails.
        try (Speakers speakers = new Speakers()) {
            openNetList();
            // The first external intent recorded is the system Wi-Fi settings screen opened by
            // "Open Wi-Fi settings".
            assertEquals("android.settings.WIFI_SETTINGS", host.external.get(0));
            assertEquals(SPEAKER, page().getArguments().getString("com.quavidex.wifiaudio.ipaddress"));
            host.tap("Home");
            ((EditText) host.find("edit_router_pwd")).setText("secret");
            host.tap("Next");
            assertEquals("secret", sentPwd());
            TextView phone = (TextView) host.find("tv_phone_wifi");
            assertEquals("Your phone is on Speaker-" + SPEAKER, phone.getText().toString());
            assertEquals("The speaker will join Home", ((TextView) host.find("tv_speaker_wifi")).getText().toString());
            Spanned tip = (Spanned) phone.getText();
            ForegroundColorSpan span = tip.getSpans(0, tip.length(), ForegroundColorSpan.class)[0];
            // The colour span must start at the hotspot name, not at the start of the sentence.
            assertEquals(tip.toString().indexOf("Speaker-"), tip.getSpanStart(span));

            // The first post finds nothing listening; only a resend can reach the speaker started now.
            host.run(500);
            speakers.start("Spk", SPEAKER, "--unset");
            // Waits up to 10000 for the speaker's own output to report joining Home, then requires
            // its log to show the https setWifi post answered OK.
            host.runUntil(() -> Speakers.output(SPEAKER).contains("joined Home"), 10000);
            assertTrue(Speakers.output(SPEAKER).contains("POST https /provision/setWifi ssid=Home -> OK"));

            // Back on the home network, the speaker's heartbeat (new_conf "1") ends the wait.
            host.setWifi(true, "HomeNet", "127.0.0.1", "127.0.0.1");
            // Next leaves the tip page for the waiting page; success only comes later, once the
            // speaker reports back.
            host.tap("Next");
            assertTrue(page() instanceof DirectConFragment);
            host.runUntil(() -> page() instanceof ConfigSuccessFragment, 10000);
            assertTrue(page() instanceof ConfigSuccessFragment);
        }
    }

    @Test
    public void networkListDropsHiddenKeepsTheStrongestOfEachNameAndSendsTheRightPassword() throws Exception {
        openNetList();
        ListView list = (ListView) host.find("lv_net");
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            ScanResult r = (ScanResult) list.getAdapter().getItem(i);
            rows.add(r.SSID + " " + r.level);
        }
        // From the four scan entries, the unnamed one at -30 is dropped although it is strongest,
        // the two Home entries collapse to the -40 one, and Cafe keeps -60.
        assertEquals(Arrays.asList("Home -40", "Cafe -60"), rows);

        host.tap("Next");
        // With no row chosen, Next only shows this toast and the network page stays.
        assertEquals("Choose a Wi-Fi network", ShadowToast.getTextOfLatestToast());
        assertTrue(page() instanceof ConfigNetFragment);

        // An open network gets an empty password, whatever was typed.
        host.tap("Cafe");
        ((EditText) host.find("edit_router_pwd")).setText("typed");
        host.tap("Next");
        assertEquals("Cafe", page().getArguments().getString("com.quavidex.wifiaudio.intent.ssid"));
        assertEquals("", sentPwd());
        back();
        host.tap("Home");
        host.tap("Next");
        // The field keeps what was typed across back, so the secured Home sends "typed"; the empty
        // password applies only to the open network.
        assertEquals("typed", sentPwd());
    }

    @Test
    public void backWalksTheDirectPagesAndTheWaitEndsOnTheDirectFailurePage() throws Exception {
        openNetList();
        // Back from the network list returns to the page with "Open Wi-Fi settings"; its Next
        // rebuilds the list, where Home is chosen again.
        back();
        assertTrue(page() instanceof ConfigDirectFragment);
        host.tap("Next");
        host.run(300);
        host.tap("Home");
        host.tap("Next");
        // The first Next leaves the network list for the tip page, and the second starts the wait
        // on DirectConFragment.
        host.tap("Next");
        assertTrue(page() instanceof DirectConFragment);
        back();
        assertTrue(page() instanceof ConfigDirectTipFragment);
        host.run(1600); // the re-sent posts fail: no speaker listens
        back();
        assertTrue(page() instanceof ConfigNetFragment);
        host.run(1600);
        host.tap("Next");
        // Home is still chosen, so the two Next taps reach the waiting page again; the 115 s and 6
        // s steps below count from here.
        host.tap("Next");

        // No announcement: still waiting just before 120 s, then the direct failure page.
        host.fastForward(115_000);
        assertTrue(page() instanceof DirectConFragment);
        // 115 + 6 = 121 s, which passes the 120 s limit.
        host.fastForward(6_000);
        assertTrue(page() instanceof ConfigDirectFailFragment);
        // Back from the direct failure page skips the network and tip pages. The next back goes
        // past the one-key failure page to the one-key password page.
        back();
        assertTrue(page() instanceof ConfigDirectFragment);
        back();
        assertTrue(page() instanceof ConfigWifiFragment);
    }
}
