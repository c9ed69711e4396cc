/*
 * Shows a long toast one third of the way down the screen, with a single message rendered from
 * HTML. Each call builds a fresh view and toast.
 */
package com.quavonex.hongbao.view;

import android.content.Context;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

public class VideoToast {

    /**
     * Overwritten on every call; the toast shown before is not cancelled.
     */
    private static Toast toast;
    private static TextView messageView;

    public static void show(Context context, String mes) {
        View v = LayoutInflater.from(context).inflate(com.lorbevel.xcadt.R.layout.video_toast, null);
        messageView = v.findViewById(com.kwad.sdk.R.id.message);
        messageView.setText(Html.fromHtml(mes));

        toast = new Toast(context);
        // Example: a display 2400 px high gives a top offset of 800 px.
        int h = ((WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay()
                .getHeight();
        toast.setGravity(Gravity.TOP, 0, h / 3);
        toast.setDuration(Toast.LENGTH_LONG);
        toast.setView(v);
        toast.show();

    }


}
