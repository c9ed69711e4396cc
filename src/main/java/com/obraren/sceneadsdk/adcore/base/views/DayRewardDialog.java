/*
 * Full-screen dialog that cannot be cancelled and shows one of three daily reward views, chosen
 * from the bean passed to show. It acts as the DayRewardHost for that view, which calls back to
 * close, jump or finish the host activity, and can ask whether the dialog was auto-popped.
 * show(bean, autoPop) stores both values before super.show, because onCreate reads the bean to
 * build the view. Android runs onCreate only on a dialog's first show, so the view reflects the
 * bean from that first call.
 */
package com.obraren.sceneadsdk.adcore.base.views;

import app.strings.StringDecoder;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.obraren.sceneadsdk.BouncedStyleDayRewardView;
import com.obraren.sceneadsdk.DayRewardHost;
import com.obraren.sceneadsdk.DayRewardView;
import com.obraren.sceneadsdk.ExhaustedDayRewardView;
import com.obraren.sceneadsdk.UsableDayRewardView;
import com.obraren.sceneadsdk.adcore.ad.reward_download.view.CustomDialog;
import com.obraren.sceneadsdk.adcore.core.AdSdkConfig;
import com.obraren.sceneadsdk.base.beans.AdModuleExcitationBean;
import com.obraren.sceneadsdk.statistics.StatisticsManager;
import com.obraren.sceneadsdk.utils.StatusBarUtil;

/**
 * @desc 每日奖励对话框
 */
public class DayRewardDialog extends CustomDialog implements DayRewardHost {

    private boolean autoPop;
    private AdModuleExcitationBean bean;

    public DayRewardDialog(Context context) {
        super(context);
        // Back presses and outside touches do not close it; it closes only through requestClose or
        // dismiss.
        setCancelable(false);
    }

    /**
     * A null bean, or one with usable awards above 0, gives UsableDayRewardView. With 0 or fewer,
     * bouncedStyle 1 gives BouncedStyleDayRewardView and any other style gives
     * ExhaustedDayRewardView; for example, count 0 with style 2 is exhausted.
     */
    private DayRewardView createRewardView(AdModuleExcitationBean bean) {
        if (bean != null && bean.getUsableAwardCount() <= 0) {
            if (bean.getBouncedStyle() == 1) {
                return new BouncedStyleDayRewardView(getContext(), null, this);
            }

            return new ExhaustedDayRewardView(getContext(), null, this);
        }

        return new UsableDayRewardView(getContext(), null, this);
    }

    private void applyFullScreenWindow() {
        final Window window = getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        // Both sizes are set on the attributes before the status bar treatment, and setAttributes
        // then applies them.
        lp.height = ViewGroup.LayoutParams.MATCH_PARENT;

        StatusBarUtil.translateDialog(window);

        window.setAttributes(lp);
    }

    @Override
    public void finishPage() {
        // Finishes the host Activity itself, not only this dialog.
        if (activity != null) {
            activity.finish();
        }
    }

    @Override
    public void handleJump(String toLaunchParam) {
        // Null or empty parameters are ignored, and nothing is launched.
        if (TextUtils.isEmpty(toLaunchParam)) {
            return;
        }

        // Adds entry-source information to the launch parameter before launching.
        String launchParam = StatisticsManager.addEnterFromToLaunchParam(
                toLaunchParam,
                StringDecoder.decrypt(""),
                StringDecoder.decrypt("")
        );
        AdSdkConfig.launch(getContext(), launchParam);
    }

    @Override
    public boolean isAutoPop() {
        return autoPop;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The base onCreate has inflated nothing here, since layoutResId is 0; setContentView
        // supplies the view and records it as mView.
        final DayRewardView dialogView = createRewardView(bean);
        setContentView(dialogView.getContentView());
        dialogView.bindData(bean);
        applyFullScreenWindow();
    }

    @Override
    public void requestClose() {
        dismiss();
    }

    public void show(AdModuleExcitationBean bean) {
        this.show(bean, false);

    }

    public void show(AdModuleExcitationBean bean, boolean autoPop) {
        // Both fields must be set before super.show, which triggers onCreate on the first show.
        this.bean = bean;
        this.autoPop = autoPop;
        super.show();
    }

}
