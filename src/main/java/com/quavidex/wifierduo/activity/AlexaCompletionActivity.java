/*
 * Shows the last step after setting up the network, offering to open the companion app or to skip.
 * Continue opens the app named by ALEXA_PACKAGENAME if it is installed, or else its store page.
 * Skip goes to MainActivity when the screen was opened from setup, and otherwise closes it.
 */
package com.quavidex.wifierduo.activity;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.OnClick;

import com.quavidex.wifierduo.R;

// 功能说明：一键配网最后一步的引导界面，Alexa设备配网后
public class AlexaCompletionActivity extends BaseActivity {

    @Bind(R.id.continue_btn)
    TextView continueBtn;
    @Bind(R.id.skip_btn)
    TextView skipBtn;
    @Bind(R.id.main_layout)
    LinearLayout mainLayout;

    private final static String ALEXA_PACKAGENAME = "com.amazon.dee.app";
    private final static String URL_DOWNLOAD = "https://play.google.com/store/apps/details?id=com.amazon.dee.app";

    @Override
    protected int getContentView() {
        return R.layout.activity_alexa_completion;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @OnClick({R.id.continue_btn, R.id.skip_btn})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.continue_btn:
                PackageManager packageManager = getPackageManager();
                // Returns null when the package is not installed, which sends the user to the
                // store page instead.
                Intent intent = packageManager.getLaunchIntentForPackage(ALEXA_PACKAGENAME);
                if (intent == null) {
                    Uri uri = Uri.parse(URL_DOWNLOAD);
                    Intent storeIntent = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(storeIntent);

                } else {
                    startActivity(intent);
                }
                break;
            case R.id.skip_btn:
                String type = getIntent().getStringExtra("from");
                // The "from" extra decides where skip goes; in the "config" case MainActivity is
                // opened on top and this activity is not finished.
                if ("config".equals(type)) {
                    startActivity(new Intent(AlexaCompletionActivity.this,MainActivity.class));
                } else {
                    finish();
                }
                break;
        }
    }
}
