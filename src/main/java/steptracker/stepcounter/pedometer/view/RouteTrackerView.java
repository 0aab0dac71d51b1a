/*
 * Shows a recorded route on a map that does not respond to touch. The camera is fitted to the
 * route's bounding box, the route points are projected to pixels on a background thread, and the
 * finished path and its endpoints are handed to an overlay view. setMapRouteInfo, map readiness,
 * attaching and size changes each post message 1, which runs rebuildPath on the main thread. The
 * worker posts message 2 when it finishes, which runs placeMarkers. pathThread, guarded by the
 * view's monitor, marks the one worker whose result is kept, and the route record caches the path
 * together with the size it was built for.
 */
package steptracker.stepcounter.pedometer.view;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.UiSettings;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Path;
import android.os.Bundle;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.kaixin.zouzou.R;

import app.model.ActivityRecord;
import app.model.GeoPoint;

import app.util.PointProjector;

import java.lang.ref.WeakReference;

import app.ui2.SafeHandler;

import spotlight.HighlightView;

import app.map.LocationLifecycle;

public class RouteTrackerView extends MapView implements SafeHandler.MessageListener, OnMapReadyCallback, GoogleMap.OnMapLoadedCallback, LocationLifecycle {
  // 先放到后台线程计算pathX, pathY，然后主线程画图
  static class PathBuilderThread extends Thread {
    final WeakReference<RouteTrackerView> viewRef;
    final WeakReference<ActivityRecord> dataRef;

    final PointProjector route;
    final int width;
    final int height;

    public PathBuilderThread(RouteTrackerView view, ActivityRecord data, PointProjector route, int width, int height) {
      viewRef = new WeakReference<RouteTrackerView>(view);
      dataRef = new WeakReference<ActivityRecord>(data);
      this.route = route;
      this.width = width;
      this.height = height;
    }

    /**
     * Walks the route once: the first point starts the path and each later point adds a segment.
     * pathX keeps the projected first point and pathY the last. Both are the same array for a
     * single point and both are null for an empty route.
     */
    public void run() {
      ActivityRecord mapRouteData = dataRef.get();
      if (mapRouteData == null || mapRouteData.route == null) {
        return;
      }
      int size = mapRouteData.route.size();
      Path path = new Path();
      float[] pathX = null;
      float[] pathY = null;
      if (size > 0) {
        pathX = route.project(mapRouteData.route.get(0));
        path.moveTo(pathX[0], pathX[1]);
        if (size == 1) {
          pathY = pathX;
        }
      }
      for (int i = 1; i < size; i++) {
        float[] pathData = route.project(mapRouteData.route.get(i));
        path.lineTo(pathData[0], pathData[1]);
        if (i == size - 1) {
          pathY = pathData;
        }
      }
      RouteTrackerView view = viewRef.get();
      if (view == null) {
        return;
      }
      // Locks the view so the identity check and the writes cannot interleave with rebuildPath
      // assigning a newer worker. A superseded worker drops its result.
      synchronized (view) {
      if (view.pathThread == Thread.currentThread()) { // avoid stale call
        mapRouteData.path = path;
        // sportType and routeMode hold the pixel size the path was built for, which rebuildPath
        // compares with the current size.
        mapRouteData.sportType = width;
        mapRouteData.routeMode = height;
        mapRouteData.pathX = pathX;
        mapRouteData.pathY = pathY;
        view.postMessageOnce(2);
        view.pathThread = null;
      }
      }
    }
  }

  WeakReference<ActivityRecord> mapRouteRef; // 地图上的轨迹
  boolean hidden; // 地图加载完成后置位，之后不再添加背景图

  CameraPosition lastCamera; // 上一次生成轨迹时对应的摄像机状态

  GoogleMap map;
  float density;

  float routeStrokeWidth = 2f;
  int mapShowSize; // 像素数
  int mapRealSize;

  int mapWidth; // 地图/轨迹控件的大小，相应地调整摄像机缩放级别
  int mapHeight;
  int mapType; // 同步当前的地图类型

  ImageView backgroundImage;
  HighlightView endpointMarkers;

