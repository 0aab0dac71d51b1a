/*
 * Shows a map with the recorded route, start and end markers and a darkening tile layer, and keeps
 * the camera on the latest location. The constructor registers for location-update broadcasts and
 * asks for the map; onMapReady fits the camera to the path bounds from LocationFilter.
 * updateCamera runs once, after both the map and a non-zero view size from onDraw exist.
 * Broadcasts and visibility changes post handler messages: 1 redraws overlays and 2 recenters. A
 * user gesture turns following off until enableFollow or setInWorkout turns it back on.
 */
package steptracker.stepcounter.pedometer.view;


import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.location.Location;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.gms.maps.model.Tile;
import com.google.android.gms.maps.model.TileOverlay;
import com.google.android.gms.maps.model.TileOverlayOptions;
import com.google.android.gms.maps.model.TileProvider;
import app.model.GeoPoint;
import app.model.GeoRect;
import app.ui2.ActionReceiver;
import app.ui2.SafeHandler;
import app.util.LocationFilter;


import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.kaixin.zouzou.R;

import java.io.ByteArrayOutputStream;

public class LocationTrackerView extends MapView
        implements SafeHandler.MessageListener, OnMapReadyCallback, GoogleMap.OnCameraIdleListener, GoogleMap.OnCameraMoveListener, GoogleMap.OnCameraMoveStartedListener, ActionReceiver.ActionListener {
    /**
     * Shared by all instances; guards the one-time creation of blankTile so concurrent tile
     * requests build it only once.
     */
    private static final byte[] tileLock = new byte[0];
    private static Tile blankTile = null;
    /**
     * Set when a gesture starts a camera move; cleared when the camera goes idle or the view is
     * hidden.
     */
    protected boolean userMoving;
    Polyline routePolyline;
    TileOverlay ringCircle;
    Marker startMarker;
    Marker endMarker;
    /**
     * Widths are in dp; refreshOverlays multiplies the route width by density, so 6 dp at density
     * 3 gives an 18 px line.
     */
    float routeWidthDp = 6f;
    float ringWidthDp = 6.5f;
    float markerRadiusDp = 4f;
    GoogleMap map = null;
    int viewWidth = 0;
    int viewHeight = 0;
    int mapType = 1;
    int routeColor = Color.parseColor("#33DF93");
    int runningColor = Color.parseColor("#88FFB0");  //"green"
    int startColor = Color.parseColor("#0BD14E");
    int pauseColor = Color.parseColor("#FFAAB6");
    int stopColor = Color.parseColor("#FF0025");  // "red"
    int zoomPadding = 0;
    /**
     * Set once by updateCamera; refreshOverlays and centerOnLocation do nothing useful until it is
     * true.
     */
    boolean cameraReady = false;
    boolean inWorkout = false;
    /**
     * Bounding box of the recorded path, read in onMapReady; null means no path, and getZoomLevel
     * then falls back to zoom 17.
     */
    GeoRect lastPosition;
    /**
     * The "home" camera saved when updateCamera first fits the view; onCameraMove compares against
     * it and animateToLastPosition returns to it.
     */
    LatLng lastTarget = null;
    float lastZoom = -1;
    float lastBearing = -1;
    float lastTilt = -1;
    ActionReceiver<LocationTrackerView> receiver = null;
    protected float transparency = 1;
    /**
     * Message 1 redraws overlays and message 2 recenters on the latest location.
     */
    SafeHandler<LocationTrackerView> handler = new SafeHandler<>(this);
    float density;
    /**
     * Cleared by a user gesture; centerOnLocation does nothing while it is false.
     */
    private boolean autoFollow = true;
    private View centerButton;

    public LocationTrackerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Registers the broadcast receiver, which onDetachedFromWindow unregisters.
     * setWillNotDraw(false) lets onDraw run, and onDraw is what supplies the view size that
     * updateCamera waits for.
     */
    public LocationTrackerView(Context context, AttributeSet attrs,
                               int defStyle) {
        super(context, attrs, defStyle);
        density = context.getResources().getDisplayMetrics().density;

        receiver = new ActionReceiver<>(this);
        IntentFilter filter = new IntentFilter("com.kaixin.zouzou.ACTION_LOCAL_BROADCAST_LOCATION_UPDATE");
        LocalBroadcastManager.getInstance(context).registerReceiver(receiver, filter);
        getMapAsync(this);
        this.setWillNotDraw(false);
    }

    /**
     * Picks a zoom at which the path bounds fill 80% of the view on the tighter axis. The ratio of
     * screen dp to map dp at zoom 0 (256 dp per 360° of longitude, or 180° of latitude here) is
     * taken as a base-2 log.
     */
    private float getZoomLevel() {
        if(viewHeight == 0
                || viewWidth == 0
                || lastPosition == null) {
            return 17;
        }

        // Example: width 1080 px, density 3, longitude span 0.01 gives 1080·0.8·360 / (0.01·256·3)
        // = 40500, and log2 of that is about 15.3.
        double xzoom = (viewWidth * 0.8 * 360) / (lastPosition.longitudeSpan() * 256.0 * density);
        double yzoom = (viewHeight * 0.8 * 180) / (lastPosition.latitudeSpan() * 256.0 * density);
        // The smaller of the two ratios is used, so both spans fit inside the view.
        float zoom = (float) (Math.log(Math.min(xzoom, yzoom)) / Math.log(2));
        return zoom;
    }

    private CameraUpdate buildCameraUpdate(double latitude, double longitude) {
        float zoom = getZoomLevel();
        return CameraUpdateFactory.newLatLngZoom(new LatLng(latitude, longitude),zoom);
    }

    /**
     * Fits the zoom to the path, records the result as the home camera, asks for an overlay redraw
     * and marks the camera ready; later calls return at once.
     */
    private void updateCamera() {
        if(cameraReady) {
            // camera adjusted
            return;
        }
        // postInvalidate forces another onDraw, which stores the size and calls back here, so the
        // setup retries until the map exists.
        if(map == null || viewWidth == 0 || viewHeight == 0) {
            // not ready
            this.postInvalidate();
            return;
        }
        float zoom = getZoomLevel();
        CameraUpdate u = CameraUpdateFactory.zoomTo(zoom);
        map.moveCamera(u);
        CameraPosition cp = map.getCameraPosition();
        lastZoom = cp.zoom;
        lastBearing = cp.bearing;
        lastTilt = cp.tilt;
        lastTarget = cp.target;
        // Overlays can be drawn only once cameraReady is true, so the first redraw is queued here.
        handler.sendEmptyMessage(1);
        cameraReady = true;
    }

    /**
     * Returns the same 16×16 opaque black PNG for every tile coordinate; the overlay's
     * transparency decides how much it darkens the map.
     */
    static class BlankTileProvider implements TileProvider {
        @Override
        public Tile getTile(int x, int y, int zoom) {
            if(blankTile == null) {
                // build an all black image
                synchronized (tileLock) {
                    if(blankTile == null) {
                        final int w = 16, h = 16;
                        final Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
                        final Canvas c = new Canvas(b);
                        c.drawColor(Color.BLACK);
                        final ByteArrayOutputStream bao = new ByteArrayOutputStream();
                        b.compress(Bitmap.CompressFormat.PNG, 100, bao);

                        blankTile = new Tile(w, h, bao.toByteArray());
                    }
                }
            }
            return blankTile;
        }
    }

    /**
     * Moves the marker only when its coordinates differ. A bearing of exactly 0 leaves the current
     * rotation unchanged, so a fix without a bearing keeps the last heading.
     */
    private void updateMarker(Marker marker, double latitude, double longitude, float bearing) {
        if(marker != null) {
            LatLng location = marker.getPosition();
            if(location == null
                    || location.latitude != latitude
                    || location.longitude != longitude) {
                marker.setPosition(new LatLng(latitude, longitude));
            }
            if(bearing != 0) {
                marker.setRotation(bearing);
            }
        }
    }

    @Override
    public void onLocalBroadcast(Context context, String action, Intent intent) {
        // Each location update queues an overlay redraw followed by a recenter that does not
        // retry.
        if ("com.kaixin.zouzou.ACTION_LOCAL_BROADCAST_LOCATION_UPDATE".equals(action)) {
            handler.sendEmptyMessage(1);
            handler.sendEmptyMessage(2);
        }
    }

    @Override
    public void onCameraMoveStarted(int reason) {
        // Only user gestures stop following; moves caused by the app or the API leave autoFollow
        // as it is.
        if (reason == GoogleMap.OnCameraMoveStartedListener.REASON_GESTURE) {
            userMoving = true;
            autoFollow = false;
        }
    }

    @Override
    public void onCameraIdle() {
        userMoving = false;
    }

    /**
     * With a recorded path, the camera is centered on the path's bounding box. Otherwise it
     * follows the latest location. Either way, updateCamera then fits the zoom, or it waits for
     * onDraw if the size is still unknown.
     */
    @Override
    public void onMapReady(GoogleMap map) {
        this.map = map;
        LocationFilter lf = LocationFilter.getInstance();
        lastPosition = lf.getPathBuilder();
        if(lastPosition != null) {
            this.map.moveCamera(buildCameraUpdate(lastPosition.centerLatitude(), lastPosition.centerLongitude()));
        } else {
            this.enableFollow();
        }

        this.map.setOnCameraIdleListener(this);
        this.map.setOnCameraMoveListener(this);
        this.map.setOnCameraMoveStartedListener(this);

        UiSettings uiSettings = this.map.getUiSettings();
        uiSettings.setZoomControlsEnabled(false);
        uiSettings.setMapToolbarEnabled(false);
        this.map.setMapType(mapType);

        updateCamera();
    }

    @Override
    public void onCameraMove() {
        if(map == null || centerButton == null) {
            return;
        }
        CameraPosition c = map.getCameraPosition();
        // Exact equality with the home camera hides the center button; any change in zoom, target,
        // bearing or tilt shows it.
        if(c.zoom == lastZoom
                && c.target.equals(lastTarget)
                && c.bearing == lastBearing
                && c.tilt == lastTilt) {
            centerButton.setVisibility(View.INVISIBLE);
        } else {
            centerButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onMessage(Message msg) {
        switch (msg.what) {
            case 1:
                refreshOverlays();
                break;
            case 2:
                centerOnLocation(false);
                break;
        }
    }

    /**
     * Returns the camera to the position recorded by updateCamera, with an animation.
     */
    public void animateToLastPosition() {
        if(map != null) {
            CameraPosition cp = new CameraPosition.Builder()
                    .target(lastTarget)
                    .bearing(lastBearing)
                    .tilt(lastTilt)
                    .zoom(lastZoom)
                    .build();
            CameraUpdate u = CameraUpdateFactory.newCameraPosition(cp);
            map.animateCamera(u);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Drops queued redraws and recenters, including the pending one-second retry of
        // centerOnLocation.
        handler.removeCallbacksAndMessages(null);

        // The receiver is set to null after unregistering, so a second detach does not unregister
        // it twice.
        if(receiver != null) {
            LocalBroadcastManager.getInstance(this.getContext()).unregisterReceiver(receiver);
            receiver = null;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // adjust map layout
        super.onDraw(canvas);
        // These sizes are what updateCamera and getZoomLevel wait for; until they are non-zero,
        // getZoomLevel returns 17.
        viewWidth = canvas.getWidth();
        viewHeight = canvas.getHeight();
        updateCamera();
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        // Clears any queued redraw first, so a redraw queued while the view was hidden is not run
        // twice.
        handler.removeMessages(1);
        if(visibility == View.VISIBLE) {
            if(cameraReady) {
                handler.sendEmptyMessage(1);
                this.enableFollow();
            }
        } else {
            userMoving = false;
        }
    }

    /**
     * Creates the tile layer, route line and markers on first use and only updates them
     * afterwards. It needs cameraReady and a visible view.
     */
    protected void refreshOverlays() {
        if(!cameraReady) {
            return;
        }
        if(getVisibility() != VISIBLE) {
            // update while visible
            return;
        }
        final LocationFilter filter = LocationFilter.getInstance();
        // The dark layer sits at z 0.5, under the route at z 1.
        if(ringCircle == null) {
            TileOverlayOptions ringOptions = new TileOverlayOptions();
            ringOptions.fadeIn(false)
                    .transparency(transparency)
                    .tileProvider(new BlankTileProvider())
                    .zIndex(0.5f);
            ringCircle = map.addTileOverlay(ringOptions);
        } else {
            ringCircle.setTransparency(transparency);
        }
        PolylineOptions routeOptions = filter.getPolyline();
        // Width, z-index and color are set only when the line is created; later calls replace only
        // its points.
        if(routePolyline == null) {
            routeOptions.width(density * routeWidthDp)
                    .zIndex(1f)
                    .color(routeColor);
            routePolyline = map.addPolyline(routeOptions);
        } else {
            routePolyline.setPoints(routeOptions.getPoints());
        }
        // The start marker uses path point 0 and is added only outside a workout; once it exists
        // it is never moved.
        if(!inWorkout && startMarker == null) {
            MarkerOptions options = filter.createMarker(getContext(),
                    0,
                    R.drawable.ic_wp_route_start);
            if(options != null) {
                startMarker = map.addMarker(options);
            }
        }
        // The end marker uses point -1, with the running icon during a workout and the finish icon
        // otherwise.
        if(endMarker == null) {
            int resId;
            if(inWorkout) {
                resId = R.drawable.ic_wp_route_running;
            } else {
                resId = R.drawable.ic_wp_route_end;
            }
            MarkerOptions options = filter.createMarker(getContext(),
                    -1,
                    resId);

            // During a workout with no path point yet, the marker is placed at the latest raw
            // location and turned to its bearing.
            if(inWorkout && options == null) {
                Location l = filter.getLatestLocation();
                if(l != null) {
                    options = LocationFilter.createIconMarkerOptions(getContext(), resId);
                    LatLng current = new LatLng(l.getLatitude(),l.getLongitude());
                    options.position(current);
                    options.rotation(l.getBearing());
                }
            }
            if(options != null) {
                endMarker = map.addMarker(options);
            }
        } else {
            // Once the end marker exists, it follows the last path point, or the latest location
            // during a workout when there is no point.
            GeoPoint lastPoint = filter.getPoint(-1);
            if(lastPoint == null) {
                if(inWorkout) {
                    Location l = filter.getLatestLocation();
                    if (l != null) {
                        updateMarker(endMarker, l.getLatitude(), l.getLongitude(), l.getBearing());
                    }
                }
            } else {
                updateMarker(endMarker, lastPoint.latitude, lastPoint.longitude, lastPoint.bearing);
            }
        }
    }

    /**
     * Turns following back on and recenters. Passing true makes a retry get scheduled when the
     * camera or location is not ready yet.
     */
    public void enableFollow() {
        autoFollow = true;
        centerOnLocation(true);
    }

    public void setCenterBtn(View v) {
        this.centerButton = v;
    }

    /**
     * Starting or stopping a workout turns following back on; markers already on the map keep
     * their icons.
     */
    public void setInWorkout(boolean start) {
        inWorkout = start;
        autoFollow = true;
    }

    /**
     * Takes effect at the next refreshOverlays, which sets it on the tile layer.
     */
    public void setTransparency(float trans) {
        this.transparency = trans;
    }

    /**
     * Animates to the latest location while following. Example: the camera is at zoom 14, so it
     * moves to zoom 17; at zoom 18 it keeps 18. Without a location or a ready camera it schedules
     * message 2 one second later, unless one is already queued.
     */
    public void centerOnLocation(boolean anim) {
        LocationFilter filter = LocationFilter.getInstance();
        Location location = filter.getLatestLocation();
        if(!autoFollow) {
            return;
        }
        if (location != null && cameraReady) {
            LatLng position = new LatLng(location.getLatitude(), location.getLongitude());
            float zoom = map.getCameraPosition().zoom;
            if(zoom < 17) {
                zoom = 17f;
            }
            CameraUpdate update = CameraUpdateFactory.newLatLngZoom(position, zoom);
            map.animateCamera(update);
        } else if(!cameraReady || anim) {
            if(!handler.hasMessages(2)) {
                handler.sendEmptyMessageDelayed(2, 1000);
            }
        }
    }
}
