/*
 * Saves and reads single string values in the private "config" preferences file.
 */
package com.quavidex.wifierduo.utils;

import android.content.Context;

/**
 * String settings kept in the app's SharedPreferences file "config".
 */
public class SPF {

    private static final String NAME = "config";

    public static void setStringValue(Context context, String key, String value) {
        // apply() returns before the write reaches disk, but later reads in the same process
        // already see the new value.
        context.getSharedPreferences(NAME, Context.MODE_PRIVATE).edit().putString(key, value).apply();
    }

    public static String getStringValue(Context context, String key, String defValue) {
        // Returns defValue when the key has never been set.
        return context.getSharedPreferences(NAME, Context.MODE_PRIVATE).getString(key, defValue);
    }
}
