/*
 * Maps the device's current network type, as reported by the utilcode NetworkUtils helper, to a
 * short label string. Each listed type has its own decoded constant, and unknown, no-network and
 * any other type share one fallback label.
 */
package com.obraren.sceneadsdk.sensorsdata.format;

import android.content.Context;

import app.strings.StringDecoder;

import com.blankj.utilcode.util.NetworkUtils;

public class NetworkTypeLabel {


    /**
     * 获取网络类型的文字
     *
     * @param context 上下文
     */
    static public String getNetworkTypeLabel(Context context) {
        NetworkUtils.NetworkType networkType = NetworkUtils.getNetworkType();
        String label = "";
        switch (networkType) {
            case NETWORK_ETHERNET:
                label = StringDecoder.decode("aGZ4dmJ/fGc=");
                break;
            case NETWORK_WIFI:
                label = StringDecoder.decode("ent2eg==");
                break;
            case NETWORK_4G:
                label =StringDecoder.decode("GXU=");
                break;
            case NETWORK_3G:
                label = StringDecoder.decode("HnU=");
                break;
            case NETWORK_2G:
                label = StringDecoder.decode("H3U=");
                break;
            // Unknown, no connection and any enum value not listed above all fall through to the
            // same label.
            case NETWORK_UNKNOWN:
            case NETWORK_NO:
            default:
                label = StringDecoder.decode("Y2d8fw==");
                break;
        }
        return label;
    }

}
