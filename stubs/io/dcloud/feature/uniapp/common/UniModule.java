// Stand-in for the uni-app native-plugin SDK (io.dcloud.feature.uniapp): base class of a native module; the host sets
// mUniSDKInstance, the page's instance, before it calls the module's methods.
package io.dcloud.feature.uniapp.common;

import io.dcloud.feature.uniapp.UniSDKInstance;

public class UniModule {
    public UniSDKInstance mUniSDKInstance;
}
