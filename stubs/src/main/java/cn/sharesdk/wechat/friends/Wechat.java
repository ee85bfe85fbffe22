/*
 * Stand-in for the ShareSDK Wechat platform: only its name, which picks the platform in
 * ShareSDK.getPlatform.
 */
package cn.sharesdk.wechat.friends;

public class Wechat {
    public static final String NAME = "Wechat";
}
