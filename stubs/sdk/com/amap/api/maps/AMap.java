// Stand-in for the AMap (Gaode) map SDK: keeps the overlays and the camera, and answers the listeners.
package com.amap.api.maps;

import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.Circle;
import com.amap.api.maps.model.CircleOptions;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

public class AMap {
    public static final int MAP_TYPE_NORMAL = 1;
    public static final int MAP_TYPE_SATELLITE = 2;

    public interface CancelableCallback { void onFinish(); void onCancel(); }
    public interface InfoWindowAdapter { View getInfoWindow(Marker marker); View getInfoContents(Marker marker); }
    public interface OnCameraChangeListener { void onCameraChange(CameraPosition position); void onCameraChangeFinish(CameraPosition position); }
    public interface OnMapClickListener { void onMapClick(LatLng latLng); }
    public interface OnMapLoadedListener { void onMapLoaded(); }
    public interface OnMarkerClickListener { boolean onMarkerClick(Marker marker); }

    /** The markers, circles and polylines on the map, in the order they were added. */
    public final List<Object> overlays = new ArrayList<>();

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final ViewGroup mapView;
    private final UiSettings uiSettings = new UiSettings();
    private CameraPosition camera = new CameraPosition(new LatLng(39.90923, 116.397428), 10, 0, 0);
    private int mapType = MAP_TYPE_NORMAL;
    private boolean loaded;
    private View infoWindow;
    private InfoWindowAdapter infoWindowAdapter;
    private OnCameraChangeListener cameraChangeListener;
    private OnMapLoadedListener mapLoadedListener;

    AMap(ViewGroup mapView) {
        this.mapView = mapView;
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(this, options);
        overlays.add(marker);
        return marker;
    }

    public Circle addCircle(CircleOptions options) {
        Circle circle = new Circle(this, options);
        overlays.add(circle);
        return circle;
    }

    /**
     * The options are dropped in this stub, so the returned Polyline has no points and draws
     * nothing, unlike AMap.
     */
    public Polyline addPolyline(PolylineOptions options) {
        Polyline polyline = new Polyline();
        overlays.add(polyline);
        return polyline;
    }

    /** Takes an overlay off the map; a removed marker also loses its info window. */
    public void remove(Object overlay) {
        overlays.remove(overlay);
        if (overlay instanceof Marker) showInfoWindow((Marker) overlay, false);
    }

    /** Shows (asks the adapter for) or hides the info window of a marker inside the map view. */
    public boolean showInfoWindow(Marker marker, boolean show) {
        if (infoWindow != null && infoWindow.getTag() == marker) {
            mapView.removeView(infoWindow);
            infoWindow = null;
        }
        if (!show || infoWindowAdapter == null) return false;
        View view = infoWindowAdapter.getInfoWindow(marker);
        if (view == null) view = infoWindowAdapter.getInfoContents(marker);
        if (view == null) return false;
        if (infoWindow != null) mapView.removeView(infoWindow);
        if (view.getParent() instanceof ViewGroup) ((ViewGroup) view.getParent()).removeView(view);
        view.setTag(marker);
        mapView.addView(view);
        infoWindow = view;
        return true;
    }

    /**
     * Nothing animates in this stub: the camera jumps at once and onFinish runs on the next
     * main-loop turn whatever durationMs is, and onCancel is never called.
     */
    public void animateCamera(CameraUpdate update, long durationMs, final CancelableCallback callback) {
        moveCamera(update);
        if (callback != null) {
            handler.post(new Runnable() {
                public void run() {
                    callback.onFinish();
                }
            });
        }
    }

    public void moveCamera(CameraUpdate update) {
        camera = update.apply(camera);
        final CameraPosition position = camera;
        handler.post(new Runnable() {
            public void run() {
                if (cameraChangeListener != null) {
                    cameraChangeListener.onCameraChange(position);
                    cameraChangeListener.onCameraChangeFinish(position);
                }
            }
        });
    }

    public void clear() {
        overlays.clear();
        if (infoWindow != null) mapView.removeView(infoWindow);
        infoWindow = null;
    }

    public CameraPosition getCameraPosition() {
        return camera;
    }

    public int getMapType() {
        return mapType;
    }

    public void setMapType(int mapType) {
        this.mapType = mapType;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        infoWindowAdapter = adapter;
    }

    public void setOnCameraChangeListener(OnCameraChangeListener listener) {
        cameraChangeListener = listener;
    }

    /**
     * In this stub the map-click and marker-click listeners are dropped, so taps are never
     * reported, unlike AMap.
     */
    public void setOnMapClickListener(OnMapClickListener listener) {
    }

    /** The map counts as loaded right after the first listener is set; that listener hears it once. */
    public void setOnMapLoadedListener(OnMapLoadedListener listener) {
        mapLoadedListener = listener;
        if (loaded) return;
        loaded = true;
        handler.post(new Runnable() {
            public void run() {
                if (mapLoadedListener != null) mapLoadedListener.onMapLoaded();
            }
        });
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
    }

    /**
     * Map labels cannot be toggled in this stub; the call does nothing.
     */
    public void showMapText(boolean show) {
    }
}
