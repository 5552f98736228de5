package app.ad.model;

import zuga.com.bainu.ad.sdk.bean.User;

/**
 * AdInfo bean
 */
public class AdInfo {

    /**
     * property "user"
     */
    public User user;

    /**
     * the device id, sent as "tagId"
     */
    public String deviceId;

    /**
     * property "expireTime"
     */
    public long   expireTime;

}
