package zuga.com.bainu.ad.sdk.listener;

/**
 * 广告事件监听器，用于处理常用的广告操作事件，如广告加载失败，广告点击、开屏广告关闭等事件。
 */
public interface AdListener {

    /**
     * 广告被点击时调用
     */
    void onAdClicked();

    /**
     * 广告展示时调用
     */
    void onAdShow();

    /**
     * 停止展示广告，被关闭时调用
     */
    void onAdClosed();

    /**
     * 广告加载失败时的监听事件
     *
     * @param errorCode 错误码
     */
    void onAdFailedToLoad(int errorCode);

}
