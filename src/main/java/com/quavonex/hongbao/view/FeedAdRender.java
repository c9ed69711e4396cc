/*
 * Maps the views of native_ad_style_layout to the roles BaseFeedRender asks for, such as title,
 * image, close button and click target. The ids come from two R classes, so the layout must
 * contain all of them.
 */
package com.quavonex.hongbao.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.obraren.sceneadsdk.adcore.ad.view.style.BaseFeedRender;

public class FeedAdRender extends BaseFeedRender {
    private Context context;

    public FeedAdRender(Context context, ViewGroup adContainer) {
        super(context, adContainer);
        this.context = context;
    }

    @Override
    public int getAdContainerLayout() {
        return com.lorbevel.xcadt.R.layout.native_ad_style_layout;
    }

    @Override
    public ImageView getAdTagIV() {
        // mAdContainer is the container held by BaseFeedRender.
        return mAdContainer.findViewById(com.lorbevel.xcadt.R.id.iv_ad_tag);
    }

    @Override
    public TextView getAdTitleTV() {
        return mAdContainer.findViewById(com.meishu.sdk.R.id.tv_title);
    }

    @Override
    public ViewGroup getBannerContainer() {
        return mAdContainer.findViewById(com.lorbevel.xcadt.R.id.cl_banner_container);
    }

    @Override
    public ImageView getBannerIV() {
        return mAdContainer.findViewById(com.lorbevel.xcadt.R.id.iv_ad_img);
    }

    @Override
    public TextView getBtnTV() {
        // Button text and description share one TextView, so whatever the base class writes to
        // either ends up in the same view.
        return getDesTV();
    }

    @NonNull
    @Override
    public View getClickView() {
        // Marked NonNull, so the layout must contain iv_ad_img, which serves as both the image and
        // the click target.
        return getBannerIV();
    }

    @Override
    public View getCloseBtn() {
        return mAdContainer.findViewById(com.meishu.sdk.R.id.iv_close);
    }

    @Override
    public TextView getDesTV() {
        return mAdContainer.findViewById(com.meishu.sdk.R.id.tv_desc);
    }
}
