/*
 * Shows the Wi-Fi network the phone is currently joined to and collects its password. Each
 * onResume reads the current SSID into mSsid and redraws the label with that name highlighted, so
 * coming back to the screen shows the latest network. The next button hides the keyboard and hands
 * mSsid and the typed password to the hosting ConfigDialogActivity.
 */
package com.quavidex.wifierduo.omnicfg;

import android.content.Context;
import android.graphics.Color;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.SpannableString;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.quavidex.wifierduo.R;
import com.quavidex.wifierduo.WacAplication;

public class ConfigWifiFragment extends Fragment implements View.OnClickListener {
    @Bind(R.id.tv_wifi_name)
    TextView tvWifiName;
    @Bind(R.id.edit_router_pwd)
    EditText etPwd;
    @Bind(R.id.iv_viewpsw)
    ImageView iv_viewpsw;
    private String mSsid;
    private String password;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.fragment_input_pwd, container, false);
        ButterKnife.bind(this, layout);
        // Starts unselected, so the first tap on the eye control takes the branch that shows the
        // text.
        iv_viewpsw.setSelected(false);
        return layout;
    }

    @Override
    public void onResume() {
        super.onResume();
        // initData must run before initUI because the label is built from mSsid.
        initData();
        initUI();
    }

    private void initUI() {
        tvWifiName.setText(getString(R.string.fm_configwifi_tip, mSsid));
        SpannableString wifiName = setColor(tvWifiName.getText().toString(), mSsid);
        tvWifiName.setText(wifiName);
    }

    private void initData() {
        WifiManager wifiMgr = (WifiManager) WacAplication.getInstance().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wifiMgr.getConnectionInfo();
        // replaceAll takes the quote as a regex that matches the plain character, so it removes
        // the quotes getSSID wraps around the name.
        mSsid = info.getSSID().replaceAll("\"", "");
    }

    @Override
    public void onDestroyView() {
        // Here the fragment unbinds before calling super.onDestroyView; either way the bound
        // fields are null afterwards.
        ButterKnife.unbind(this);
        super.onDestroyView();
    }

    @OnClick({R.id.veasy_link_next, R.id.lay_viewpsw})
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.lay_viewpsw:
                // The selected flag tracks whether the password is visible, and the cursor is
                // moved to the end after each swap.
                if (iv_viewpsw.isSelected()) {
                    iv_viewpsw.setSelected(false);
                    etPwd.setTransformationMethod(PasswordTransformationMethod
                            .getInstance());
                    etPwd.setSelection(etPwd.length());
                } else {
                    iv_viewpsw.setSelected(true);
                    etPwd.setTransformationMethod(HideReturnsTransformationMethod
                            .getInstance());
                    etPwd.setSelection(etPwd.length());
                }
                break;
            case R.id.veasy_link_next:
                //隐藏软键盘
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(etPwd.getWindowToken(), 0);
                // The password is taken as typed, even if empty; nothing is checked before it is
                // handed on.
                password = etPwd.getText().toString();
                ((ConfigDialogActivity) getActivity()).replaceTipFragment(mSsid, password);
                break;
            default:
                break;
        }
    }

    /**
     * Colors the first occurrence of string inside tip. With tip "Wi-Fi: Home" and "Home", the
     * span runs from index 7 to 11.
     */
    private SpannableString setColor(String tip, String string) {
        SpannableString sp = new SpannableString(tip);
        int indexOf = tip.indexOf(string);
        sp.setSpan(new ForegroundColorSpan(Color.parseColor("#17B3C6")), indexOf, indexOf + string.length(),
                android.text.Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return sp;
    }
}
