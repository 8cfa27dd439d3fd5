/*
 * Tests the language list reached from a speaker's screen, against a speaker process. Choosing a
 * row sends the language to the speaker, and it is stored in SPF only if the speaker accepts. The
 * checked row follows the stored value. openLanguages first waits for the speaker screen to store
 * the speaker's language, since the list marks its row from that value.
 */
package com.quavidex.wifierduo.activity;

import static org.junit.Assert.assertEquals;

import android.widget.ListView;

import com.quavidex.wifierduo.R;
import com.quavidex.wifierduo.Speakers;
import com.quavidex.wifierduo.devicemanager.DLNAContainer;
import com.quavidex.wifierduo.utils.Constants;
import com.quavidex.wifierduo.utils.SPF;
import com.sun.net.httpserver.HttpServer;

import host.AndroidHost;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.HashMap;

/** The Alexa language, opened from the speaker screen. */
@RunWith(RobolectricTestRunner.class)
public class AlexaLanguageActivityTest {

    private static final String IP = "127.0.0.2";

    private final AndroidHost host = new AndroidHost();
    private final Speakers speakers = new Speakers();
    private HttpServer refusing;

    @After
    public void end() throws Exception {
        host.stop();
        speakers.close();
        if (refusing != null) {
            refusing.stop(0);
        }
    }


    private String stored() {
        // Null until a language has been stored, which is what openLanguages waits for.
        return SPF.getStringValue(host.app, Constants.ALEXA_LANGUAGE, null);
    }

    /** Kitchen's screen (which stores the speaker's language), then "Languages". */
    private ListView openLanguages() throws Exception {
        DLNAContainer.getInstance().removeAllDevice();
        speakers.start("Kitchen", IP);
        SpeakerInfoActivityTest.openList(host, 1);
        host.tap("Kitchen");
        host.runUntil(() -> stored() != null, 5000);
        host.tap("Languages");
        return (ListView) host.top().findViewById(R.id.lv_language);
    }

    @Test
    public void choosingGermanSetsItOnTheSpeakerAndStoresIt() throws Exception {
        ListView list = openLanguages();
        assertEquals(3, list.getCount());
        assertEquals(0, list.getCheckedItemPosition());
        host.tap("Deutsch (Deutschland)");
        host.runUntil(() -> Constants.DE_DE.equals(stored()), 5000);
        assertEquals(Constants.DE_DE, stored());
        assertEquals("{\"language\":\"de-DE\"}", Speakers.ask(IP, "GetAlexaLanguage"));
        // German is the third row, index 2.
        assertEquals(2, list.getCheckedItemPosition());
        // opened again: the stored one is marked
        host.tap("home");
        host.tap("Languages");
        assertEquals(2, ((ListView) host.top().findViewById(R.id.lv_language)).getCheckedItemPosition());
    }

    @Test
    public void unreachableOrRefusingSpeakerKeepsTheStoredLanguage() throws Exception {
        ListView list = openLanguages();
        // Stopping the speaker process makes the next request fail to connect. The server started
        // after it replies "FAIL" to every command.
        speakers.close();
        chooseAndFail(list, "Deutsch (Deutschland)");
        refusing = AlexaActivityTest.fakeSpeaker(IP, new HashMap<>(), new ArrayList<>()); // answers "FAIL"
        chooseAndFail(list, "English (United Kingdom)");
    }

    private void chooseAndFail(ListView list, String row) throws Exception {
        // Cleared first so the wait below only sees the toast from this choice.
        ShadowToast.reset();
        host.tap(row);
        host.runUntil(() -> ShadowToast.getTextOfLatestToast() != null, 5000);
        assertEquals("Command failed", ShadowToast.getTextOfLatestToast());
        // A failed choice keeps the earlier language, both in storage and as the checked row.
        assertEquals(Constants.EN_US, stored());
        assertEquals(0, list.getCheckedItemPosition());
    }
}
