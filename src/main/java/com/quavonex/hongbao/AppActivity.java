package com.quavonex.hongbao;

import android.app.Activity;
import android.os.Bundle;

import com.lorbevel.xcadt.R;
import com.obraren.sceneadsdk.adcore.core.AdSdkConfig;
import com.quavonex.hongbao.view.AdContainerManager;

/**
 * The app's start: shows the top view and the frame that the ad containers go into.
 */
public class AppActivity extends Activity {

    public static AppActivity instance;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        setContentView(R.layout.activity_main);
        AdSdkConfig.init(getApplication(), AppActivity.class);
        AdContainerManager.getInstance().initView(findViewById(R.id.fl_ad_container));
    }
}
