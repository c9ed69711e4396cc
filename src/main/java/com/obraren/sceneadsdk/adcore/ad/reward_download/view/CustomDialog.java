/*
 * Base dialog that can inflate a layout resource and show a loading dialog on top of itself,
 * created when first needed. The constructors cast the context to Activity, so a context that is
 * not an Activity throws ClassCastException. The dialog tracks whether it is stopped between
 * onStop and onStart, and no loading dialog is shown while it is stopped. show and dismiss log
 * exceptions instead of throwing them.
 */
package com.obraren.sceneadsdk.adcore.ad.reward_download.view;

import app.strings.StringDecoder;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import androidx.annotation.NonNull;

import com.obraren.sceneadsdk.R;
import com.obraren.sceneadsdk.base.utils.log.LogUtils;
import com.obraren.sceneadsdk.utils.DialogUtils;

/**
 * 自定义dialog
 */
public class CustomDialog extends Dialog {

    /**
     * Set from the cast context in the constructor; subclasses use it to reach the host Activity.
     */
    protected Activity activity;
    protected View mView;
    protected Dialog loadingDialog;
    private static final String logTag = StringDecoder.decrypt("");

    /**
     * 页面是否销毁了
     */
    private boolean destroyed;
    /**
     * Zero means onCreate inflates nothing, and the subclass must call setContentView itself.
     */
    private int layoutResId;

    public CustomDialog(Context context) {
        this(context, R.style.SceneSdkCustomDialog, 0);
    }

    public CustomDialog(Context context, int layoutResId) {
        this(context, R.style.SceneSdkCustomDialog, layoutResId);
    }

    public CustomDialog(Context context, int themeResId, int layoutResId) {
        super(context, themeResId);
        activity = (Activity) context;
        this.layoutResId = layoutResId;
    }

    /**
     * Subclasses may override this to supply another loading dialog; it is called once, and
     * loadingDialog then reuses the result.
     */
    protected Dialog createDialog() {
        return DialogUtils.createProcessDialog(activity);
    }

    @Override
    public void dismiss() {
        // A failure in super.dismiss, for example when the window is already gone, is logged and
        // not rethrown.
        try {
            super.dismiss();
        } catch (Exception e) {
            LogUtils.loge(logTag, e);
        }
    }

    public View getContentView() {
        return mView;
    }

    /**
     * 隐藏loading对话框
     */
    public void hideLoadingDialog() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    protected boolean isDestroy() {
        return destroyed;
    }

    /**
     * loading对话框是否显示
     */
    protected boolean isLoadingDialogShow() {
        return loadingDialog != null && loadingDialog.isShowing();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only a positive id is inflated; with 0, mView stays null until setContentView is called.
        if (layoutResId > 0) {
            mView = LayoutInflater.from(getContext()).inflate(layoutResId, null);
            setContentView(mView);
        }
    }

    @Override
    protected void onStart() {
        // Cleared on start and set on stop, so destroyed is true only while the dialog is stopped.
        destroyed = false;
        super.onStart();
    }

    @Override
    protected void onStop() {
        destroyed = true;
        super.onStop();
    }

    @Override
    public void setContentView(@NonNull View view) {
        super.setContentView(view);
        // Keeps getContentView in step with the view last set, whether inflated in onCreate or
        // supplied by a subclass.
        mView = view;
    }

    @Override
    public void show() {
        try {
            super.show();
        } catch (Exception e) {
            LogUtils.logd(logTag, e.getMessage());
        }
    }

    /**
     * 显示loading对话框
     */
    public void showLoadingDialog() {
        // Skips showing while the dialog is stopped, so no loading dialog appears over a hidden
        // page.
        if (destroyed) {
            return;
        }

        if (loadingDialog == null) {
            loadingDialog = createDialog();
        }

        // Guards against a second show call when the loading dialog is already visible.
        if (!isLoadingDialogShow()) {
            loadingDialog.show();
        }
    }
}
