package zuga.com.bainu.ad.sdk.bean;

/**
 * 抽象统一原生广告的超类
 */
public interface UnifiedNativeAd {
    /**
     * Values returned by getMediaType(): 1 for an image material, 2 for a video material.
     */
    int MEDIA_TYPE_IMAGE = 1;
    int MEDIA_TYPE_VIDEO = 2;

    /**
     * 获取广告位ID
     *
     * @return 广告位ID
     */
    String getAdPosition();

    /**
     * 获取广告图标
     *
     * @return 广告图标
     */
    String getIcon();

    /**
     * 获取行动召唤文案
     *
     * @return 行动召唤文案
     */
    String getCallToAction();

    /**
     * 获取广告主名称
     *
     * @return 广告主名称
     */
    String getAdvertiser();

    /**
     * 获取正文内容
     *
     * @return 正文内容
     */
    String getBody();

    /**
     * 获取多媒体素材类型
     *
     * @return 多媒体素材类型
     */
    int getMediaType();

    /**
     * 获取多媒体素材
     *
     * @return 多媒体素材
     */
    String getMedia();

    /**
     * 获取多媒体素材文件的大小
     *
     * @return 多媒体素材文件的大小
     */
    long getLength();

    /**
     * 获取视频素材时长
     *
     * @return 视频时长
     */
    long getDuration();

    /**
     * 获取视频素材封面
     *
     * @return 视频封面
     */
    String getCover();

    /**
     * 获取多媒体素材宽度
     *
     * @return 多媒体素材宽度
     */
    int getWidth();

    /**
     * 获取多媒体素材高度
     *
     * @return 多媒体素材高度
     */
    int getHeight();

    /**
     * 手动销毁广告资源
     */
    void destroy();

}
