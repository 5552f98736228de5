/*
 * Frame layout wrapping a native ad's media, holding references to an image view and a video view
 * through chained setters. The setters only store references and never add the views as children,
 * so callers place them in the layout themselves.
 */
package zuga.com.bainu.ad.sdk.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * 原生广告视图素材的包裹容器（即：图片素材或视频的容器）
 * <p>
 * 在该包裹容器中实例化并放置素材的具体视图，例如：图片视图（{@link android.widget.ImageView}）或视频视图
 * 再将包裹容器对象传递给{@code NativeAdView}的{@code mediaView}属性
 */
public class AdMediaView extends FrameLayout {
    /**
     * Both stay null until their setters are called; nothing in this class reads them.
     */
    public View imageView, videoView;

    public AdMediaView(@NonNull Context context) {
        super(context);
    }

    public AdMediaView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public AdMediaView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public View getImageView() {
        return imageView;
    }

    public AdMediaView setImageView(View imageView) {
        this.imageView = imageView;
        return this;
    }

    public View getVideoView() {
        return videoView;
    }

    public AdMediaView setVideoView(View videoView) {
        this.videoView = videoView;
        return this;
    }

}
