// Stand-in for the Baidu location SDK's LocationClient (a device service): start() reports one fix,
// asynchronously on the main Looper, to the registered listeners. The fix is the PlaceTable row
// chosen by the system property "baidu.location" (or the first row); its city is filled only when
// the option asks for the address. stop() before the report cancels it.
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {
    private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
    private LocationClientOption option = new LocationClientOption();
    private boolean started;

    public LocationClient(Context context) {
    }

    public void registerLocationListener(BDLocationListener listener) {
        listeners.add(listener);
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option;
    }

    public void start() {
        started = true;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (!started) {
                    return;
                }
                PlaceTable.Place place = PlaceTable.current();
                BDLocation location = new BDLocation();
                location.setLatitude(place.latitude);
                location.setLongitude(place.longitude);
                if (option.isNeedAddress) {
                    location.setCity(place.city);
                }
                for (BDLocationListener listener : new ArrayList<BDLocationListener>(listeners)) {
                    listener.onReceiveLocation(location);
                }
            }
        });
    }

    public void stop() {
        started = false;
    }
}
