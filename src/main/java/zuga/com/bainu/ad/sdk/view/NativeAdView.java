/*
 * Frame layout that hosts a native ad's bound child views and turns visibility changes and clicks
 * into listener callbacks and reports. setNativeAd() needs mediaView set first, and it makes the
 * whole view, the media view and the header line clickable. Each time the window becomes visible
 * it calls onAdShow and reports exposure once per ad token. A click on the view or header opens
 * the ad URL when some app can handle it, calls onAdClicked and reports once per token. The loader
 * Builder comes from NativeAdLoader.builders by ad position, the ad from NativeAdCache.
 */
package zuga.com.bainu.ad.sdk.view;

import app.ad.model.Advertisement;
import app.net.request.TaskExecutor;
import ad.cache.NativeAdCache;
import app.ad.support.AdReporter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.List;
import java.util.Objects;

import zuga.com.bainu.ad.sdk.AdLoader;
import zuga.com.bainu.ad.sdk.adloader.NativeAdLoader;
import zuga.com.bainu.ad.sdk.bean.UnifiedNativeAd;

/**
 * 对{@code FrameLayout}的扩展，作为原生广告的父视图展示原生广告各素材的容器，如：广告图标，广告主名称、广告媒体素材等
 * <p>
 * 调用{@link #setIconView(View)}、{@link #setHeaderLineView(View)}等方法绑定原生广告的各素材的视图
 */
public class NativeAdView extends FrameLayout implements View.OnClickListener {
    /**
     * Each NativeAdView owns its own reporter for exposure and click reports.
     */
    public final AdReporter reporter = new AdReporter();
    /**
     * Only stored references; of these, only headerLineView gets a click handler from this class.
     */
    public View iconView, headerLineView, advertiserView, bodyView;
    public AdMediaView mediaView;
    /**
     * Null until setNativeAd(); every callback below returns early while it is null.
     */
    public UnifiedNativeAd nativeAd;

    public NativeAdView(@NonNull Context context) {
        // Both shorter constructors delegate down to the three-argument one with defStyleAttr 0.
        this(context, null);
    }

    public NativeAdView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NativeAdView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public View getIconView() {
        return iconView;
    }

    /**
     * 绑定原生广告对应的广告位图标视图
     * <p>若控件布局里面没有广告位图标视图，无需调用此方法。
     *
     * @param iconView 在xml中配置的广告位图标视图控件
     */
    public NativeAdView setIconView(View iconView) {
        this.iconView = iconView;
        return this;
    }

    @Override
    public void setOnClickListener(@Nullable OnClickListener l) {
        // Any listener other than this view itself, null included, is silently dropped, so onClick
        // stays the only handler for whole-view clicks.
        if (l != this) {
            return;
        }
        super.setOnClickListener(l);
    }

    public View getHeaderLineView() {
        return headerLineView;
    }

    /**
     * 绑定原生广告对应的广告头标题视图
     * <p>若控件布局里面没有广告头标题视图，无需调用此方法。
     *
     * @param headerLineView 在xml中配置的广告头标题视图控件
     */
    public NativeAdView setHeaderLineView(View headerLineView) {
        this.headerLineView = headerLineView;
        return this;
    }

    public View getAdvertiserView() {
        return advertiserView;
    }

    /**
     * 绑定原生广告对应的品牌名称视图
     * <p>若控件布局里面没有品牌名称视图，无需调用此方法。
     *
     * @param advertiserView 在xml中配置的品牌名称控件。
     */
    public NativeAdView setAdvertiserView(View advertiserView) {
        this.advertiserView = advertiserView;
        return this;
    }

    public View getBodyView() {
        return bodyView;
    }

    /**
     * 绑定原生广告对应的广告描述文案视图
     * <p>若控件布局里面没有广告描述文案视图，无需调用此方法
     *
     * @param bodyView 在xml中配置的广告描述文案控件
     */
    public NativeAdView setBodyView(View bodyView) {
        this.bodyView = bodyView;
        return this;
    }

    public AdMediaView getMediaView() {
        return mediaView;
    }

    /**
     * 绑定原生广告对应的媒体视图
     *
     * @param mediaView 在xml中配置的媒体视图控件
     */
    public NativeAdView setMediaView(AdMediaView mediaView) {
        this.mediaView = mediaView;
        return this;
    }

