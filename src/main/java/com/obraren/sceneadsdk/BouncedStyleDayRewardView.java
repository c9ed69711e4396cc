package com.obraren.sceneadsdk;

import android.content.Context;
import android.view.ViewGroup;

/**
 * The exhausted view in the bounced style; closing it also finishes the page the dialog popped up on by itself.
 */
public class BouncedStyleDayRewardView extends ExhaustedDayRewardView {

    public BouncedStyleDayRewardView(Context context, ViewGroup parent, DayRewardHost host) {
        super(context, parent, host, R.layout.scenesdk_day_reward_bounced);
    }

    @Override
    protected void close() {
        super.close();
        if (host.isAutoPop()) {
            host.finishPage();
        }
    }
}
