/*
 * Stand-in for the ShareSDK QQ platform: only its name, which picks the platform in
 * ShareSDK.getPlatform.
 */
package cn.sharesdk.tencent.qq;

public class QQ {
    public static final String NAME = "QQ";
}
