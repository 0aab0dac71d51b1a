// Stand-in for Google Maps' GoogleMap (not served here): the camera, lines, markers and tile
// overlays of a MapView, which draws them plainly; camera moves are applied at once and told to
// the camera listeners.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerAccess;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.gms.maps.model.TileOverlay;
import com.google.android.gms.maps.model.TileOverlayOptions;

import java.util.ArrayList;
import java.util.List;

public final class GoogleMap {
    public static final int MAP_TYPE_NONE = 0;
    public static final int MAP_TYPE_NORMAL = 1;

    public interface OnCameraIdleListener {
        void onCameraIdle();
    }

    public interface OnCameraMoveListener {
        void onCameraMove();
    }

    public interface OnCameraMoveStartedListener {
        int REASON_GESTURE = 1;
        int REASON_API_ANIMATION = 2;
        int REASON_DEVELOPER_ANIMATION = 3;

        void onCameraMoveStarted(int reason);
    }

    public interface OnCameraMoveCanceledListener {
        void onCameraMoveCanceled();
    }

    public interface OnMapLoadedCallback {
        void onMapLoaded();
    }

    private final MapView view;
    private final UiSettings uiSettings = new UiSettings();
    final List<Polyline> polylines = new ArrayList<>();
    final List<Marker> markers = new ArrayList<>();
    final List<TileOverlay> tileOverlays = new ArrayList<>();
    private CameraPosition camera = new CameraPosition(new LatLng(0, 0), 2, 0, 0);
    int mapType = MAP_TYPE_NORMAL;
    private OnCameraIdleListener idleListener;
    private OnCameraMoveListener moveListener;
    private OnCameraMoveStartedListener moveStartedListener;
    private OnCameraMoveCanceledListener moveCanceledListener;
    OnMapLoadedCallback mapLoadedCallback;

    GoogleMap(MapView view) {
        this.view = view;
    }

    public CameraPosition getCameraPosition() {
        return camera;
    }

    public Projection getProjection() {
        return new Projection(camera, view.getWidth(), view.getHeight(), density());
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    /**
     * Any type but MAP_TYPE_NONE draws the same plain background here; the real map shows
     * different imagery for normal, satellite, terrain and hybrid.
     */
    public void setMapType(int type) {
        mapType = type;
        view.invalidate();
    }

    public void moveCamera(CameraUpdate update) {
        if (moveStartedListener != null) {
            moveStartedListener.onCameraMoveStarted(OnCameraMoveStartedListener.REASON_DEVELOPER_ANIMATION);
        }
        camera = update.change.apply(camera, view.getWidth(), view.getHeight(), density());
        view.invalidate();
        if (moveListener != null) moveListener.onCameraMove();
        if (idleListener != null) idleListener.onCameraIdle();
    }

    /** No animation in this plain map: the camera moves at once. */
    public void animateCamera(CameraUpdate update) {
        moveCamera(update);
    }

    public Marker addMarker(MarkerOptions options) {
        final Marker[] added = new Marker[1];
        added[0] = new Marker(options, view::invalidate, () -> {
            markers.remove(added[0]);
            view.invalidate();
        });
        Marker marker = added[0];
        markers.add(marker);
        // Kept in z-index order, so the ones drawn last are on top.
        markers.sort((a, b) -> Float.compare(MarkerAccess.zIndex(a), MarkerAccess.zIndex(b)));
        view.invalidate();
        return marker;
    }

    public Polyline addPolyline(PolylineOptions options) {
        Polyline polyline = new Polyline(options, view::invalidate);
        polylines.add(polyline);
        view.invalidate();
        return polyline;
    }

    public TileOverlay addTileOverlay(TileOverlayOptions options) {
        TileOverlay overlay = new TileOverlay(options, view::invalidate);
        tileOverlays.add(overlay);
        view.invalidate();
        return overlay;
    }

    public void setOnCameraIdleListener(OnCameraIdleListener listener) {
        idleListener = listener;
    }

    public void setOnCameraMoveListener(OnCameraMoveListener listener) {
        moveListener = listener;
    }

    public void setOnCameraMoveStartedListener(OnCameraMoveStartedListener listener) {
        moveStartedListener = listener;
    }

    /**
     * The listener is stored but never called in this stub, since camera moves finish at once; the
     * real map calls it when a camera movement is interrupted.
     */
    public void setOnCameraMoveCanceledListener(OnCameraMoveCanceledListener listener) {
        moveCanceledListener = listener;
    }

    /**
     * Here the callback is only posted to the view's queue, with no tiles to wait for; the real
     * map calls it once rendering has finished.
     */
    public void setOnMapLoadedCallback(OnMapLoadedCallback callback) {
        mapLoadedCallback = callback;
        view.notifyLoadedWhenLaidOut();
    }

    private float density() {
        return view.getResources().getDisplayMetrics().density;
    }
}
