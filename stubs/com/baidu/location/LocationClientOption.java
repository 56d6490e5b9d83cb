// Stand-in for the Baidu location SDK's LocationClientOption: only whether fixes carry the address
// (the city).
package com.baidu.location;

public class LocationClientOption {
    boolean isNeedAddress;

    public void setIsNeedAddress(boolean isNeedAddress) {
        this.isNeedAddress = isNeedAddress;
    }
}
