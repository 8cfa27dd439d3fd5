/*
 * Declares one callback that receives an ssid and pwd string pair.
 */
package com.quavidex.wifierduo.listener;

public interface ToastDismissListener {
    void onToastDismissListener(String ssid, String pwd);
}
