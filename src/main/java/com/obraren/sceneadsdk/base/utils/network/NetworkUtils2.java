/*
 * Two connectivity checks. The first asks ConnectivityManager whether an active network is
 * available; the second scans the device's network interfaces for one of two fixed names. Both
 * return false instead of throwing when the context, the service or the interface list is missing,
 * or when an error occurs.
 */
package com.obraren.sceneadsdk.base.utils.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.net.NetworkInterface;
import java.util.Collections;

import app.strings.StringDecoder;

public class NetworkUtils2 {

    /**
     * 检查网络是否可用
     *
     * @param mContext 上下文对象
     * @return true/false
     */
    public static boolean isNetworkAvailable(Context mContext) {
        if (mContext == null) {
            return false;
        }
        // The service name comes from StringDecoder; the result is cast to ConnectivityManager, so
        // a different service object would throw ClassCastException here.
        ConnectivityManager cm = (ConnectivityManager) mContext.getSystemService(StringDecoder.decode(""));
        if (cm == null) {
            return false;
        }
        // This is null when the device has no default network, which counts as unavailable.
        NetworkInfo cmInfo = cm.getActiveNetworkInfo();
        if (cmInfo == null) {
            return false;
        }
        return cmInfo.isAvailable();
    }

    /**
     * 判断VPN是否开启（按网络接口名称判断）
     */
    public static boolean isVpnConnected() {
        try {
            // Returns true at the first interface whose name matches either of the two strings.
            // The interface's up or down state is not checked. Any exception, including one raised
            // while listing interfaces, yields false.
            for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                if (networkInterface.getName()
                        .equals(StringDecoder.decode("")) || networkInterface.getName()
                        .equals(StringDecoder.decode(""))) {
                    return true;
                }
            }
            return false;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
}
