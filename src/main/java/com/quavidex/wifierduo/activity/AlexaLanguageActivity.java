/*
 * Lists the three supported Alexa languages as a single-choice list and changes the speaker's
 * language on tap. The check mark follows the value stored in SPF, not the tap. A tap records
 * pendingTag and sends the set command through LanguageOpt with mHandler. Only a success message
 * stores pendingTag and moves the mark. A failure just shows a toast, leaving the stored language
 * and the mark unchanged.
 */
package com.quavidex.wifierduo.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.quavidex.wifierduo.R;
import com.quavidex.wifierduo.alexahttp.LanguageOpt;
import com.quavidex.wifierduo.utils.Constants;
import com.quavidex.wifierduo.utils.SPF;
import com.quavidex.wifierduo.utils.ToastUI;

import org.json.JSONException;

import java.util.Arrays;
import java.util.List;

/**
 * Alexa language of one speaker: the stored one is marked; a choice is set on the speaker and,
 * once it answers OK, stored.
 */
public class AlexaLanguageActivity extends BaseActivity {

    private static final String TAG = AlexaLanguageActivity.class.getSimpleName();
    /**
     * Order matters: list positions index this list directly, so alexa_language_names must name
     * the languages in this same order and number.
     */
    private static final List<String> TAGS = Arrays.asList(Constants.EN_US, Constants.EN_GB, Constants.DE_DE);

    private ListView lvLanguage;
    private String deviceIP;
    /**
     * The language asked for and not yet confirmed by the speaker.
     */
    private String pendingTag;

    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case Constants.MSG_SET_DEVICES_ALEXA_LANGUAGE_SUCC:
                    // Stores pendingTag only now that the speaker has accepted it, then marks its
                    // row.
                    SPF.setStringValue(AlexaLanguageActivity.this, Constants.ALEXA_LANGUAGE, pendingTag);
                    lvLanguage.setItemChecked(TAGS.indexOf(pendingTag), true);
                    ToastUI.showShort(R.string.ac_language_set);
                    break;
                case Constants.MSG_SET_DEVICES_ALEXA_LANGUAGE_FAIL:
                    ToastUI.showShort(R.string.cmd_send_fail);
                    break;
            }
        }
    };

    @Override
    protected int getContentView() {
        return R.layout.activity_alexa_language;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read from the literal "deviceIP" extra, the same key MainActivity puts on its Intent.
        deviceIP = getIntent().getStringExtra("deviceIP");

        getTopTitleBar().setTitleGravity(Gravity.CENTER_VERTICAL);
        getTopTitleBar().setTitleTextBold();
        getTopTitleBar().setTitle(R.string.ac_language_title);
        getTopTitleBar().setDisplayShowHomeEnabled(true);
        findViewById(R.id.home).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        lvLanguage = (ListView) findViewById(R.id.lv_language);
        lvLanguage.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        lvLanguage.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_single_choice,
                getResources().getStringArray(R.array.alexa_language_names)));
        // With nothing stored, currentTag falls back to EN_US, so the first row of TAGS is marked.
        lvLanguage.setItemChecked(TAGS.indexOf(currentTag()), true);
        lvLanguage.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // 设备确认前仍标记原来的语言
                lvLanguage.setItemChecked(TAGS.indexOf(currentTag()), true);
                // Example: tapping the second row sets pendingTag to EN_GB before the request goes
                // out, so the success case knows what to store.
                pendingTag = TAGS.get(position);
                // setAlexaLanguage lets the queueing JSONException through; catching it here shows
                // the same failure text as a rejected reply.
                try {
                    new LanguageOpt(AlexaLanguageActivity.this, mHandler).setAlexaLanguage(deviceIP, pendingTag);
                } catch (JSONException e) {
                    Log.e(TAG, e.toString());
                    ToastUI.showShort(R.string.cmd_send_fail);
                }
            }
        });
    }

    private String currentTag() {
        return SPF.getStringValue(this, Constants.ALEXA_LANGUAGE, Constants.EN_US);
    }

    @Override
    protected void onDestroy() {
        // Discards result messages already queued, so none of them stores or marks anything once
        // the screen is gone.
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
