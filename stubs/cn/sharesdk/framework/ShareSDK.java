// Stand-in for ShareSDK 2.x's ShareSDK (a sharing service): the stand-in needs no set-up; sharing
// goes through the system share sheet (see OnekeyShare).
package cn.sharesdk.framework;

import android.content.Context;

public class ShareSDK {
    /**
     * Empty in this stub, unlike ShareSDK, whose initSDK initializes the SDK.
     */
    public static void initSDK(Context context) {
    }
}
