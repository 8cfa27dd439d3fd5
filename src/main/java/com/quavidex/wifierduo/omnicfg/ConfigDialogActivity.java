/*
 * Hosts the provisioning pages in the one container lay_content and keeps the page on show in
 * nowFragment. Each replace method builds a page, puts ssid, password or IP into its arguments
 * under the keys the pages read, swaps the container, pushes a back-stack entry named after the
 * class and sets the title. backStep serves both the back key and the title bar's home view. Based
 * on the type of nowFragment, it pops one entry, the whole stack or four entries, or moves on to
 * MainActivity. onCreate also sets an application-wide allow-no-Wi-Fi flag.
 */
package com.quavidex.wifierduo.omnicfg;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.quavidex.wifierduo.R;
import com.quavidex.wifierduo.WacAplication;
import com.quavidex.wifierduo.activity.MainActivity;
import com.quavidex.wifierduo.utils.AndroidBug5497Workaround;
import com.quavidex.wifierduo.utils.TitleBarImpl;
import com.quavidex.wifierduo.widget.TitleBar;

public class ConfigDialogActivity extends AppCompatActivity {

    private static final String TAG = ConfigDialogActivity.class
            .getSimpleName();

    private TitleBar titleBar;
    /**
     * backStep branches on this, so every method that shows a page sets it; only the direct-chain
     * branches reassign it after popping.
     */
    private Fragment nowFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_config);
        AndroidBug5497Workaround.assistActivity(this);
        // Recreated, the fragment manager has restored the pages; the shown one is the current one.
        if (savedInstanceState == null) {
            addNativeFragment();
        } else {
            nowFragment = getSupportFragmentManager().findFragmentById(R.id.lay_content);
        }
        // Sets a flag on the WacAplication singleton; nothing in this class clears it.
        WacAplication.getInstance().setAllowNoWifi(true);

        // Must run in onCreate before any replace method is called, since each of them
        // dereferences titleBar.
        initTitle();
    }

    /**
     * The first page is added without a back-stack entry, so getCount() is 0 while it shows and
     * backStep then finishes the activity.
     */
    public void addNativeFragment() {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();

        nowFragment = new ConfigWifiFragment();
        ft.add(R.id.lay_content, nowFragment, nowFragment.getClass().getSimpleName());

        // commitAllowingStateLoss commits even after the state has been saved, so such a change
        // may be lost if the activity is restored.
        ft.commitAllowingStateLoss();
    }

    /**
     * The tip page gets ssid and pwd under the same keys that ConfigConFragment reads.
     */
    public void replaceTipFragment(String ssid, String pwd) {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();

        nowFragment = new ConfigTipFragment();
        Bundle bundle = new Bundle();
        bundle.putString("com.quavidex.wifiaudio.intent.ssid", ssid);
        bundle.putString("com.quavidex.wifiaudio.intent.pwd", pwd);
        nowFragment.setArguments(bundle);

        // The simple class name serves as both tag and back-stack name; the findFragmentByTag
        // lookups in backStep depend on that tag.
        ft.replace(R.id.lay_content, nowFragment, nowFragment.getClass().getSimpleName());
        ft.addToBackStack(nowFragment.getClass().getSimpleName());

        ft.commitAllowingStateLoss();
        titleBar.setTitle(R.string.ac_config_title_back);
    }

    /**
     * Starts the provisioning page; the ssid and pwd keys must match those read in
     * ConfigConFragment.onCreateView.
     */
    public void replaceConFragment(String ssid, String pwd) {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();

        nowFragment = new ConfigConFragment();
        Bundle bundle = new Bundle();
        bundle.putString("com.quavidex.wifiaudio.intent.ssid", ssid);
        bundle.putString("com.quavidex.wifiaudio.intent.pwd", pwd);
        nowFragment.setArguments(bundle);

        ft.replace(R.id.lay_content, nowFragment, nowFragment.getClass().getSimpleName());
        ft.addToBackStack(nowFragment.getClass().getSimpleName());

        ft.commitAllowingStateLoss();
        titleBar.setTitle(R.string.ac_config_title_back);
    }

    /**
     * Called by ConfigConFragment on success, with the device IP under the ipaddress key.
     */
    public void replaceSuccessFragment(String ip) {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();

        nowFragment = new ConfigSuccessFragment();
        Bundle bundle = new Bundle();
        bundle.putString("com.quavidex.wifiaudio.ipaddress", ip);
        nowFragment.setArguments(bundle);

        ft.replace(R.id.lay_content, nowFragment, nowFragment.getClass().getSimpleName());
        ft.addToBackStack(nowFragment.getClass().getSimpleName());

        ft.commitAllowingStateLoss();
        titleBar.setTitle(R.string.ac_config_title_back);
    }

    /**
     * Called when ConfigConFragment's 120-tick countdown ends; the page gets no arguments.
     */
    public void replaceFailFragment() {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();

        nowFragment = new ConfigFailFragment();
        ft.replace(R.id.lay_content, nowFragment, nowFragment.getClass().getSimpleName());
        ft.addToBackStack(nowFragment.getClass().getSimpleName());

        ft.commitAllowingStateLoss();
        titleBar.setTitle(R.string.ac_config_title_back);
    }

    public void replaceDirectFailFragment() {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();

        nowFragment = new ConfigDirectFailFragment();
        ft.replace(R.id.lay_content, nowFragment, nowFragment.getClass().getSimpleName());
        ft.addToBackStack(nowFragment.getClass().getSimpleName());

        ft.commitAllowingStateLoss();
        titleBar.setTitle(R.string.ac_config_title_back);
    }

    /**
     * The only replace method that sets the plain title instead of the back title.
     */
    public void replaceDirectFragment() {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();

        nowFragment = new ConfigDirectFragment();
        ft.replace(R.id.lay_content, nowFragment, nowFragment.getClass().getSimpleName());
        ft.addToBackStack(nowFragment.getClass().getSimpleName());

        ft.commitAllowingStateLoss();
        titleBar.setTitle(R.string.ac_config_title);
    }

    public void replaceNetFragment(String ip) {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();

        nowFragment = new ConfigNetFragment();
        Bundle bundle = new Bundle();
        bundle.putString("com.quavidex.wifiaudio.ipaddress", ip);
        nowFragment.setArguments(bundle);

        ft.replace(R.id.lay_content, nowFragment, nowFragment.getClass().getSimpleName());
        ft.addToBackStack(nowFragment.getClass().getSimpleName());

        ft.commitAllowingStateLoss();
        titleBar.setTitle(R.string.ac_config_title_back);
    }

    /**
     * Carries the device IP together with the credentials, under the same three keys used
     * elsewhere.
     */
    public void replaceDirectTipFragment(String deviceIP, String ssid, String pwd) {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();

        nowFragment = new ConfigDirectTipFragment();
        Bundle bundle = new Bundle();
        bundle.putString("com.quavidex.wifiaudio.ipaddress", deviceIP);
        bundle.putString("com.quavidex.wifiaudio.intent.ssid", ssid);
        bundle.putString("com.quavidex.wifiaudio.intent.pwd", pwd);
        nowFragment.setArguments(bundle);

        ft.replace(R.id.lay_content, nowFragment, nowFragment.getClass().getSimpleName());
        ft.addToBackStack(nowFragment.getClass().getSimpleName());

        ft.commitAllowingStateLoss();
        titleBar.setTitle(R.string.ac_config_title_back);
    }

    public void replaceDirectConFragment() {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();

        nowFragment = new DirectConFragment();

        ft.replace(R.id.lay_content, nowFragment, nowFragment.getClass().getSimpleName());
        ft.addToBackStack(nowFragment.getClass().getSimpleName());

        ft.commitAllowingStateLoss();
        titleBar.setTitle(R.string.ac_config_title_back);
    }

    /**
     * Counts back-stack entries; 0 means only the initially added page, if any, is left.
     */
    public int getCount() {
        FragmentManager fm = getSupportFragmentManager();
        return fm.getBackStackEntryCount();
    }

    /**
     * Pops one entry at once; it returns false when the stack is empty.
     */
    public boolean popStackBack() {
        FragmentManager fm = getSupportFragmentManager();
        return fm.popBackStackImmediate();
    }

    /**
     * A null name with POP_BACK_STACK_INCLUSIVE pops every entry, returning to the initially added
     * page.
     */
    public boolean popStackEnd() {
        return getSupportFragmentManager().popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
    }

    /**
     * Pops exactly four entries whatever they are; with five entries one remains, and with fewer
     * the extra pops simply return false.
     */
    public void popStackDirect() {
        for (int i = 0; i < 4; i++) {
            getSupportFragmentManager().popBackStackImmediate();
        }
    }

    @Override
    public void onBackPressed() {
        // Routes the back key through backStep instead of the default single pop.
        backStep();
    }

    private void initTitle() {
        TitleBarImpl titleBarUtil = new TitleBarImpl(this);
        titleBar = titleBarUtil.getTopTitleBar();

        titleBar.setTitleGravity(Gravity.CENTER_VERTICAL);
        titleBar.setTitleTextBold();
        titleBar.setTitle(R.string.ac_config_title);
        titleBar.setDisplayShowHomeEnabled(true);

        // The title bar's home view gets the same handler, so both back paths behave alike.
        TextView tvHome = (TextView) findViewById(R.id.home);
        tvHome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                backStep();
            }
        });
    }

    /**
     * logShow dereferences nowFragment, which onCreate always sets. If no branch matches the
     * current page, pressing back does nothing.
     */
    private void backStep() {
        FragmentManager fm = getSupportFragmentManager();
        logShow("nowFragment: " + nowFragment.getClass().getSimpleName());
        // Checked first, so a nowFragment left stale by a full pop is ignored once the stack is
        // empty and back closes the activity.
        if (getCount() == 0) {
            finish();
        } else if (nowFragment instanceof ConfigFailFragment) {
            // The fail page pops every entry and restores the plain title; nowFragment still
            // refers to the popped page.
            popStackEnd();
            titleBar.setTitle(R.string.ac_config_title);
        } else if (nowFragment instanceof ConfigDirectFragment) {
            popStackEnd();
            titleBar.setTitle(R.string.ac_config_title);
        } else if (nowFragment instanceof ConfigSuccessFragment) {
            // The success page leaves the flow: it opens MainActivity and finishes without
            // popping.
            startActivity(new Intent(this, MainActivity.class));
            finish();
        } else if (nowFragment instanceof ConfigDirectFailFragment) {
            popStackDirect();
            titleBar.setTitle(R.string.ac_config_title);
        } else if (nowFragment instanceof DirectConFragment) {
            // The direct chain steps back one page at a time and points nowFragment, found by tag,
            // at the page now showing: DirectCon, then DirectTip, then Net, then ConfigDirect.
            popStackBack();
            nowFragment = fm.findFragmentByTag(ConfigDirectTipFragment.class.getSimpleName());
        } else if (nowFragment instanceof ConfigDirectTipFragment) {
            popStackBack();
            nowFragment = fm.findFragmentByTag(ConfigNetFragment.class.getSimpleName());
        } else if (nowFragment instanceof ConfigNetFragment) {
            popStackBack();
            nowFragment = fm.findFragmentByTag(ConfigDirectFragment.class.getSimpleName());
        } else if (nowFragment instanceof ConfigTipFragment) {
            // The tip page pops one entry back to the first page and restores the plain title.
            popStackBack();
            titleBar.setTitle(R.string.ac_config_title);
        } else if (nowFragment instanceof ConfigConFragment) {
            // Leaving the connecting page pops every entry, which destroys ConfigConFragment's
            // view and so runs its teardown in onDestroyView.
            popStackEnd();
            titleBar.setTitle(R.string.ac_config_title);
        }
    }

    /**
     * Public so the pages can log under this activity's tag.
     */
    public void logShow(String message) {
        Log.e(TAG, message);
    }
}
