// Stand-in for Google Maps' TileProvider (not served here): supplies the tiles of an overlay.
package com.google.android.gms.maps.model;

public interface TileProvider {
    Tile getTile(int x, int y, int zoom);
}
