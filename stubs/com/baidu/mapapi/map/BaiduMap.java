/*
 * Stand-in for the Baidu map SDK's BaiduMap (a renderer): the map's status and "my location" mark, drawn by its
 * MapView. animateMapStatus moves the map; like a finished animation it then tells the status listener
 * (start, change, finish) on the main Looper. A move to the status the map already has changes nothing and
 * tells nothing.
 */
package com.baidu.mapapi.map;

import android.os.Handler;
import android.os.Looper;

public class BaiduMap {
    public static final int REASON_GESTURE = 1;

    public interface OnMapStatusChangeListener {
        void onMapStatusChangeStart(MapStatus status);

        void onMapStatusChangeStart(MapStatus status, int reason);

        void onMapStatusChange(MapStatus status);

        void onMapStatusChangeFinish(MapStatus status);
    }

    private final MapView view;
    private MapStatus status = new MapStatus.Builder().build();
    private MyLocationData locationData;
    private boolean myLocationEnabled;
    private OnMapStatusChangeListener listener;

    BaiduMap(MapView view) {
        this.view = view;
    }

    MapStatus status() {
        return status;
    }

    MyLocationData locationData() {
        return myLocationEnabled ? locationData : null;
    }

    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
        view.invalidate();
    }

    /**
     * Ignored in this stub: no compass is ever drawn.
     */
    public void setCompassEnable(boolean enabled) {
    }

    public void setOnMapStatusChangeListener(OnMapStatusChangeListener listener) {
        this.listener = listener;
    }

    public void setMyLocationData(MyLocationData data) {
        locationData = data;
        view.invalidate();
    }

    public void animateMapStatus(MapStatusUpdate update) {
        final MapStatus to = update.status;
        if (to.zoom == status.zoom && to.target.latitude == status.target.latitude
                && to.target.longitude == status.target.longitude) {
            return;
        }
        status = to;
        view.invalidate();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onMapStatusChangeStart(to);
                    // This always reports REASON_GESTURE, even though the move came from code. The
                    // Baidu SDK gives API or developer animation reasons for such moves.
                    listener.onMapStatusChangeStart(to, REASON_GESTURE);
                    listener.onMapStatusChange(to);
                    listener.onMapStatusChangeFinish(to);
                }
            }
        });
    }
}
