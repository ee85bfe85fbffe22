/*
 * Stand-in for the ShareSDK SinaWeibo platform: only its name, which picks the platform in
 * ShareSDK.getPlatform.
 */
package cn.sharesdk.sina.weibo;

public class SinaWeibo {
    public static final String NAME = "SinaWeibo";
}
