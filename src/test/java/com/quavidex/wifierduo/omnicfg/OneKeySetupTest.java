/*
 * Robolectric tests of one-key (OmniConfig) setup started from the search screen's no-speaker
 * panel. openSetup points the OmniConfig sender at an address through the "omnicfg.address" system
 * property, then starts the app. A speaker run through Speakers at that address answers and is
 * configured, while an address with nothing listening lets the 120 s limit expire. startSending
 * walks from the password page to the sending page; the tests then check success, failure, back
 * navigation, and that a recreated activity keeps its page. JUnit builds a new instance per test,
 * so host and speakers are fresh each time, but the system property and DLNAContainer are
 * process-wide and are reset in clear and end.
 */
package com.quavidex.wifierduo.omnicfg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.widget.EditText;
import android.widget.TextView;

import com.quavidex.wifierduo.R;
import com.quavidex.wifierduo.Speakers;
import com.quavidex.wifierduo.activity.AlexaCompletionActivity;
import com.quavidex.wifierduo.activity.SearchActivity;
import com.quavidex.wifierduo.devicemanager.DLNAContainer;

import host.AndroidHost;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** One-key setup (OmniConfig) from the no-speaker panel of the search. */
@RunWith(RobolectricTestRunner.class)
public class OneKeySetupTest {

    private static final String NEW = "127.0.0.4";

    private final AndroidHost host = new AndroidHost();
    private final Speakers speakers = new Speakers();

    @Before
    public void clear() {
        DLNAContainer.getInstance().removeAllDevice();
    }

    @After
    public void end() throws Exception {
        host.stop();
        speakers.close();
        System.setProperty("omnicfg.address", "127.0.0.1");
    }

    /** Starts the app with no set-up speaker and opens setup from the no-speaker panel. */
    private void openSetup(String omniAddress) throws Exception {
        // Set before start because OmniCfgSender reads this property once, when it is constructed;
        // a sender built earlier would keep the old address.
        System.setProperty("omnicfg.address", omniAddress);
        host.start(true);
        host.fastForward(5000);
        host.tap("tv_setup");
        assertTrue(host.top() instanceof ConfigDialogActivity);
    }

    private Fragment page() {
        return ((ConfigDialogActivity) host.top()).getSupportFragmentManager().findFragmentById(R.id.lay_content);
    }

    /** From the password page through the tip to the sending page. */
    private void startSending() throws Exception {
        host.tap("veasy_link_next");
        assertTrue(page() instanceof ConfigTipFragment);
        host.tap("tv_next");
        assertTrue(page() instanceof ConfigConFragment);
    }

    @Test
    public void speakerJoinsAndSetupEndsOnCompletionScreen() throws Exception {
        // The speaker is started before the app, at the same address the sender is pointed at.
        speakers.start("New", NEW, "--unset");
        openSetup(NEW);
        assertTrue(page() instanceof ConfigWifiFragment);
        // The phone's network named on the password page, its name coloured.
        Spanned name = (Spanned) ((TextView) host.find("tv_wifi_name")).getText();
        ForegroundColorSpan[] spans = name.getSpans(0, name.length(), ForegroundColorSpan.class);
        assertEquals(1, spans.length);
        // Exactly one coloured span, covering only the phone's network name, HomeNet.
        assertEquals("HomeNet", name.subSequence(name.getSpanStart(spans[0]), name.getSpanEnd(spans[0])).toString());
        ((EditText) host.find("edit_router_pwd")).setText("secret");
        startSending();

        // The sender repeats its datagram every 1 s, so success can take several rounds; this
        // waits up to 20000 instead of asserting at once.
        host.runUntil(() -> page() instanceof ConfigSuccessFragment, 20000);
        assertTrue(page() instanceof ConfigSuccessFragment);
        // The speaker's log must show the phone's network name as received; the password is not
        // checked here.
        assertTrue(Speakers.output(NEW).contains("ssid=HomeNet"));
        // ACTION_DEVICE_RESET: WacAplication tells the speaker that setup is over.
        host.runUntil(() -> Speakers.output(NEW).contains("ChangeNetworkConnect -> OK"), 10000);
        assertTrue(Speakers.output(NEW).contains("ChangeNetworkConnect -> OK"));
        assertTrue(Speakers.output(NEW).contains("new_conf 0"));

        host.tap("tv_next");
        assertTrue(host.top() instanceof AlexaCompletionActivity);
        assertEquals("config", host.top().getIntent().getStringExtra("from"));
    }

    @Test
    public void noSpeakerFor120sShowsFailurePageAndBackStartsOver() throws Exception {
        openSetup("127.0.0.9"); // nothing listens there
        startSending();
        host.fastForward(110000);
        assertTrue(page() instanceof ConfigConFragment);
        // 110 s is within the 120 s limit, so the sending page remained; 12 s more makes 122 s,
        // past it.
        host.fastForward(12000);
        assertTrue(page() instanceof ConfigFailFragment);

        // Back from the failure page returns to the password page, not the sending page. A second
        // back closes setup, and 500 ms lets that finish so SearchActivity is on top.
        host.top().onBackPressed();
        assertTrue(page() instanceof ConfigWifiFragment);
        host.top().onBackPressed();
        host.fastForward(500);
        assertTrue(host.top() instanceof SearchActivity);
    }

    @Test
    public void backFromTipAndSendingPagesReturnsToPasswordPage() throws Exception {
        openSetup("127.0.0.9");
        host.tap("veasy_link_next");
        // Recreated (turned), the screen keeps the tip page, and back still leaves it.
        ActivityController<? extends Activity> turned = host.stack.remove(host.stack.size() - 1);
        Bundle state = new Bundle();
        turned.pause().saveInstanceState(state).stop().destroy();
        host.stack.add(Robolectric.buildActivity(ConfigDialogActivity.class, turned.getIntent()).setup(state));
        assertTrue(page() instanceof ConfigTipFragment);
        host.top().onBackPressed();
        assertTrue(page() instanceof ConfigWifiFragment);

        startSending();
        // Back from the sending page goes straight to the password page, skipping the tip page.
        host.top().onBackPressed();
        assertTrue(page() instanceof ConfigWifiFragment);
        // Sending and its 120 s timer stopped with the page.
        host.fastForward(121000);
        assertTrue(page() instanceof ConfigWifiFragment);
    }
}
