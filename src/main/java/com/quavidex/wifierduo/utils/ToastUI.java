/*
 * Shows short or long toasts from a string or a string resource, always through the application
 * context from WacAplication.getInstance(), so callers need no context of their own.
 */
package com.quavidex.wifierduo.utils;

import android.content.Context;
import android.widget.Toast;

import com.quavidex.wifierduo.WacAplication;

public class ToastUI
{
    public static void showShort(String msg)
    {
        Context mContext = WacAplication.getInstance().getApplicationContext();
        Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
    }

    public static void showShort(int resId)
    {
        Context mContext = WacAplication.getInstance().getApplicationContext();
        Toast.makeText(mContext, mContext.getResources().getString(resId), Toast.LENGTH_SHORT).show();

    }

    public static void showLong(int resId)
    {
        Context mContext = WacAplication.getInstance().getApplicationContext();
        Toast.makeText(mContext, mContext.getResources().getString(resId), Toast.LENGTH_LONG).show();
    }
}
