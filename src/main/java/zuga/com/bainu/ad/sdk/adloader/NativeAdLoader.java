/*
 * Loads the native ad for one ad position and hands it to the caller's NativeAdListener on the
 * main thread. load first rejects a destroyed or finishing activity through the AdListener. It
 * then records its Builder in the static builders map under the position. On TaskExecutor.executor
 * it takes an unexpired cached ad from NativeAdCache or, failing that, fetches one. The result is
 * posted to a main-looper Handler, where a null ad reports NOT_FOUND_NATIVE_AD and a found ad has
 * its position stamped on the creative before onNativeAdLoaded.
 */
package zuga.com.bainu.ad.sdk.adloader;

import app.ad.model.Advertisement;
import app.ad.model.NativeAd;
import app.net.request.TaskExecutor;
import ad.cache.NativeAdCache;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

import zuga.com.bainu.ad.sdk.AdLoader;
import zuga.com.bainu.ad.sdk.ErrorConstants;
import zuga.com.bainu.ad.sdk.listener.AdListener;
import zuga.com.bainu.ad.sdk.listener.NativeAdListener;

/**
 * 原生广告加载器，继承{@link zuga.com.bainu.ad.sdk.AdLoader}基类，读取已缓存或从服务器获取指定广告位的原生广告。
 * <p>
 * 调用{@link #load()}加载广告，结果通过{@link NativeAdListener}回调，失败通过{@link AdListener}回调
 */
public class NativeAdLoader extends AdLoader {
    /**
     * The builder of the last load for each ad position; NativeAdView reads the listeners from it.
     */
    public static final Map<String, Builder> builders = new HashMap<>();

    /**
     * Only a reference is kept, so load reads position and listeners when it runs; changes made to
     * the builder after build are seen.
     */
    public final Builder builder;

    public NativeAdLoader(Builder builder) {
        this.builder = builder;
    }

    @Override
    public void load() {
        // The builder holds the activity behind a reference whose get can return null, hence the
        // null check alongside destroyed and finishing.
        Activity activity = builder.getActivity().get();
        if (activity == null || activity.isDestroyed() || activity.isFinishing()) {
            // 页面已销毁或正在结束
            AdListener listener = builder.getAdListener();
            if (listener != null) {
                listener.onAdFailedToLoad(ErrorConstants.ACTIVITY_INVALIDATE);
            }
            return;
        }
        final String adPosition = builder.adPosition;
        // Stored before the background work starts, so a later load for the same position replaces
        // the entry even while an earlier load is still running; a null position is accepted as a
        // HashMap key.
        builders.put(adPosition, builder);
        // Bound to the main looper on every load, so both listener callbacks below run on the main
        // thread whichever thread called load.
        final Handler handler = new Handler(Looper.getMainLooper());
        TaskExecutor.executor.submit(new Runnable() {
            @Override
            public void run() {
                // 优先使用未过期的缓存广告，否则向服务器获取
                Advertisement<NativeAd> cached = NativeAdCache.instance.getCachedAd(adPosition, true);
                // fetchAd is reached only on a cache miss. Both calls run on the executor thread,
                // off the main thread.
                final Advertisement<NativeAd> advertisement =
                        cached != null ? cached : NativeAdCache.instance.fetchAd(adPosition);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (advertisement == null) {
                            // 该广告位没有可用的广告
                            AdListener listener = builder.getAdListener();
                            if (listener != null) {
                                listener.onAdFailedToLoad(ErrorConstants.NOT_FOUND_NATIVE_AD);
                            }
                            return;
                        }
                        // Set on the main thread just before delivery, so the listener's creative
                        // carries the position it was loaded for.
                        advertisement.creative.adPosition = adPosition;
                        // Listeners are read at delivery time; if none is set, the ad is dropped
                        // without any callback.
                        NativeAdListener listener = builder.getNativeAdListener();
                        if (listener != null) {
                            listener.onNativeAdLoaded(advertisement.creative);
                        }
                    }
                });
            }
        });
    }

    public static class Builder extends zuga.com.bainu.ad.sdk.AdLoader.Builder {
        public String adPosition;

        public NativeAdListener nativeAdListener;

        public Builder(Activity activity) {
            super(activity);
        }

        /**
         * 设置广告位ID
         *
         * @param adPosition 广告位ID
         */
        public Builder setAdPosition(String adPosition) {
            // Not checked: a null or empty position passes unchanged to the cache and the builders
            // map.
            this.adPosition = adPosition;
            return this;
        }

        /**
         * 设置原生广告监听器
         *
         * @param nativeAdListener 原生广告监听器
         */
        public Builder withNativeAdListener(NativeAdListener nativeAdListener) {
            this.nativeAdListener = nativeAdListener;
            return this;
        }

        public NativeAdListener getNativeAdListener() {
            return this.nativeAdListener;
        }

        @Override
        public AdLoader build() {
            return new NativeAdLoader(this);
        }

    }

}
