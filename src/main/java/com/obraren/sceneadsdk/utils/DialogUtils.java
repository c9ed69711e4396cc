package com.obraren.sceneadsdk.utils;

import android.app.Activity;
import android.app.Dialog;
import android.widget.ProgressBar;

import com.obraren.sceneadsdk.R;

/**
 * The SDK's dialogs.
 */
public class DialogUtils {

    /**
     * A plain loading dialog: a spinning progress bar.
     */
    public static Dialog createProcessDialog(Activity activity) {
        Dialog dialog = new Dialog(activity, R.style.SceneSdkCustomDialog);
        dialog.setContentView(new ProgressBar(activity));
        dialog.setCancelable(false);
        return dialog;
    }
}
