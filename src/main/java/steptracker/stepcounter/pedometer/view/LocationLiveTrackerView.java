/*
 * Shows a live walking route on a Google map, either as map polylines and markers or as a
 * TrackView overlay drawn in screen coordinates. Each location broadcast runs updateRoute, which
 * copies new LocationFilter points into an open polyline segment. While the overlay is visible,
 * updateRoute also turns those points into screen-space deltas for the overlay. Much of the map
 * work is queued as handler messages and run in onMessage, so marker refreshes, camera following,
 * overlay rebuilds and log flushes run on the handler's schedule rather than inline. The camera is
 * fitted to the route once both the map and the view size are known, and it then follows the
 * latest fix until a user gesture moves the map. Diagnostic text is batched and written through
 * CrashLogger.
 */
package steptracker.stepcounter.pedometer.view;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.UiSettings;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.location.Location;
import android.os.Message;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.kaixin.zouzou.R;

import app.model.GeoPoint;
import app.model.GeoRect;

import app.util.CrashLogger;
import app.util.LocationFilter;

import spotlight.TrackView;

import app.ui2.ActionReceiver;
import app.ui2.SafeHandler;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import log.Logger;

import java.util.ArrayList;
import java.util.List;

public class LocationLiveTrackerView extends MapView implements SafeHandler.MessageListener,
        OnMapReadyCallback, GoogleMap.OnCameraMoveListener, GoogleMap.OnCameraMoveStartedListener,
        GoogleMap.OnCameraIdleListener, ActionReceiver.ActionListener, GoogleMap.OnCameraMoveCanceledListener {

    /**
     * Message ids dispatched in onMessage; some senders call removeMessages or hasMessages first
     * so at most one copy of a message is pending.
     */
    private static final int MSG_REFRESH_MARKER = 1;
    private static final int MSG_FOLLOW_LOCATION = 2;
    private static final int MSG_DRAW_PATH = 4;
    private static final int MSG_DELAY_SET_TRACK_VIEW = 5;
    private static final int MSG_POST_TRACK_LBS_LOG = 6;


    /**
     * Local broadcast action registered in the constructor; each matching broadcast runs
     * updateRoute.
     */
    private static final String ACTION_LOCATION_UPDATE = "com.kaixin.zouzou.ACTION_LOCAL_BROADCAST_LOCATION_UPDATE";
    TrackView trackView;
    /**
     * When true, updateRoute still records new points but queues no marker refresh or camera
     * follow, and passes false as the last argument of TrackView.addPoint.
     */
    boolean skipDraw;
    Marker startMarker;
    Marker runningMarker;
    Marker trackMarker;
    /**
     * Route bounds read from LocationFilter in onMapReady; getZoomLevel fits the camera to their
     * latitude and longitude spans.
     */
    GeoRect mapInfo;
    /**
     * Map polyline for the open segment, built from polylineOptions; it is archived into polylines
     * once it holds more than maxSegmentPoints points.
     */
    private Polyline currentPolyline;
    /**
     * Multiplied by density when the polyline style is set, so the stroke keeps the same physical
     * width on every screen.
     */
    private float lineWidth = 6;//dp
    float minZoomDelta = 6.5f;
    float zoomStep = 4;

    GoogleMap map = null;
    int viewWidth = 0;
    int viewHeight = 0;
    /**
     * GoogleMap map type constant: 1 is MAP_TYPE_NORMAL and 4 is MAP_TYPE_HYBRID, chosen by
     * setFollowMode.
     */
    int trackingMode = 1;
    int routeColor= Color.parseColor("#33DF93");

    double latitudeOffset = 0;
    double longitudeOffset = 0;
    /**
     * Set only by updateCamera after the first zoom fit. Until then refreshMarkers does nothing
     * and followLocation keeps retrying.
     */
    boolean mapReady = false;
    /**
     * Cleared when a user gesture moves the camera, and set again by resetCamera.
     */
    public boolean autoFollow = true;

    LatLng cameraTarget = null;
    float cameraZoom = -1;
    float cameraBearing = -1;
    float cameraTilt = -1;
    boolean zoomChanged = false;

    /**
     * Segment size limit checked in refreshMarkers; capping points per polyline keeps each
     * setPoints call small.
     */
    final int maxSegmentPoints = 100;
    /**
     * Archived full segments; the open segment's points live in polylineOptions.
     */
    private List<Polyline> polylines = new ArrayList<>();
    private PolylineOptions polylineOptions = new PolylineOptions();
    /**
     * Number of LocationFilter points already copied into polylineOptions. updateRoute starts from
     * this index, so points are never added twice.
     */
    public int drawnCount = 0;
    /**
     * lastPoint and lastLatLng pair a screen position with the geo point it was projected from;
     * onCameraMove compares them to pan the overlay.
     */
    private Point lastPoint;
    private LatLng lastLatLng;
    /**
     * Last geo point fed to the overlay; updateRoute projects it again to get the delta to the
     * next new point.
     */
    private LatLng previousLatLng;

    ActionReceiver<LocationLiveTrackerView> receiver = null;
    /**
     * Recorded only for the "map not update" log line.
     */
    int lastListSize = -1;
    protected StringBuilder logBuilder = new StringBuilder();
    private float density;

    public LocationLiveTrackerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LocationLiveTrackerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Pixels per dp, used for line width and in the zoom fit.
        density = context.getResources().getDisplayMetrics().density;

        // The receiver forwards matching broadcasts to onLocalBroadcast; it is unregistered in
        // onDetachedFromWindow.
        receiver = new ActionReceiver<>(this);
        IntentFilter filter = new IntentFilter(ACTION_LOCATION_UPDATE);
        LocalBroadcastManager.getInstance(context).registerReceiver(receiver, filter);
        // onMapReady runs later with the map instance; map stays null until then, which several
        // methods check.
        getMapAsync(this);

        // MapView is a ViewGroup, which skips onDraw by default; onDraw must run because it
        // supplies the view size and triggers the first camera fit.
        setWillNotDraw(false);
    }

    /**
     * Moves the marker only when the coordinates differ, but always applies the rotation so the
     * heading follows the latest bearing.
     */
    private void updateMarker(Marker marker, double latitude, double longitude, float rotation) {
        if (marker != null) {
            LatLng position = marker.getPosition();
            if (position == null || position.latitude != latitude || position.longitude != longitude) {
                marker.setPosition(new LatLng(latitude, longitude));
            }
            marker.setRotation(rotation);
        }
    }


    /**
     * Picks the largest zoom at which the route fits. At zoom z the world spans 256·2^z dp, so 2^z
     * must not exceed 0.8·view·degrees/(span·256·density). Example: width 1080 px, density 3,
     * longitude span 0.01 gives 311040/7.68 = 40500, so about zoom 15.3. A single-point route has
     * zero span, giving Infinity, which the 17 cap turns into 17.
     */
    private float getZoomLevel() {
        float zoomLevel;
        if (viewHeight != 0 && viewWidth != 0 && mapInfo != null) {
            // fit the route's span in Mercator into 80% of the view
            double lng = viewWidth * 0.8 * 360d / (mapInfo.getLongitudeSpan() * 256d * density);
            double lat = viewHeight * 0.8 * 180d / (mapInfo.getLatitudeSpan() * 256d * density);
            // The smaller of the two axis ratios is used so that both the width and the height of
            // the route fit.
            zoomLevel = (float) (Math.log(Math.min(lng, lat)) / Math.log(2)); // minify zoom

            float maxZoom = 17.0f;
            if (zoomLevel > maxZoom) {
                zoomLevel = maxZoom;
            }
        } else {
            // Falls back to 16 until the view has a size and the route has bounds, for example
            // when onMapReady runs before the first draw.
            zoomLevel = 16.0f;
        }
        zoomChanged = false;
        return zoomLevel;
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The canvas size is the first reliable view size; updateCamera needs it and fits the
        // camera only once.
        viewWidth = canvas.getWidth();
        viewHeight = canvas.getHeight();
        updateCamera();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Each layout pass replaces any pending rebuild with one new rebuild, so the overlay is
        // re-projected once after the size changes.
        handler.removeMessages(MSG_DELAY_SET_TRACK_VIEW);
        handler.sendEmptyMessage(MSG_DELAY_SET_TRACK_VIEW);
    }


    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        // A pending refresh is dropped while the view is hidden. On becoming visible after the
        // first fit, markers are redrawn and following resumes.
        handler.removeMessages(MSG_REFRESH_MARKER);
        if (visibility == VISIBLE && mapReady) {
            handler.sendEmptyMessage(MSG_REFRESH_MARKER);
            resetCamera();
        }
    }

    /**
     * Makes sure a newline separates the new line from earlier text; on an empty builder this also
     * adds a leading newline, so "a" becomes "\na".
     */
    public static void appendLine(StringBuilder builder, String line) {
        if (builder.length() == 0 || builder.charAt(builder.length() - 1) != '\n')
            builder.append('\n');
        builder.append(line);
    }

    /**
     * Most time text may sit in messageBuffer before it is written.
     */
    private static final long LOG_FLUSH_MAX_DELAY = 5000;
    long lastFlushTime = 0;


    /**
     * Writes the buffer when this is the final flush, the text exceeds 4096 chars, or more than
     * 5000 ms have passed since the last write. Otherwise the text stays buffered and a delayed
     * flush is scheduled. Because lastFlushTime starts at 0 and elapsedRealtime counts from boot,
     * the first call normally writes at once.
     */
    private synchronized void flushLog(boolean finalFlush, StringBuilder messageBuffer) {
        long time = SystemClock.elapsedRealtime();
        int size = messageBuffer.length();
        if (!finalFlush && size <= 4096 && lastFlushTime + LOG_FLUSH_MAX_DELAY >= time) {
            if (size > 0) {
                if (messageBuffer.charAt(size - 1) != '\n') messageBuffer.append('\n');
                // The delayed message carries no text, so onMessage only calls flushLog again; by
                // then the 5000 ms window has usually passed and the buffer is written.
                if (!handler.hasMessages(MSG_POST_TRACK_LBS_LOG)) {
                    handler.sendEmptyMessageDelayed(MSG_POST_TRACK_LBS_LOG, 5000);
                }
            }
        } else {
            lastFlushTime = time;
            if (size > 0 && getContext() != null)
                CrashLogger.getInstance().appendCrash(getContext(), messageBuffer.toString());
            // Cleared even when there is no Context, so the text is dropped rather than growing
            // without limit.
            messageBuffer.setLength(0);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Pending messages are dropped first, so no delayed flush or redraw runs after detach. The
        // final flush then writes whatever log text is still buffered, and the location receiver
        // registered in the constructor is removed.
        handler.removeCallbacksAndMessages(null);
        flushLog(true, messageBuffer);
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(receiver);
    }

    /**
     * Initial capacity matches the 4096-char flush threshold.
     */
    StringBuilder messageBuffer = new StringBuilder(4096);
    /**
     * Messages sent through this handler are handled in onMessage.
     */
    SafeHandler<LocationLiveTrackerView> handler = new SafeHandler<>(this);

    @Override
    public void onMessage(Message msg) {
        switch (msg.what) {
            case MSG_REFRESH_MARKER:
                refreshMarkers();
                break;
            case MSG_FOLLOW_LOCATION:
                followLocation(false);
                break;
            // postLog puts a timestamped line in obj; the delayed flush message from flushLog has
            // none and only retries the flush.
            case MSG_POST_TRACK_LBS_LOG: {
                if (msg.obj instanceof String) {
                    appendLine(messageBuffer, String.valueOf(msg.obj));
                }
                flushLog(false, messageBuffer);
                break;
            }
            // Rebuilds overlay points only while the overlay is shown; getLinePoint hides the map
            // markers and projects the route.
            case MSG_DELAY_SET_TRACK_VIEW: {
                if (trackView != null && trackView.getVisibility() == View.VISIBLE) {
                    getLinePoint();
                }
                break;
            }
            // obj is the screen-point list that getLinePoint builds on its worker thread.
            case MSG_DRAW_PATH:
                if (trackView == null) {
                    return;
                }
                if (!(msg.obj instanceof List)) return;
                List<Point> result = (List<Point>) msg.obj;
                LocationFilter locationFilter = LocationFilter.getInstance();
                if (result.size() > 0) {
                    trackView.setPath(result,
                            locationFilter.getBearing());
                } else {
                    // With no route points, the overlay starts at the latest fix instead. The
                    // three anchors are set to it so later updateRoute deltas and camera pans are
                    // measured from this point.
                    Location location = locationFilter.getLatestLocation();
                    if (location != null) {
                        if (map == null || getVisibility() != View.VISIBLE) return;
                        Projection projection = map.getProjection();
                        LatLng latLng = new LatLng(location.getLatitude(), location.getLongitude());
                        Point point = projection.toScreenLocation(latLng);
                        trackView.setStartPoint(point,
                                locationFilter.getBearing());
                        lastPoint = point;
                        lastLatLng = latLng;
                        previousLatLng = latLng;
                    }
                }
                break;
        }
    }


    /**
     * Gathers the archived and open segment points on the calling thread, then projects them on a
     * new thread. It always ends by posting MSG_DRAW_PATH, with an empty list when the map is not
     * ready yet.
     */
    public void getLinePoint() {
        final List<Point> points = new ArrayList<>();
        if (map == null) {
            handler.obtainMessage(MSG_DRAW_PATH, points).sendToTarget();
            return;
        }
        // The projection is taken before the thread starts, so every point is projected with the
        // camera as it is now.
        final Projection projection = map.getProjection();
        final List<LatLng> latLngs = new ArrayList<>();
        for (Polyline polyline : polylines) {
            if (polyline == null) {
                continue;
            }
            latLngs.addAll(polyline.getPoints());
        }

        latLngs.addAll(polylineOptions.getPoints());
        // The anchors are cleared first, so they are null until the worker thread sets them.
        lastPoint = null;
        lastLatLng = null;
        previousLatLng = null;
        // The overlay replaces the map drawing, so markers and polylines are hidden while it
        // shows.
        hideMarkers();
        Thread thread = new Thread() {
            @Override
            public void run() {
                super.run();
                for (int i = 0; i < latLngs.size(); i++) {
                    LatLng latLng = latLngs.get(i);
                    if (latLng == null) {
                        continue;
                    }
                    Point result = projection.toScreenLocation(latLng);
                    // After the loop the anchors hold the last non-null point, which becomes the
                    // origin for the next updateRoute delta and for onCameraMove offsets.
                    lastPoint = result;
                    lastLatLng = latLng;
                    previousLatLng = latLng;
                    points.add(result);
                }
                handler.obtainMessage(MSG_DRAW_PATH, points).sendToTarget();
            }

        };
        thread.start();
    }


    private void hideMarkers() {
        // Does nothing unless both this view and the overlay are visible.
        if (getVisibility() != VISIBLE) {
            return;
        }
        if (trackView == null || trackView.getVisibility() != VISIBLE) {
            return;
        }
        if (trackMarker != null) {
            trackMarker.setVisible(false);
        }
        if (runningMarker != null) {
            runningMarker.setVisible(false);
        }
        if (startMarker != null) {
            // The start marker is removed and set to null, so refreshMarkers builds it again from
            // the first route point.
            startMarker.remove();
            startMarker = null;
        }
        if (polylines != null) {
            for (Polyline polyline : polylines) {
                if (polyline != null) {
                    polyline.setVisible(false);
                }
            }
        }
        if (currentPolyline != null) {
            currentPolyline.setVisible(false);
        }
    }

    /**
     * 刷新地图上的marker，包括起点，当前点
     */
    public void refreshMarkers() {
        System.currentTimeMillis();
        // Returns early until the first camera fit is done, while the view is hidden, or while the
        // overlay draws the route instead.
        if (!mapReady) {
            return;
        }
        if (getVisibility() != VISIBLE) {
            return;
        }
        if (trackView != null && trackView.getVisibility() == VISIBLE) {
            return;
        }

        if (trackMarker != null) {
            trackMarker.remove();
            trackMarker = null;
        }
        LocationFilter locationFilter = LocationFilter.getInstance();
        if (polylines != null) {
            for (Polyline polyline : polylines) {
                if (polyline != null && !polyline.isVisible()) {
                    polyline.setVisible(true);
                }
            }
        }

        if (currentPolyline != null && !currentPolyline.isVisible()) {
            currentPolyline.setVisible(true);
        }
        if (currentPolyline == null) {
            // Width, joint type 1 (JointType.BEVEL) and colour are set on the options object, so
            // every segment drawn from it shares the style.
            polylineOptions.width(density * lineWidth).jointType(1).color(routeColor);
            currentPolyline = map.addPolyline(polylineOptions);//生成第一条直线
        } else {
            currentPolyline.setPoints(polylineOptions.getPoints());
        }
        // Example: at 101 points the segment is archived and the open segment restarts with its
        // last two points, so the next polyline joins it without a gap. currentPolyline becomes
        // null so the next refresh adds a new polyline.
        if (currentPolyline.getPoints().size() > maxSegmentPoints) {
            polylines.add(currentPolyline);//将当前线段存入polylines中
            polylineOptions.getPoints().clear();//将之前的线段清除
            polylineOptions.add(currentPolyline.getPoints().get(currentPolyline.getPoints().size() - 2));//将之前线段的最后两点作为下一阶段的起始点
            polylineOptions.add(currentPolyline.getPoints().get(currentPolyline.getPoints().size() - 1));
            currentPolyline = null;
        }

        // The start marker comes from the first archived segment when there is one, otherwise from
        // the open segment.
        if (startMarker == null) {
            List<LatLng>list;
            if (polylines.size() > 0){
                list = polylines.get(0).getPoints();
            } else {
                list = polylineOptions.getPoints();
            }
            MarkerOptions mapOptions = LocationFilter.createMarkerAt(getContext(), list,
                    0,
                    R.drawable.ic_wp_route_start_workout);
            if (mapOptions != null) {
                startMarker = map.addMarker(mapOptions);
            }
        } else if (!startMarker.isVisible()) {
            startMarker.setVisible(true);
        }

        if (runningMarker == null) {
            Context context = getContext();
            MarkerOptions mapOptions = LocationFilter.createMarkerAt(context,
                    polylineOptions.getPoints(), -1,
                    R.drawable.ic_wp_route_running);
            // When the route yields no marker options, the marker is placed at the latest fix with
            // that fix's bearing.
            if (mapOptions == null) {
                Location location = locationFilter.getLatestLocation();
                if (location != null) {
                    mapOptions = LocationFilter.createIconMarkerOptions(context,
                            R.drawable.ic_wp_route_running);
                    mapOptions.position(new LatLng(location.getLatitude(),
                            location.getLongitude()));
                    mapOptions.rotation(location.getBearing());
                }
            }
            if (mapOptions != null) {
                // A higher z-index than the start marker's default keeps the running marker on top
                // where they overlap.
                mapOptions.zIndex(100);
                runningMarker = map.addMarker(mapOptions);
            }
        } else {
            if (!runningMarker.isVisible()) {
                runningMarker.setVisible(true);
            }
            // The existing marker moves to the route point that elementAt returns, or to the
            // latest fix when that is null, and turns to the current bearing.
            LatLng latLng = LocationFilter.elementAt(polylineOptions.getPoints(), -1);
            if (latLng == null) {
                Location location = locationFilter.getLatestLocation();
                if (location == null) // 暂时还无GPS，不显示当前标记
                    return;
                updateMarker(runningMarker, location.getLatitude(), location.getLongitude(), locationFilter.getBearing());
            } else {
                updateMarker(runningMarker, latLng.latitude, latLng.longitude, locationFilter.getBearing());
            }
        }
    }


    @Override
    public void onMapReady(GoogleMap map) {
        // The map is stored before the camera is moved, because getZoomLevel and later calls read
        // it.
        this.map = map;
        LocationFilter locationFilter = LocationFilter.getInstance();
        mapInfo = locationFilter.getPathBuilder();
        // At this point the view may still have no size, so getZoomLevel returns 16; updateCamera
        // fits the zoom again once onDraw supplies the size.
        if (mapInfo != null) {
            this.map.moveCamera(buildCameraUpdate(mapInfo.getCenterLatitude(), mapInfo.getCenterLongitude()));
        } else {
            // With no route bounds, following is turned on; because mapReady is still false,
            // followLocation queues a retry every second until the first fit is done.
            resetCamera();
        }
        this.map.setOnCameraMoveListener(this);
        this.map.setOnCameraMoveStartedListener(this);
        this.map.setOnCameraMoveCanceledListener(this);
        this.map.setOnCameraIdleListener(this);
        UiSettings uiSettings = this.map.getUiSettings();
        uiSettings.setIndoorLevelPickerEnabled(false);
        uiSettings.setMyLocationButtonEnabled(false);
        uiSettings.setZoomControlsEnabled(false);
        uiSettings.setMapToolbarEnabled(false);
        uiSettings.setCompassEnabled(false);
        this.map.setMapType(trackingMode);
        updateCamera();
    }

    @Override
    public void onCameraIdle() {
    }


    @Override
    public void onCameraMoveStarted(int reason) {
        // reason 1: camera moved by a user gesture
        if (reason == 1) {
            // Following stays off after a user pan until resetCamera turns it on again.
            autoFollow = false;
        }
    }

    @Override
    public void onCameraMoveCanceled() {

    }

    @Override
    public void onLocalBroadcast(Context context, String action, Intent intent) {
        if (ACTION_LOCATION_UPDATE.equals(action)) {
            // Only the registered action is handled; any other action is ignored.
            updateRoute();
        }
    }


    public void updateRoute() {

        List<GeoPoint> points = LocationFilter.getInstance().getPoints();
        Logger.log("LocationUpdate", "updateView " + points + ", pos " + drawnCount);
        // Nothing is drawn when the list is missing or has no points past drawnCount, including
        // when it has shrunk. Example: drawnCount 10 and size 10 logs "map not update o:10 n:10".
        if (points == null || drawnCount >= points.size()) {
            if (getContext() != null) {
                logBuilder.setLength(0);
                logBuilder.append("map not update o:").append(drawnCount);
                lastListSize = points != null ? points.size() : -1;
                logBuilder.append(" n:").append(lastListSize);
                postLog(logBuilder.toString());
            }
            return;
        }

        int size = points.size();
        Projection projection = null;
        // Screen projection is done only while the overlay is shown and the map exists; otherwise
        // points only go into polylineOptions.
        boolean shouldCalculate = map != null && trackView != null && trackView.getVisibility() == View.VISIBLE;
        if (shouldCalculate) projection = map.getProjection();

        Point current = null;
        // Example: drawnCount 10 and size 13 append points 10, 11 and 12, then drawnCount becomes
        // 13.
        for (int i = drawnCount; i < size; i++) {
            GeoPoint geoPoint = points.get(i);
            LatLng latLng = new LatLng(geoPoint.latitude, geoPoint.longitude);
            polylineOptions.add(latLng);
            if (shouldCalculate) {
                Point point = projection.toScreenLocation(latLng);
                float rotation = LocationFilter.getInstance().getBearing();
                Point previous = current;
                if (current == null) {
                    // With no previous point, this point starts the overlay with a zero delta.
                    // Otherwise the first delta is measured from the last point of the previous
                    // batch, projected with the current camera.
                    if (previousLatLng == null) {
                        previous = point;
                        current = point;
                        lastPoint = point;
                        lastLatLng = latLng;
                        previousLatLng = latLng;
                        trackView.setStartPoint(point, rotation);
                    } else {
                        previous = projection.toScreenLocation(previousLatLng);
                    }
                }
                previousLatLng = latLng;
                // The overlay receives relative moves in pixels, each taken from the previous
                // point's screen position.
                trackView.addPoint(point.x - previous.x, point.y - previous.y,
                        rotation, !skipDraw);
                current = point;
            }
        }
        drawnCount = size;
        if (!skipDraw) {
            if (!shouldCalculate) {
                // When the overlay is not in use, the map polyline and markers must be refreshed
                // to show the new points.
                handler.sendEmptyMessage(MSG_REFRESH_MARKER);
            }
            handler.sendEmptyMessage(MSG_FOLLOW_LOCATION);
        }
    }

    @Override
    public void onCameraMove() {
        // The overlay pan only applies while it shows a path anchored by lastPoint and lastLatLng.
        if (trackView == null || trackView.getVisibility() != View.VISIBLE) {
            return;
        }
        if (lastLatLng == null || lastPoint == null) {
            return;
        }
        if (map == null) return;
        Projection projection = map.getProjection();
        Point point = projection.toScreenLocation(lastLatLng);
        // Shifts the overlay by how far the anchor's screen position has moved. Example: an anchor
        // recorded at (500,800) that now projects to (520,780) gives an offset of (20,-20).
        trackView.setOffset(point.x - lastPoint.x, point.y - lastPoint.y);
    }

    private void updateCamera() {
        // Runs only once; after the first fit, mapReady makes every later call return at once.
        if (mapReady) {
            return;
        }
        if (map == null || viewWidth == 0 || viewHeight == 0) {
            // Without a map or a size, another draw is requested so onDraw calls this method
            // again.
            postInvalidate();
        } else {
            float zoomLevel = getZoomLevel();
            map.moveCamera(CameraUpdateFactory.zoomTo(zoomLevel));
            CameraPosition cameraPosition = map.getCameraPosition();
            cameraZoom = cameraPosition.zoom;
            cameraBearing = cameraPosition.bearing;
            cameraTilt = cameraPosition.tilt;
            // The camera after the fit is recorded in the camera fields.
            cameraTarget = cameraPosition.target;
            handler.sendEmptyMessage(MSG_REFRESH_MARKER);
            mapReady = true;
        }
    }


    public void setShouldSkipDraw(boolean skipDraw) {
        this.skipDraw = skipDraw;
    }

    /**
     * Adds the overlay as a full-size child with a translucent black background (alpha 0x66), and
     * loads any points recorded so far into the open segment. drawnCount is set to their count so
     * updateRoute does not add them again.
     */
    public void initTrackView(Context context) {
        trackView = new TrackView(context);
        trackView.setBackgroundColor(0x66000000);
        addView(trackView, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        List<GeoPoint> list = LocationFilter.getInstance().getPoints();
        if (list != null && list.size() > 0) {
            for (GeoPoint geoPoint : list) {
                polylineOptions.add(new LatLng(geoPoint.latitude,
                        geoPoint.longitude));
            }
            drawnCount = list.size();
            handler.sendEmptyMessage(MSG_REFRESH_MARKER);
            handler.sendEmptyMessage(MSG_FOLLOW_LOCATION);
        }

    }

    public void showTrackView() {
        // Does nothing if there is no overlay or it is already visible; otherwise the overlay is
        // reset and its points are rebuilt from the route.
        if (trackView == null) return;
        if (trackView.getVisibility() == View.VISIBLE) return;
        trackView.setVisibility(VISIBLE);
        trackView.reset();
        handler.sendEmptyMessage(MSG_DELAY_SET_TRACK_VIEW);
    }

    public void hideTrackView() {
        // A pending rebuild is cancelled so it cannot redraw a hidden overlay. refreshMarkers then
        // shows the map polylines and markers again.
        if (trackView != null && trackView.getVisibility() != INVISIBLE) {
            trackView.setVisibility(INVISIBLE);
            handler.removeMessages(MSG_DELAY_SET_TRACK_VIEW);
            trackView.reset();
        }
        refreshMarkers();
    }

    public void setFollowMode(boolean followMode) {
        // Also applied at once when the map already exists; otherwise onMapReady applies it.
        trackingMode = followMode ? 4 : 1;
        if (map != null) {
            map.setMapType(trackingMode);
        }
    }

    /**
     * 恢复自动跟随，并将地图移动到当前位置
     */
    public void resetCamera() {
        autoFollow = true;
        followLocation(true);
    }


    private CameraUpdate buildCameraUpdate(double latitude, double longitude) {
        // The zoom is the route-fitting level from getZoomLevel, or 16 before the view has a size.
        float zoom = getZoomLevel();

        return CameraUpdateFactory.newLatLngZoom(new LatLng(latitude, longitude), zoom);
    }

    public void followLocation(boolean forceCamera){
        Location mLastLocation = LocationFilter.getInstance().getLatestLocation();
        // Does nothing after a user gesture until resetCamera turns following on again.
        if (!autoFollow) {
            return;
        }
        if (mLastLocation != null && mapReady) {
            LatLng center = new LatLng(mLastLocation.getLatitude(), mLastLocation.getLongitude());
            float zoomLevel = map.getCameraPosition().zoom;
            // The current zoom is kept if it is 16 or closer; for example 14 becomes 16 and 18
            // stays 18.
            if (zoomLevel < 16) {
                zoomLevel = 16;
            }
            map.moveCamera(CameraUpdateFactory.newLatLngZoom(center, zoomLevel));
        } else if ((!mapReady || forceCamera) && !handler.hasMessages(MSG_FOLLOW_LOCATION)) {
            handler.sendEmptyMessageDelayed(MSG_FOLLOW_LOCATION, 1000);
        }
    }


    public void refreshView() {
        // While the overlay has a path it only needs a redraw; otherwise the map markers are
        // refreshed. Following is queued in both cases.
        if (map != null && previousLatLng != null &&
                trackView != null && trackView.getVisibility() == View.VISIBLE) {
            trackView.invalidate();
        } else {
            handler.sendEmptyMessage(MSG_REFRESH_MARKER);
        }
        handler.sendEmptyMessage(MSG_FOLLOW_LOCATION);
    }

    public void postLog(String message) {
        if (message == null || message.length() == 0) return;
        String time = CrashLogger.getInstance().getDateTimeString();
        message = time + "->" + message;
        // The line is added to messageBuffer in onMessage, then flushLog decides whether to write
        // it now or later.
        Message.obtain(handler, MSG_POST_TRACK_LBS_LOG, message).sendToTarget();

    }
}
