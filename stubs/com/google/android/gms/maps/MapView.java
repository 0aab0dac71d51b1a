// Stand-in for Google Maps' MapView (play-services-maps, not served here). It loads no map
// imagery: it draws a plain background with the map's tile overlays' tiles, lines and markers
// placed by the camera (see Projection), and hands its GoogleMap to getMapAsync once created.
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.os.Bundle;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerAccess;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.TileOverlay;

import java.util.List;

public class MapView extends FrameLayout {
    private final GoogleMap map = new GoogleMap(this);
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint tilePaint = new Paint(Paint.FILTER_BITMAP_FLAG);


    public MapView(Context context) {
        this(context, null);
    }

    public MapView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MapView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setWillNotDraw(false);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeJoin(Paint.Join.ROUND);
        linePaint.setStrokeCap(Paint.Cap.ROUND);
    }

    public void getMapAsync(final OnMapReadyCallback callback) {
        post(() -> callback.onMapReady(map));
    }

    /**
     * Lifecycle calls here only redraw or do nothing: onDestroy just removes child views and
     * onSaveInstanceState stores nothing, while the real view passes each call on to its map.
     */
    public void onCreate(Bundle savedInstanceState) {
        invalidate();
    }

    public void onStart() {
    }

    public void onResume() {
        invalidate();
    }

    public void onPause() {
    }

    public void onStop() {
    }

    public void onDestroy() {
        removeAllViews();
    }

    public void onLowMemory() {
    }

    public void onSaveInstanceState(Bundle outState) {
    }

    void notifyLoadedWhenLaidOut() {
        post(() -> {
            if (map.mapLoadedCallback != null) {
                map.mapLoadedCallback.onMapLoaded();
            }
        });
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (map.mapType == GoogleMap.MAP_TYPE_NONE) {
            return;
        }
        canvas.drawColor(Color.rgb(232, 232, 226));
        Projection projection = map.getProjection();
        for (TileOverlay overlay : map.tileOverlays) {
            drawTiles(canvas, overlay);
        }
        // Lines are drawn in list order, with z-index, tilt and bearing ignored; the real map
        // orders them by z-index.
        for (Polyline line : map.polylines) {
            if (!line.isVisible()) continue;
            List<LatLng> points = line.getPoints();
            Path path = new Path();
            for (int i = 0; i < points.size(); i++) {
                Point p = projection.toScreenLocation(points.get(i));
                if (i == 0) path.moveTo(p.x, p.y); else path.lineTo(p.x, p.y);
            }
            linePaint.setColor(MarkerAccess.color(line));
            linePaint.setStrokeWidth(MarkerAccess.width(line));
            canvas.drawPath(path, linePaint);
        }
        for (Marker marker : map.markers) {
            Bitmap bitmap = MarkerAccess.bitmap(marker);
            if (!marker.isVisible() || bitmap == null || marker.getPosition() == null) continue;
            Point p = projection.toScreenLocation(marker.getPosition());
            canvas.save();
            canvas.rotate(MarkerAccess.rotation(marker), p.x, p.y);
            canvas.drawBitmap(bitmap, p.x - bitmap.getWidth() * MarkerAccess.anchorU(marker), p.y - bitmap.getHeight() * MarkerAccess.anchorV(marker), null);
            canvas.restore();
        }
    }

    /** Draws the overlay's tiles at the camera's whole zoom level that cover the view. */
    private void drawTiles(Canvas canvas, TileOverlay overlay) {
        if (overlay.getTileProvider() == null) return;
        float density = getResources().getDisplayMetrics().density;
        int zoom = (int) Math.floor(map.getCameraPosition().zoom);
        int count = 1 << zoom;
        double tileSize = Projection.worldSize(map.getCameraPosition().zoom, density) / count;
        Point origin = map.getProjection().toScreenLocation(new LatLng(85.05112878, -180));
        int firstX = (int) Math.floor(-origin.x / tileSize), firstY = (int) Math.floor(-origin.y / tileSize);
        int lastX = (int) Math.floor((getWidth() - origin.x) / tileSize), lastY = (int) Math.floor((getHeight() - origin.y) / tileSize);
        tilePaint.setAlpha(Math.round(255 * (1 - overlay.getTransparency())));
        for (int ty = Math.max(0, firstY); ty <= Math.min(count - 1, lastY); ty++) {
            for (int tx = firstX; tx <= lastX; tx++) {
                // Tiles are fetched and decoded on the UI thread during each draw, with no cache;
                // the real map calls getTile from background threads.
                com.google.android.gms.maps.model.Tile tile = overlay.getTileProvider().getTile(((tx % count) + count) % count, ty, zoom);
                if (tile == null || tile.data == null) continue;
                Bitmap bitmap = BitmapFactory.decodeByteArray(tile.data, 0, tile.data.length);
                if (bitmap == null) continue;
                float left = (float) (origin.x + tx * tileSize), top = (float) (origin.y + ty * tileSize);
                canvas.drawBitmap(bitmap, null, new android.graphics.RectF(left, top, (float) (left + tileSize), (float) (top + tileSize)), tilePaint);
            }
        }
    }
}
