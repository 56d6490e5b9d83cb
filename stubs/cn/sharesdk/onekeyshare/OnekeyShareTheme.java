// Stand-in for ShareSDK OnekeyShare's OnekeyShareTheme: the look of the share panel (the stand-in
// always uses the system chooser).
package cn.sharesdk.onekeyshare;

public enum OnekeyShareTheme {
    CLASSIC
}