  int routeColor;
  int backgroundColor;
  LatLngBounds routeBounds; // 轨迹所在的地图区域
  float lastZoom = -1f;
  volatile PathBuilderThread pathThread; // 根据轨迹生成路径的后台线程，用来丢弃过期的结果
  SafeHandler<RouteTrackerView> handler; // 在主线程处理重建路径与放置标记的消息

  public RouteTrackerView(Context context, AttributeSet attributeSet) {
    this(context, attributeSet, 0);
  }

  public RouteTrackerView(Context context, AttributeSet attributeSet, int defStyle) {
    super(context, attributeSet, defStyle);

    routeColor = Color.parseColor("#D6FD45");
    backgroundColor = Color.parseColor("#6601070F");

    mapType = 1;
    density = context.getResources().getDisplayMetrics().density;

    handler = new SafeHandler<RouteTrackerView>(this);

    backgroundImage = new ImageView(context);
    backgroundImage.setImageResource(R.drawable.route_default);

    endpointMarkers = new HighlightView(context);
    endpointMarkers.setIcons(context, R.drawable.ic_wp_route_start_small, R.drawable.ic_wp_route_end_small, 0);

    Resources res = context.getResources();
    mapRealSize = res.getDimensionPixelSize(R.dimen.map_real_size);
    mapShowSize = res.getDimensionPixelSize(R.dimen.map_show_size);

    getMapAsync(this);
  }

  private void placeMarkers() {
    ActivityRecord mapRouteData = mapRouteRef == null ? null : mapRouteRef.get();
    if (mapRouteData != null) {
      endpointMarkers.setShape(mapRouteData.path, mapRouteData.pathX, mapRouteData.pathY, null);
    }
  }

  /**
   * Skips posting when the same message is already queued, so a burst of triggers causes one
   * rebuild.
   */
  private void postMessageOnce(int message) {
    if (!handler.hasMessages(message)) {
      handler.sendEmptyMessage(message);
    }
  }

  // 计算轨迹所占的区域;计算缩放级别
  private void rebuildPath() {
    // mapWidth and mapHeight stay 0 until the first measure, and the record may already be
    // collected, so early calls wait for a later message.
    if (map == null || mapWidth == 0 || mapHeight == 0 || mapRouteRef == null || mapRouteRef.get() == null) {
      return;
    }
    ActivityRecord mapRouteData = mapRouteRef.get();
    int p = (int)(mapShowSize * 0.8f);
    // Fits the bounds into a square of 80% of the shown size with no padding. For example, a 200
    // px shown size gives 160 × 160.
    map.moveCamera(CameraUpdateFactory.newLatLngBounds(routeBounds, p, p, 0));
    CameraPosition camera = map.getCameraPosition();

    // Rebuilds when the camera object differs by identity from the last one, when the size changed
    // since the path was built, or when no path exists yet. Otherwise it reuses the cached path.
    if (camera != lastCamera || mapWidth != mapRouteData.sportType || mapHeight != mapRouteData.routeMode || mapRouteData.path == null) {
      lastCamera = camera;
      Projection projection = map.getProjection();

      LatLng p1 = routeBounds.southwest; // southWest
      LatLng p2 = routeBounds.northeast; // northEast
      LatLng p3 = new LatLng(p2.latitude, p1.longitude); // nw
      LatLng p4 = new LatLng(p1.latitude, p2.longitude); // se
      // Projects the four corners of the bounds so PointProjector can map route points to pixels
      // on the worker without touching the map there.
      android.graphics.Point sw2 = projection.toScreenLocation(p1);
      android.graphics.Point nw2 = projection.toScreenLocation(p3);
      android.graphics.Point ne2 = projection.toScreenLocation(p2);
      android.graphics.Point se2 = projection.toScreenLocation(p4);
      PointProjector route = new PointProjector(
          new GeoPoint(p1),
          new GeoPoint(p3),
          new GeoPoint(p2),
          new GeoPoint(p4),
          sw2,
          nw2,
          ne2,
          se2);
      // 地图区域改变了，需要重新计算每个点在屏幕上的像素坐标
      synchronized (this) {
        // Replacing pathThread makes any worker still running stale.
        pathThread = new PathBuilderThread(this, mapRouteData, route, mapWidth, mapHeight);
      }
      pathThread.start();
    }
    else {
      placeMarkers();
    }
  }

