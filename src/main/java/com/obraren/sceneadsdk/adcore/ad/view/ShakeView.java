/*
 * Container that plays a Lottie animation for five seconds after it is attached, then hides
 * itself. Its child views are looked up in onFinishInflate, so the view has to be inflated from
 * XML, which the two AttributeSet constructors suit, before it is attached. After the first layout
 * pass following attach, it measures itself and shrinks when it is smaller than 270x130 dp.
 * Detaching cancels both the animation and the pending hide.
 */
package com.obraren.sceneadsdk.adcore.ad.view;

import app.strings.StringDecoder;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.airbnb.lottie.LottieAnimationView;
import com.obraren.sceneadsdk.R;
import com.obraren.sceneadsdk.base.utils.log.LogUtils;
import com.obraren.sceneadsdk.base.utils.thread.ThreadUtils;
import com.obraren.sceneadsdk.utils.PxUtils;

public class ShakeView extends LinearLayout {

    /**
     * Assigned in onFinishInflate; every other method dereferences it without a null check.
     */
    private LottieAnimationView lottieView;

    /**
     * Posted on the main thread 5000 ms after attach and removed on detach.
     */
    private final Runnable hideRunnable = new Runnable() {
        @Override
        public void run() {
            lottieView.cancelAnimation();
            setVisibility(View.GONE);
        }
    };
    private TextView titleView;

    public ShakeView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ShakeView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

    }

    /**
     * Converts the 270x130 dp minimum to pixels and scales by the smaller ratio. At 3x density the
     * minimum is 810x390 px, so a 648x390 layout gives scaleX 0.8, scaleY 1.0 and scale 0.8.
     */
    private void scaleToFit(int layoutWidth, int layoutHeight) {
        int minWidth = PxUtils.dip2px(270);
        int minHeight = PxUtils.dip2px(130);

        // Only shrinks: when both sides meet the minimum, nothing changes.
        if (layoutWidth < minWidth || layoutHeight < minHeight) {
            float scaleX = (float) layoutWidth / minWidth;
            float scaleY = (float) layoutHeight / minHeight;
            // Taking the smaller ratio keeps the aspect ratio, so both sides fit.
            float scale = Math.min(scaleX, scaleY);

            String message = StringDecoder.decrypt("") + scaleX +
                    StringDecoder.decrypt("") + scaleY +
                    StringDecoder.decrypt("") + scale;
            LogUtils.logd(StringDecoder.decrypt(""), message);

            ViewGroup.LayoutParams layoutParams = lottieView.getLayoutParams();
            // The compound assignment truncates the scaled float back to int pixels.
            layoutParams.width *= scale;
            layoutParams.height *= scale;
            lottieView.setLayoutParams(layoutParams);

            // The animation's layout size and the whole view's scale are both reduced by the same
            // factor.
            setScaleX(scale);
            setScaleY(scale);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        LogUtils.logd(StringDecoder.decrypt(""), StringDecoder.decrypt(""));
        getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                // The listener removes itself, so scaling runs only once per attach and the
                // factors are not applied again on later layouts.
                getViewTreeObserver().removeOnGlobalLayoutListener(this);

                String message = StringDecoder.decrypt("") + getMeasuredWidth() +
                        StringDecoder.decrypt("") + getMeasuredHeight();
                LogUtils.logd(StringDecoder.decrypt(""), message);
                scaleToFit(getMeasuredWidth(), getMeasuredHeight());
            }
        });
        lottieView.playAnimation();
        ThreadUtils.postMainDelayed(hideRunnable, 5000);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        LogUtils.logd(StringDecoder.decrypt(""), StringDecoder.decrypt(""));
        lottieView.cancelAnimation();
        // Removing the callback stops the hide runnable from running on a view that is no longer
        // attached.
        ThreadUtils.removeMainCallbacks(hideRunnable);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        LogUtils.logd(StringDecoder.decrypt(""), StringDecoder.decrypt(""));

        // Both ids must exist among the inflated children, or later calls on lottieView fail.
        lottieView = findViewById(R.id.lottie_anim_view);
        titleView = findViewById(R.id.tv_title);

        lottieView.setAnimation(StringDecoder.decrypt(""));
    }
}
