/*
 * Tests the completion screen's two buttons. Continue hands off to another app through an intent
 * that the host records in host.external instead of running it. Skip closes the screen, or goes to
 * the list when the screen was opened from setup.
 */
package com.quavidex.wifierduo.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import host.AndroidHost;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The Alexa completion screen, opened as sign-in (no "from") and setup ("from" = "config") open it. */
@RunWith(RobolectricTestRunner.class)
public class AlexaCompletionActivityTest {

    private final AndroidHost host = new AndroidHost();

    @After
    public void end() {
        host.stop();
    }

    private void open(String from) throws Exception {
        host.top().startActivity(new Intent(host.top(), AlexaCompletionActivity.class).putExtra("from", from));
        host.run(50);
        assertTrue(host.top() instanceof AlexaCompletionActivity);
    }

    @Test
    public void continueOpensTheAlexaAppOrElseItsStorePage() throws Exception {
        host.start(true);
        open(null);
        host.tap("continue_btn");
        // Without the Alexa app installed, continue opens its store page.
        assertEquals("android.intent.action.VIEW https://play.google.com/store/apps/details?id=com.amazon.dee.app",
                host.external.get(0));
        host.setAppInstalled("com.amazon.dee.app", true);
        host.tap("continue_btn");
        // Once the app is installed, the same button launches its main screen.
        assertEquals("android.intent.action.MAIN com.amazon.dee.app/.MainActivity", host.external.get(1));
    }

    @Test
    public void skipClosesTheScreenOrAfterSetupOpensTheList() throws Exception {
        host.start(true);
        open(null);
        host.tap("skip_btn");
        // Without "from", skip just finishes, revealing the search screen that host.start opened.
        assertTrue(host.top() instanceof SearchActivity);
        open("config");
        host.tap("skip_btn");
        assertTrue(host.top() instanceof MainActivity);
    }
}
