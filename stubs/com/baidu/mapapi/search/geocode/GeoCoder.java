// Stand-in for the Baidu search SDK's GeoCoder (a server): reverseGeoCode answers, asynchronously on
// the main Looper, with the address of the PlaceTable row nearest to the asked point.
package com.baidu.mapapi.search.geocode;

import android.os.Handler;
import android.os.Looper;

import com.baidu.location.PlaceTable;
import com.baidu.mapapi.search.core.SearchResult;

public class GeoCoder {
    private OnGetGeoCoderResultListener listener;

    private GeoCoder() {
    }

    public static GeoCoder newInstance() {
        return new GeoCoder();
    }

    public void setOnGetGeoCodeResultListener(OnGetGeoCoderResultListener listener) {
        this.listener = listener;
    }

    public boolean reverseGeoCode(ReverseGeoCodeOption option) {
        // Any point, however far from every table row, gets a successful answer here, with the
        // country always "中国".
        final PlaceTable.Place place = PlaceTable.nearest(option.location.latitude,
                option.location.longitude);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                ReverseGeoCodeResult result = new ReverseGeoCodeResult();
                result.error = SearchResult.ERRORNO.NO_ERROR;
                result.address = place.address;
                result.addressComponents = new ReverseGeoCodeResult.AddressComponents();
                result.addressComponents.countryName = "中国";
                result.addressComponents.province = place.province;
                result.addressComponents.city = place.city;
                result.addressComponents.district = place.district;
                result.addressComponents.street = place.street;
                if (listener != null) {
                    listener.onGetReverseGeoCodeResult(result);
                }
            }
        });
        return true;
    }

    public void destroy() {
        listener = null;
    }
}
