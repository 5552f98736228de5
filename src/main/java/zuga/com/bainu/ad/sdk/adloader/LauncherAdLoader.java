/*
 * Shows a cached launcher ad in LauncherAdActivity and forwards its events to the builder's
 * AdListener. load() checks the host activity, takes LauncherAdManager's cached ad, confirms its
 * creative file exists in AdCache, then starts the activity, passing this loader's hashCode as a
 * tag. On any nonzero error code it submits a background refetch and reports the code through
 * onAdFailedToLoad. On success it registers an AdActionReceiver whose actions end with the same
 * hashCode, so the show, click and destroy broadcasts reach only this loader.
 */
package zuga.com.bainu.ad.sdk.adloader;

import app.ad.model.Advertisement;
import app.ad.model.VideoAd;
import app.net.request.TaskExecutor;
import ad.cache.LauncherAdManager;
import app.ad.support.AdCache;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import java.io.File;

import zuga.com.bainu.ad.sdk.AdLoader;
import zuga.com.bainu.ad.sdk.ErrorConstants;
import zuga.com.bainu.ad.sdk.activity.LauncherAdActivity;
import zuga.com.bainu.ad.sdk.listener.AdListener;

/**
 * 开屏广告加载器，继承{@link zuga.com.bainu.ad.sdk.AdLoader}基类，读取已缓存的广告并启动开屏{@link LauncherAdActivity}进行展示。
 * <p>
 * 调用{@link #load()}启动开屏{@link LauncherAdActivity}展示，广告事件通过{@link AdListener}回调
 */
public class LauncherAdLoader extends AdLoader {
    /**
     * Holds the activity reference, listener and silence time that both load() and the receiver
     * read.
     */
    public final Builder builder;

    public LauncherAdLoader(Builder builder) {
        this.builder = builder;
    }

    @Override
    public void load() {
        // Each branch below assigns exactly one code, so errorCode is set when the try ends
        // normally; 0 comes only from LauncherAdActivity.show.
        int errorCode;
        try {
            // The activity is read through a reference whose get() can return null once the
            // activity is gone, which the next check handles.
            Activity activity = builder.getActivity().get();
            if (activity == null || activity.isDestroyed() || activity.isFinishing()) {
                // 页面已销毁或正在结束
                errorCode = ErrorConstants.ACTIVITY_INVALIDATE;
            } else {
                // loadCachedAd() must run before reading launcherAd, since the field is read
                // directly right after it.
                LauncherAdManager.INSTANCE.loadCachedAd();
                Advertisement<VideoAd> advertisement = LauncherAdManager.INSTANCE.launcherAd;
                if (advertisement == null || advertisement.isUnavailable()) {
                    // 没有可用的广告
                    errorCode = ErrorConstants.NOT_FOUND_LAUNCHER_AD;
                } else {
                    // The creative is shown from its local cache file, keyed by the creative URL;
                    // a creative that was never downloaded gives null or a missing file.
                    File file = AdCache.getCacheFile(advertisement.creative.url, getApp());
                    if (file == null || !file.exists()) {
                        // 广告素材文件不存在
                        errorCode = ErrorConstants.LAUNCHER_AD_NOT_CACHED;
                    } else {
                        // 返回0表示开屏页面已启动
                        errorCode = LauncherAdActivity.show(activity, advertisement, builder.silenceTime, hashCode());
                    }
                }
            }
        } catch (Throwable e) {
            // 出现异常时仍注册广告事件接收器，再抛出异常
            registerActionReceiver();
            // The catch takes Throwable, but e is never reassigned and the try throws only
            // unchecked exceptions, so it can be rethrown without a throws clause.
            throw e;
        }
        // Example: with no cached ad the code is NOT_FOUND_LAUNCHER_AD, so a refetch is queued for
        // a later load(), the listener gets the code, and no receiver is registered.
        if (errorCode != 0) {
            refresh();
            AdListener listener = builder.getAdListener();
            if (listener != null) {
                listener.onAdFailedToLoad(errorCode);
            }
            return;
        }
        // Registered only after the activity was started, so its events have somewhere to go.
        registerActionReceiver();
    }

    private void registerActionReceiver() {
        IntentFilter filter = new IntentFilter();
        // The suffix is the same hashCode passed to LauncherAdActivity.show, so two loaders
        // listening at once never receive each other's events.
        filter.addAction("bainu-ad-show-" + hashCode());
        filter.addAction("bainu-ad-click-" + hashCode());
        filter.addAction("bainu-ad-activity-destroy-" + hashCode());
        // Registered on the application context, so it outlives the host activity and stays until
        // the destroy broadcast unregisters it.
        getApp().registerReceiver(new AdActionReceiver(), filter);
    }

    public final void refresh() {
        // Runs on the shared executor without waiting for a result; it only refills
        // LauncherAdManager for a later load().
        TaskExecutor.executor.submit(new Runnable() {
            @Override
            public void run() {
                LauncherAdManager.INSTANCE.fetchLauncherAd();
            }
        });
    }

    public static class Builder extends zuga.com.bainu.ad.sdk.AdLoader.Builder {
        /**
         * The default is 10000 ms, which is 10 seconds, and it is passed unchanged to
         * LauncherAdActivity.show.
         */
        public long silenceTime = 10000;

        public Builder(Activity activity) {
            super(activity);
        }

        /**
         * 设置沉默倒计时（单位为毫秒），默认值为10秒
         *
         * @param silenceTime 沉默倒计时（单位为毫秒）
         */
        public Builder setSilenceTime(long silenceTime) {
            this.silenceTime = silenceTime;
            return this;
        }

        @Override
        public AdLoader build() {
            return new LauncherAdLoader(this);
        }

    }

    /**
     * As an inner class, each receiver is bound to the loader that registered it, and that
     * loader's hashCode fixes the actions it matches.
     */
    public class AdActionReceiver extends BroadcastReceiver {
        public final LauncherAdLoader loader;

        public AdActionReceiver() {
            super();
            loader = LauncherAdLoader.this;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // Guards against a broadcast without an action, which could not match any of the three
            // suffixed names.
            if (intent == null || intent.getAction() == null) {
                return;
            }
            if (intent.getAction().equals("bainu-ad-activity-destroy-" + loader.hashCode())) {
                // Unregistering happens before onAdClosed, so after a close no further show or
                // click callbacks come from this receiver.
                getApp().unregisterReceiver(this);
                AdListener listener = loader.builder.getAdListener();
                if (listener != null) {
                    listener.onAdClosed();
                }
            } else if (intent.getAction().equals("bainu-ad-show-" + loader.hashCode())) {
                AdListener listener = loader.builder.getAdListener();
                if (listener != null) {
                    listener.onAdShow();
                }
            } else if (intent.getAction().equals("bainu-ad-click-" + loader.hashCode())) {
                AdListener listener = loader.builder.getAdListener();
                if (listener != null) {
                    listener.onAdClicked();
                }
            }
        }

    }

}
