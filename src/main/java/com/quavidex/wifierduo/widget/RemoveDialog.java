/*
 * Builds and shows a confirmation dialog as soon as it is constructed, reporting a positive answer
 * to the given handler.
 */
package com.quavidex.wifierduo.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;

import com.quavidex.wifierduo.R;
import com.quavidex.wifierduo.utils.Constants;

/**
 * Asks whether to remove the speaker; OK sends MSG_REMOVE_DEVICE to the handler, Cancel only closes.
 */
public class RemoveDialog {

    /**
     * No reference to the dialog is kept, so callers cannot close it themselves.
     */
    public RemoveDialog(Context context, final Handler handler) {
        new AlertDialog.Builder(context)
                .setMessage(R.string.remove_speaker_tip)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Only signals the choice. The actual removal happens wherever this
                        // handler processes MSG_REMOVE_DEVICE.
                        handler.sendEmptyMessage(Constants.MSG_REMOVE_DEVICE);
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }
}
