/*
 * Process-wide singleton that shrinks a splash ad view into a small floating "click eye" window.
 * bind stores the ad (softly held), the eye view and the root view's size, then computes the eye
 * size. attachClickEyeView animates the view toward a corner above the bottom margin. When the
 * animation ends, it moves the view into a wrapper FrameLayout of eye size, placed by translation.
 * bind must come first, because the eye size is zero until then.
 */
package com.obraren.sceneadsdk.toutiao;

import app.strings.StringDecoder;

import android.animation.Animator;
import android.app.Application;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.OvershootInterpolator;
import android.widget.FrameLayout;

import com.bytedance.sdk.openadsdk.CSJSplashAd;
import com.obraren.sceneadsdk.adcore.core.AdSdkConfig;

import java.lang.ref.SoftReference;

/**
 * 穿山甲开屏小眼睛.
 *
 */
public class SplashClickEyeManager {

    private static final String TAG = StringDecoder.decode("");

    /**
     * The root view size captured in bind, used when the target parent is not measured yet.
     */
    private int containerWidth;
    private int containerHeight;

    private int[] eyeLocation = new int[2];
    private int clickEyeWidth;
    private int clickEyeHeight;
    private int marginX;
    private int marginY;
    private int alignment;
    private int animDuration;
    private volatile static SplashClickEyeManager instance;
    private SoftReference<CSJSplashAd> splashAd;
    private View clickEyeView;
    private boolean enabled = false;

    /**
     * The margins are 16dp from the side and 100dp from the bottom, converted with the
     * application's density, and the animation lasts 300 ms.
     */
    private SplashClickEyeManager() {
        Application application = AdSdkConfig.getApplication();
        marginX = DisplayUtils.dp2px(application, 16f);
        marginY = DisplayUtils.dp2px(application, 100f);
        // 0 靠左，其他靠右
        alignment = 1;
        animDuration = 300;
    }

    /**
     * Uses the ad's reported dp size when available. Otherwise, for a 1080x2340 screen, the
     * shorter side 1080 gives width round(324) = 324 and height round(324 * 16 / 9) = 576.
     */
    private void computeClickEyeSize(Context context) {
        int screenWidth = DisplayUtils.getScreenWidth(context);
        int screenHeight = DisplayUtils.getScreenHeight(context);
        int size = Math.min(screenWidth, screenHeight);
        if(splashAd != null && splashAd.get() != null && splashAd.get().getSplashClickEyeSizeToDp() != null) {
            clickEyeWidth = DisplayUtils.dp2px(context, splashAd.get().getSplashClickEyeSizeToDp()[0]);
            clickEyeHeight = DisplayUtils.dp2px(context, splashAd.get().getSplashClickEyeSizeToDp()[1]);
        } else {
            clickEyeWidth = Math.round(size * 0.3f);
            clickEyeHeight = Math.round(clickEyeWidth * 16f / 9f);
        }
    }

    /**
     * Double-checked locking. The volatile field keeps other threads from seeing a half-built
     * instance.
     */
    public static SplashClickEyeManager getInstance() {
        if (instance == null) {
            synchronized (SplashClickEyeManager.class) {
                if (instance == null) {
                    instance = new SplashClickEyeManager();
                }
            }
        }
        return instance;
    }

    /**
     * 移动动画回调
     */
    public interface ClickEyeCallback {
        void onMoveStart(int duration);
        void onMoveEnd();
    }

    /**
     * 附加小眼睛view到父布局
     *
     * @param view     原始View
     * @param parent   目标父布局
     * @return 添加结果
     */
    public ViewGroup attachClickEyeView(View view, ViewGroup parent, ClickEyeCallback callback) {
        // Returns null without animating when either view is missing. Otherwise it returns the
        // wrapper immediately, but the wrapper holds the view only after the animation ends.
        if (view == null || parent == null) {
            return null;
        }

        int[] location = new int[2];
        view.getLocationOnScreen(location);
        Context context = parent.getContext();
        int vWidth = view.getWidth();
        int vHeight = view.getHeight();

        int pWidth = parent.getWidth();
        int pHeight = parent.getHeight();

        if (pWidth == 0) {
            pWidth = containerWidth;
        }

        if (pHeight == 0) {
            pHeight = containerHeight;
        }

        // For example, a 324 px eye over a 1080 px wide view gives a scale of 0.3.
        float scaleX = (float) clickEyeWidth / (float) vWidth;
        float scaleY = (float) clickEyeHeight / (float) vHeight;
        // With alignment 1 (right), a 1080 px parent, a 48 px margin and a 324 px eye, targetX is
        // 1080 - 48 - 324 = 708.
        float targetX = alignment == 0 ? marginX : pWidth - marginX - clickEyeWidth;
        float targetY = pHeight - marginY - clickEyeHeight;

        // 先移动到容器的左上角
        DisplayUtils.removeFromParent(view);
        // Re-added at full size with a top-left pivot. Scaling then shrinks toward that corner,
        // and x/y place the corner at the target.
        parent.addView(view, new FrameLayout.LayoutParams(vWidth, vHeight));
        FrameLayout wrapper = new FrameLayout(context);
        view.setPivotX(0f);
        view.setPivotY(0f);
        view.animate().scaleX(scaleX).scaleY(scaleY).x(targetX).y(targetY)
                .setInterpolator(new OvershootInterpolator(0))
                .setDuration(animDuration).setListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                if (callback != null) {
                    callback.onMoveStart(animDuration);
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // 将View从父布局移除，放入小眼睛容器，重置属性
                DisplayUtils.removeFromParent(view);
                view.setScaleX(1f);
                view.setScaleY(1f);
                view.setX(0f);
                view.setY(0f);
                // 计算容器位置
                int[] pLocation = new int[2];
                parent.getLocationOnScreen(pLocation);
                // Position inside the parent: the target minus the parent's screen offset, plus
                // the view's original screen offset.
                float x = targetX - pLocation[0] + location[0];
                float y = targetY - pLocation[1] + location[1];

                // 添加到布局里
                wrapper.addView(view, -1, -1);
                // The wrapper has the eye size and the view fills it (-1 is MATCH_PARENT), so the
                // view shows at eye size after its scale is reset to 1.
                ViewGroup.LayoutParams params = new FrameLayout.LayoutParams(clickEyeWidth, clickEyeHeight);
                parent.addView(wrapper, params);
                wrapper.setTranslationX(x);
                wrapper.setTranslationY(y);
                if (callback != null) {
                    callback.onMoveEnd();
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });

        return wrapper;
    }

    /**
     * 重置对象
     */
    public void reset() {
        // Clears only the ad and the view. The sizes, margins and enabled flag keep their values.
        splashAd = null;
        clickEyeView = null;
    }

    /**
     * eyeView and rootView are dereferenced, so both must be non-null. The eye size is computed
     * with the application context.
     */
    public void bind(CSJSplashAd splashAd, View eyeView, View rootView) {
        this.splashAd = new SoftReference<>(splashAd);
        this.clickEyeView = eyeView;
        eyeView.getLocationOnScreen(eyeLocation);
        containerWidth = rootView.getWidth();
        containerHeight = rootView.getHeight();
        computeClickEyeSize(AdSdkConfig.getApplication());
    }

    /**
     * The flag is only stored and returned here.
     */
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
