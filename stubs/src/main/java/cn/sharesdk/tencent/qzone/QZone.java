/*
 * Stand-in for the ShareSDK QZone platform: only its name, which picks the platform in
 * ShareSDK.getPlatform.
 */
package cn.sharesdk.tencent.qzone;

public class QZone {
    public static final String NAME = "QZone";
}
