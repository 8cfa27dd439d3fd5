/*
 * Wraps a ProgressDialog that shows the loading text as soon as it is constructed.
 */
package com.quavidex.wifierduo.widget;

import android.app.ProgressDialog;
import android.content.Context;

import com.quavidex.wifierduo.R;

/**
 * A progress dialog that shows as soon as it is made; dissmiss() closes it.
 */
public class LoadingDialog {

    private ProgressDialog mDialog;

    public LoadingDialog(Context context) {
        // The context must be able to show a dialog window, since show() runs right away.
        mDialog = new ProgressDialog(context);
        mDialog.setMessage(context.getString(R.string.loading));
        mDialog.show();
    }

    public void dissmiss() {
        // The only way to close it. Each instance owns one dialog.
        mDialog.dismiss();
    }
}
