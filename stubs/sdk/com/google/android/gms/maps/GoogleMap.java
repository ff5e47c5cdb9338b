// Stand-in for Google Play services maps: keeps the overlays and the camera, and answers the listeners.
package com.google.android.gms.maps;

import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap {
    public static final int MAP_TYPE_NORMAL = 1;
    public static final int MAP_TYPE_SATELLITE = 2;

    public interface CancelableCallback { void onFinish(); void onCancel(); }
    public interface InfoWindowAdapter { View getInfoWindow(Marker marker); View getInfoContents(Marker marker); }
    public interface OnCameraChangeListener { void onCameraChange(CameraPosition position); }
    public interface OnCameraIdleListener { void onCameraIdle(); }
    public interface OnCameraMoveListener { void onCameraMove(); }
    public interface OnInfoWindowClickListener { void onInfoWindowClick(Marker marker); }
    public interface OnMapClickListener { void onMapClick(LatLng latLng); }
    public interface OnMarkerClickListener { boolean onMarkerClick(Marker marker); }

    /** The markers and circles on the map, in the order they were added. */
    public final List<Object> overlays = new ArrayList<>();

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final ViewGroup mapView;
    private final UiSettings uiSettings = new UiSettings();
    private CameraPosition camera = new CameraPosition(new LatLng(0, 0), 2, 0, 0);
    private int mapType = MAP_TYPE_NORMAL;
    private View infoWindow;
    private InfoWindowAdapter infoWindowAdapter;
    private OnCameraChangeListener cameraChangeListener;
    private OnCameraIdleListener cameraIdleListener;
    private OnCameraMoveListener cameraMoveListener;
    private OnInfoWindowClickListener infoWindowClickListener;

    GoogleMap(ViewGroup mapView) {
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

    /** Takes an overlay off the map; a removed marker also loses its info window. */
    public void remove(Object overlay) {
        overlays.remove(overlay);
        if (overlay instanceof Marker) showInfoWindow((Marker) overlay, false);
    }

    /** Shows (asks the adapter for) or hides the info window of a marker inside the map view. */
    public boolean showInfoWindow(final Marker marker, boolean show) {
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
        if (infoWindowClickListener != null) view.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                infoWindowClickListener.onInfoWindowClick(marker);
            }
        });
        // The adapter's view is added as a live child of the map view in this stub, whereas Play
        // services draws an info window as a static image.
        mapView.addView(view);
        infoWindow = view;
        return true;
    }

    public void animateCamera(CameraUpdate update) {
        animateCamera(update, 0, null);
    }

    /**
     * The camera jumps to the target at once and durationMs is ignored, so each callback fires
     * once on the main thread; Play services animates over the duration and calls the move
     * listener repeatedly.
     */
    public void animateCamera(CameraUpdate update, int durationMs, final CancelableCallback callback) {
        camera = update.apply(camera);
        final CameraPosition position = camera;
        handler.post(new Runnable() {
            public void run() {
                if (cameraMoveListener != null) cameraMoveListener.onCameraMove();
                if (cameraChangeListener != null) cameraChangeListener.onCameraChange(position);
                if (callback != null) callback.onFinish();
                if (cameraIdleListener != null) cameraIdleListener.onCameraIdle();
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

    public void setOnCameraIdleListener(OnCameraIdleListener listener) {
        cameraIdleListener = listener;
    }

    public void setOnCameraMoveListener(OnCameraMoveListener listener) {
        cameraMoveListener = listener;
    }

    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
        infoWindowClickListener = listener;
    }

    /**
     * The listener is ignored in this stub, so map taps never reach it, unlike Play services.
     */
    public void setOnMapClickListener(OnMapClickListener listener) {
    }

    /**
     * The listener is ignored here, so markers never report taps, unlike Play services.
     */
    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
    }
}
