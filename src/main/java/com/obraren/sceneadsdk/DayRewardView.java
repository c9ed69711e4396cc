/*
 * Base for a day reward dialog's content: the constructor inflates the given layout once, and each
 * subclass's bindData fills that view from the day's reward and wires its button to the host,
 * which the subclass reaches through the shared fields.
 */
package com.obraren.sceneadsdk;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obraren.sceneadsdk.base.beans.AdModuleExcitationBean;

/**
 * A day reward dialog's content: its layout, bound to the day's reward.
 */
public abstract class DayRewardView {

    protected final Context context;
    protected final DayRewardHost host;
    private final View contentView;

    protected DayRewardView(Context context, ViewGroup parent, DayRewardHost host, int layoutResId) {
        this.context = context;
        this.host = host;
        // The view is not attached to the parent here; the parent only supplies layout params, and
        // the host puts the view in place.
        this.contentView = LayoutInflater.from(context).inflate(layoutResId, parent, false);
    }

    public View getContentView() {
        return contentView;
    }

    public abstract void bindData(AdModuleExcitationBean bean);
}
