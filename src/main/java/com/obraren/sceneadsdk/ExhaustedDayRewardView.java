/*
 * Shows the none-left view: bindData never reads the reward and makes the button call close(),
 * which asks the host to close. Subclasses pass their own layout through the protected constructor
 * and can add steps to close().
 */
package com.obraren.sceneadsdk;

import android.content.Context;
import android.view.ViewGroup;

import com.obraren.sceneadsdk.base.beans.AdModuleExcitationBean;

/**
 * Says that no award is left today; its button closes the dialog.
 */
public class ExhaustedDayRewardView extends DayRewardView {

    public ExhaustedDayRewardView(Context context, ViewGroup parent, DayRewardHost host) {
        this(context, parent, host, R.layout.scenesdk_day_reward_exhausted);
    }

    protected ExhaustedDayRewardView(Context context, ViewGroup parent, DayRewardHost host, int layoutResId) {
        super(context, parent, host, layoutResId);
    }

    @Override
    public void bindData(AdModuleExcitationBean bean) {
        // The bean may be null, since it is never read.
        getContentView().findViewById(R.id.day_reward_button).setOnClickListener(v -> close());
    }

    /**
     * Overrides call this first, so the host is asked to close before any extra step runs.
     */
    protected void close() {
        host.requestClose();
    }
}