    /**
     * 设置原生广告对象，实现广告的注册
     *
     * @param nativeAd 原生广告对象
     */
    public void setNativeAd(UnifiedNativeAd nativeAd) {
        // A null ad throws NullPointerException here, before any click handler is attached.
        this.nativeAd = Objects.requireNonNull(nativeAd);
        setOnClickListener(this);
        // mediaView must already be set: if it is null this line throws, after nativeAd has
        // already been stored.
        mediaView.setOnClickListener(this);
        if (headerLineView != null) {
            headerLineView.setOnClickListener(this);
        }
    }

    @Override
    public void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        // Only becoming visible matters; turning invisible or gone does nothing.
        if (visibility != VISIBLE) {
            return;
        }
        if (nativeAd == null) {
            return;
        }
        // A missing builder or listener only skips the callback; the exposure report below still
        // runs.
        NativeAdLoader.Builder builder = NativeAdLoader.builders.get(nativeAd.getAdPosition());
        if (builder != null && builder.getAdListener() != null) {
            // onAdShow fires on every change to VISIBLE, while the exposure report below is sent
            // only once per token.
            builder.getAdListener().onAdShow();
        }

        final Advertisement advertisement = NativeAdCache.instance.getCachedAd(nativeAd.getAdPosition(), false);
        if (advertisement == null) {
            return;
        }
        // 每个广告只上报一次曝光
        if (NativeAdCache.instance.exposedKeys.contains(advertisement.token)) {
            return;
        }

        // The token is recorded before the report is submitted, so a second visibility change
        // skips it even if the report later fails; the set lives on the shared NativeAdCache
        // instance, so a token shown in two views is reported once.
        NativeAdCache.instance.exposedKeys.add(advertisement.token);
        TaskExecutor.executor.submit(new Runnable() {
            @Override
            public void run() {
                // The report runs on the shared executor, off the thread delivering the visibility
                // change.
                reporter.reportExposure(advertisement.token);
            }
        });
    }

    @Override
    public void onClick(View view) {
        // 点击广告本身或标题视图：打开广告链接并上报点击
        if (view == this || view == headerLineView) {
            if (nativeAd == null) {
                return;
            }
            NativeAdLoader.Builder builder = NativeAdLoader.builders.get(nativeAd.getAdPosition());
            if (builder == null) {
                return;
            }

            // The host activity comes from the builder, not this view's context; if it is gone the
            // click is ignored entirely: no URL, no callback, no report.
            Activity activity = builder.getActivity().get();
            if (activity == null || activity.isDestroyed() || activity.isFinishing()) {
                return;
            }

            // 打开广告点击链接，链接为空时不打开
            final Advertisement advertisement = NativeAdCache.instance.getCachedAd(nativeAd.getAdPosition(), false);
            if (advertisement == null) {
                return;
            }
            String url = advertisement.url;
            if (!TextUtils.isEmpty(url)) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                // Querying with flags 0 checks that some activity can handle the URL; when none
                // can, startActivity is skipped but the callback and report still happen.
                List<ResolveInfo> list = AdLoader.getApp().getPackageManager().queryIntentActivities(intent, 0);
                if (!list.isEmpty()) {
                    activity.startActivity(intent);
                }

            }

            // The listener hears every click, while the report below is sent only once per token.
            if (builder.getAdListener() != null) {
                builder.getAdListener().onAdClicked();
            }

            // 每个广告只上报一次点击
            if (NativeAdCache.instance.clickedKeys.contains(advertisement.token)) {
                return;
            }
            // Same once-per-token rule as exposures, using the shared clickedKeys set.
            NativeAdCache.instance.clickedKeys.add(advertisement.token);
            TaskExecutor.executor.submit(new Runnable() {
                @Override
                public void run() {
                    reporter.reportClick(advertisement.token);
                }
            });
            return;
        }
        // 媒体视图被点击
        if (view == mediaView) {
            // Media clicks open no URL and send no report; they are only forwarded to the
            // NativeAdListener.
            if (nativeAd == null) {
                return;
            }
            NativeAdLoader.Builder builder = NativeAdLoader.builders.get(nativeAd.getAdPosition());
            if (builder != null && builder.getNativeAdListener() != null) {
                builder.getNativeAdListener().onMediaViewClick(mediaView, nativeAd);
            }
        }
    }

}
