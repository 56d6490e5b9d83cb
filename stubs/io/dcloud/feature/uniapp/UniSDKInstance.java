// Stand-in for the uni-app native-plugin SDK (io.dcloud.feature.uniapp): the page instance a module belongs to;
// getContext() is the page's Activity.
package io.dcloud.feature.uniapp;

import android.content.Context;

public class UniSDKInstance {
    private Context context;

    public UniSDKInstance(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }
}