  @Override
  public void onMapReady(GoogleMap map) {
    this.map = map;
    this.map.setOnMapLoadedCallback(this);
    UiSettings uiSettings = this.map.getUiSettings();
    uiSettings.setIndoorLevelPickerEnabled(false);
    uiSettings.setAllGesturesEnabled(false);
    // mapType was stored before the map existed and is applied once the map is delivered.
    this.map.setMapType(mapType);
    // Retries the rebuild that returned early while map was null.
    postMessageOnce(1);
  }

  @Override
  public void onMessage(Message msg) {
    switch (msg.what) {
      case 1:
        rebuildPath();
        break;
      case 2:
        placeMarkers();
        break;
    }
  }

  /**
   * These wrappers forward the host's lifecycle calls to MapView, which needs them to render.
   */
  public void create(Bundle savedState) {
    onCreate(savedState);
  }

  public void start() {
    onStart();
  }

  public void resume() {
    onResume();
  }

  public void pause() {
    onPause();
  }

  public void stop() {
    onStop();
  }

  public void saveState(Bundle outState) {
    onSaveInstanceState(outState);
  }

  public void lowMemory() {
    onLowMemory();
  }

  public void destroy() {
    onDestroy();
  }

  public void addChildViews() {
    // The placeholder image is added only before the map has loaded. Its padding centres it in the
    // shown area, so real 300 and shown 200 give 50 px on each side.
    if (backgroundImage.getParent() != this && !hidden) {
      int p = (mapRealSize - mapShowSize) / 2; // map_real_size - map_show_size) / 2
      backgroundImage.setPadding(p, p, p, p);
      addView(backgroundImage, mapRealSize, mapRealSize);
    }
    if (endpointMarkers.getParent() != this) {
      endpointMarkers.setBackgroundColor(backgroundColor);
      // The stroke width in pixels is 2 dp times density.
      endpointMarkers.setStroke(routeColor, density * routeStrokeWidth);
      addView(endpointMarkers, mapRealSize, mapRealSize);
    }
  }

  @Override
  protected void onAttachedToWindow() {
    super.onAttachedToWindow();
    postMessageOnce(1);
  }

  @Override
  protected void onDetachedFromWindow() {
    super.onDetachedFromWindow();
    handler.removeCallbacksAndMessages(null); // 需要清理pending的message，防止泄露
  }

  @Override
  public boolean onInterceptTouchEvent(MotionEvent ev) {
    return true; // 禁止拖动地图
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    // Forces a square of mapRealSize pixels while keeping the parent's measure modes.
    super.onMeasure(
        MeasureSpec.makeMeasureSpec(mapRealSize, MeasureSpec.getMode(widthMeasureSpec)),
        MeasureSpec.makeMeasureSpec(mapRealSize, MeasureSpec.getMode(heightMeasureSpec))
    );
    int width = getMeasuredWidth();
    int height = getMeasuredHeight();
    // A size change makes the cached path stale, so a rebuild is queued.
    if (mapWidth != width || mapHeight != height) {
      mapWidth = width;
      mapHeight = height;
      postMessageOnce(1);
    }
  }

  @Override
  public boolean onTouchEvent(MotionEvent ev) {
    // Returning false on touch-down means the rest of the gesture is not delivered here, so the
    // click fires on the down event.
    performClick();
    return false;
  }

  @Override
  public boolean performClick() {
    super.performClick();
    return false;
  }

  @Override
  public void onMapLoaded() {
    // Once set, addChildViews no longer adds the placeholder.
    hidden = true;
    if (backgroundImage.getVisibility() != INVISIBLE) {
      backgroundImage.setVisibility(INVISIBLE);
    }
  }

  public void setMapRouteInfo(ActivityRecord info) {
    // Only a weak reference is kept, so the record can be collected, after which rebuilds do
    // nothing.
    mapRouteRef = new WeakReference<ActivityRecord>(info);
    addChildViews();
    // Uses bottom and left as the south-west latitude and longitude, and top and right as the
    // north-east ones.
    routeBounds = new LatLngBounds(new LatLng(info.routeBuilder.bottom, info.routeBuilder.left), new LatLng(info.routeBuilder.top, info.routeBuilder.right));
    postMessageOnce(1);
  }
}
