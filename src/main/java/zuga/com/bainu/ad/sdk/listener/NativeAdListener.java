package zuga.com.bainu.ad.sdk.listener;

import android.view.View;

import zuga.com.bainu.ad.sdk.bean.UnifiedNativeAd;

/**
 * 原生广告监听器，用于处理常用的原生广告通知事件
 */
public interface NativeAdListener {

    /**
     * 广告加载成功的监听器
     *
     * @param ad 原生广告对象
     */
    void onNativeAdLoaded(UnifiedNativeAd ad);

    /**
     * 广告媒体内容被点击的监听事件
     *
     * @param mediaView 广告媒体视图
     * @param ad        原生广告对象
     */
    void onMediaViewClick(View mediaView, UnifiedNativeAd ad);

}
