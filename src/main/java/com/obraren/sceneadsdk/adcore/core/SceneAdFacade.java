/*
 * Connects an ISceneAdObserver to the user service: the coin and user-info calls go to
 * IUserService, and their results come back as AccountEvents on the default EventBus. The facade
 * registers with the bus in its constructor, and events are delivered on the main thread.
 * handleEvent maps each event code to observer callbacks. onDestroy must be called to unregister,
 * or the bus keeps delivering events to this instance.
 */
package com.obraren.sceneadsdk.adcore.core;

import app.strings.StringDecoder;

import android.content.Context;

import com.obraren.sceneadsdk.base.common.account.AccountEvent;
import com.obraren.sceneadsdk.base.common.account.UserInfoBean;
import com.obraren.sceneadsdk.base.services.IUserService;
import com.obraren.sceneadsdk.base.services.ServiceLocator;
import com.obraren.sceneadsdk.base.utils.log.LogUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SceneAdFacade {

    private Context context;
    private ISceneAdObserver observer;
    private IUserService userService;

    public SceneAdFacade(Context context, ISceneAdObserver observer) {
        this.context = context;
        this.observer = observer;
        EventBus.getDefault().register(this);

        this.userService = ServiceLocator.getService(IUserService.class);
    }

    public void addCoin(int addNum, int adId, String reason) {
        // The callback is null, so the result arrives only as event 12 or 13.
        userService.addCoin(addNum, adId, reason, null);
    }

    public void getUserInfo() {
        // The result arrives as event 2.
        userService.getUserInfoFromNet(null);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleEvent(AccountEvent event) {

        if (event == null) {
            return;
        }

        // With no observer, events are ignored.
        if (observer == null) {
            return;
        }

        int what = event.getWhat();
        String debugInfo = StringDecoder.decrypt("") + what;
        LogUtils.logd(null, debugInfo);
        // 2: user info, 12/13: add coin success/fail, 22/23: minus coin success/fail
        switch (what) {
            case 12:
                // On success the data is a UserInfoBean; the award amount is reported before the
                // new balance.
                UserInfoBean userInfoBean = (UserInfoBean) event.getData();
                observer.onAddCoinSucceed(userInfoBean.getAwardCoin());
                observer.onCoinChanged(userInfoBean.getUserCoin());
                break;
            case 13:
                // On failure the data is the error message String.
                String message = (String) event.getData();
                observer.onAddCoinFailed(message);
                break;
            case 22:
                // The success callback comes before the balance update here, the reverse of the
                // add-coin order.
                observer.onMinusCoinSucceed();
                UserInfoBean userInfoBean1 = (UserInfoBean) event.getData();
                observer.onCoinChanged(userInfoBean1.getUserCoin());
                break;
            case 23:
                observer.onMinusCoinFailed();
                break;
            case 2:
                UserInfoBean data = (UserInfoBean) event.getData();
                observer.userStateReturned(data);
                break;
            // Any other event code is ignored.
            default:
                break;
        }

    }

    public void minusCoin(int minusNum, int adId, String reason) {
        // The result arrives as event 22 or 23.
        userService.subtractCoin(minusNum, adId, reason);
    }

    public void onDestroy() {
        // Must be paired with the constructor's register call so the bus no longer delivers events
        // to this instance.
        EventBus.getDefault().unregister(this);
    }
}
