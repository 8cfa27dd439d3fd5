package com.quavidex.wifierduo.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.quavidex.wifierduo.R;
import com.quavidex.wifierduo.Speakers;
import com.quavidex.wifierduo.devicemanager.DLNAContainer;
import com.quavidex.wifierduo.utils.Constants;
import com.sun.net.httpserver.HttpServer;

import host.AndroidHost;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Amazon sign-in of a speaker, opened from its speaker screen. */
@RunWith(RobolectricTestRunner.class)
public class AlexaActivityTest {

    private static final String IP = "127.0.0.2";
    private static final String FAKE = "127.0.0.7";

    private final AndroidHost host = new AndroidHost();
    private final Speakers speakers = new Speakers();
    private HttpServer fake;

    @After
    public void end() throws Exception {
        host.stop();
        speakers.close();
        if (fake != null) {
            fake.stop(0);
        }
    }

    /** A speaker on ip answering each command (or POST path) from replies, else "FAIL"; asked lists them. */
    static HttpServer fakeSpeaker(String ip, Map<String, String> replies, List<String> asked) throws Exception {
        // Binds port 80 on the given loopback address, the port the app uses to reach speakers.
        HttpServer s = HttpServer.create(new InetSocketAddress(ip, 80), 0);
        s.createContext("/", ex -> {
            String q = ex.getRequestURI().getQuery();
            // A query is assumed to start with "command=", and the rest is the key. A request with
            // no query, such as a POST, is keyed by its path.
            String key = q != null ? q.substring("command=".length()) : ex.getRequestURI().getPath();
            asked.add(key);
            // Any command without a set reply gets "FAIL", so an empty map refuses everything.
            byte[] b = replies.getOrDefault(key, "FAIL").getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(200, b.length);
            ex.getResponseBody().write(b);
            ex.close();
        });
        s.start();
        return s;
    }


    private String status() {
        return ((TextView) host.top().findViewById(R.id.tv_status)).getText().toString();
    }

    private void untilStatus(String s) throws Exception {
        // Polls for up to 5 s, then asserts, so a timeout reports the last status seen.
        host.runUntil(() -> status().equals(s), 5000);
        assertEquals(s, status());
    }

    @Test
    public void signInAndOutFromTheSpeakerScreen() throws Exception {
        DLNAContainer.getInstance().removeAllDevice();
        speakers.start("Kitchen", IP);
        SpeakerInfoActivityTest.openList(host, 1);
        host.tap("Kitchen");
        Activity speaker = host.top();
        host.tap("Amazon");
        untilStatus("Not signed in to Amazon");
        host.tap("Sign in");
        // A successful sign-in moves to the completion screen, the speaker reports state 1, and
        // the speaker screen's login field becomes true.
        host.runUntil(() -> host.top() instanceof AlexaCompletionActivity, 5000);
        assertTrue(host.top() instanceof AlexaCompletionActivity);
        assertEquals("{\"state\":\"1\"}", Speakers.ask(IP, "getLoginAmazonStatus"));
        assertTrue(ReflectionHelpers.<Boolean>getField(speaker, "login"));

        // Skip returns to the speaker screen, which now shows the signed-in status. Signing out
        // sets state 0 and clears login.
        host.tap("skip_btn");
        host.tap("Amazon");
        untilStatus("Signed in to Amazon");
        host.tap("Sign out");
        untilStatus("Not signed in to Amazon");
        assertEquals("{\"state\":\"0\"}", Speakers.ask(IP, "getLoginAmazonStatus"));
        assertFalse(ReflectionHelpers.<Boolean>getField(speaker, "login"));
    }

    private void open() throws Exception {
        host.top().startActivity(new Intent(host.top(), AlexaActivity.class)
                .putExtra(Constants.INTENT_IPADDRESS, FAKE));
        host.run(50);
        // The short run lets the activity start; the wait then ends at its first status that no
        // longer begins with "Checking".
        host.runUntil(() -> !status().startsWith("Checking"), 5000);
    }

    @Test
    public void statusValuesAndFailedSignIn() throws Exception {
        Map<String, String> replies = new HashMap<>();
        List<String> asked = Collections.synchronizedList(new ArrayList<>());
        fake = fakeSpeaker(FAKE, replies, asked);
        host.start(true);
        // State "2" is shown as sign-in in progress.
        replies.put("getLoginAmazonStatus", "{\"state\":\"2\"}");
        open();
        assertEquals("Amazon sign-in in progress", status());

        // the sign-in service refuses (no code challenge), then the speaker refuses the result
        replies.put("getLoginAmazonStatus", "{\"state\":\"0\"}");
        String info = "{\"productId\":\"p\",\"dsn\":\"d\",\"codeChallengeMethod\":\"S256\",\"codeChallenge\":\"%s\"}";
        // An empty codeChallenge makes sign-in fail before anything is posted to the speaker.
        replies.put("getLoginAmazonNeedInfo", String.format(info, ""));
        open();
        host.tap("Sign in");
        host.runUntil(() -> ShadowToast.getTextOfLatestToast() != null, 5000);
        assertEquals("Command failed", ShadowToast.getTextOfLatestToast());
        assertFalse(asked.contains(Constants.HOST_POST_AMAZON_LOGIN_INFO));
        // Clearing the latest toast makes the next wait see only the new one.
        ShadowToast.reset();
        // With a challenge, the login info is posted and the fake server answers "FAIL". The
        // screen then stays open and does not broadcast INTENT_LOGIN_SUCC.
        replies.put("getLoginAmazonNeedInfo", String.format(info, "c"));
        host.tap("Sign in");
        host.runUntil(() -> ShadowToast.getTextOfLatestToast() != null, 5000);
        assertEquals("Command failed", ShadowToast.getTextOfLatestToast());
        assertTrue(asked.contains(Constants.HOST_POST_AMAZON_LOGIN_INFO));
        assertTrue(host.top() instanceof AlexaActivity);
        assertTrue(shadowOf(host.app).getBroadcastIntents().stream()
                .noneMatch(i -> Constants.INTENT_LOGIN_SUCC.equals(i.getAction())));

        // With no server at the address, the status query fails and the screen says so.
        fake.stop(0);
        fake = null;
        open();
        assertEquals("Could not read the Amazon sign-in", status());
    }
}
