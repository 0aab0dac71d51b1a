/*
 * Record pairing a banner controller with the activity name and hash.
 */
package app.ad.splash;

import java.io.Serializable;

/**
 * 底部小卡广告条目
 */
public class BannerEntry implements Serializable {

    public adcontroller.BannerAdController controller;
    public String activityName;
    public int activityHash;

}
