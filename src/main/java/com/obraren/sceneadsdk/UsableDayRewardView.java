/*
 * Shows how many awards are left today and, on tap, hands the reward's launch param to the host
 * and then asks it to close.
 */
package com.obraren.sceneadsdk;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obraren.sceneadsdk.base.beans.AdModuleExcitationBean;

/**
 * Shows the awards left today; its button takes the award and closes the dialog.
 */
public class UsableDayRewardView extends DayRewardView {

    public UsableDayRewardView(Context context, ViewGroup parent, DayRewardHost host) {
        super(context, parent, host, R.layout.scenesdk_day_reward_usable);
    }

    @Override
    public void bindData(AdModuleExcitationBean bean) {
        // A null bean shows as 0 left with a null launch param, for example "0 rewards left today"
        // in the dialog test.
        int count = bean != null ? bean.getUsableAwardCount() : 0;
        String launchParam = bean != null ? bean.getLaunchParam() : null;
        TextView countView = getContentView().findViewById(R.id.day_reward_count);
        countView.setText(context.getString(R.string.scenesdk_day_reward_usable, count));
        // The param is captured at bind time, and the jump is asked for before the close.
        getContentView().findViewById(R.id.day_reward_button).setOnClickListener(v -> {
            host.handleJump(launchParam);
            host.requestClose();
        });
    }
}
