// Stand-in for the AMap (Gaode) search SDK: reverse geocoding answers with the query's coordinates as text, code 1000.
package com.amap.api.services.geocoder;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.AMapException;

public class GeocodeSearch {
    public static final String AMAP = "autonavi";

    public interface OnGeocodeSearchListener {
        void onRegeocodeSearched(RegeocodeResult result, int rCode);
        void onGeocodeSearched(GeocodeResult result, int rCode);
    }

    private OnGeocodeSearchListener listener;

    public GeocodeSearch(Context context) {
    }

    public void setOnGeocodeSearchListener(OnGeocodeSearchListener listener) {
        this.listener = listener;
    }

    /**
     * No lookup happens in this stub: both calls give the query point's coordinates as the
     * address, where AMap returns a street address from its service.
     */
    public RegeocodeAddress getFromLocation(RegeocodeQuery query) throws AMapException {
        return new RegeocodeAddress(query.point.toString());
    }

    public void getFromLocationAsyn(final RegeocodeQuery query) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                if (listener != null) {
                    listener.onRegeocodeSearched(new RegeocodeResult(new RegeocodeAddress(query.point.toString())), 1000);
                }
            }
        });
    }
}
