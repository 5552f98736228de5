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
     * property "title"
     */
    public String title;

    /**
     * property "timestamp"
     */
    public long   timestamp;

}
