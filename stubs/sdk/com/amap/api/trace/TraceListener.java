// Stand-in for the AMap (Gaode) trace SDK: hears trace corrections (no trace client exists).
package com.amap.api.trace;

import com.amap.api.maps.model.LatLng;

import java.util.List;

public interface TraceListener {
    void onRequestFailed(int lineId, String errorInfo);
    void onTraceProcessing(int lineId, int index, List<LatLng> segments);
    void onFinished(int lineId, List<LatLng> points, int distance, int waitingTime);
}
