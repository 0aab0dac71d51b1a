package maps;

import android.os.IInterface;

/**
 * Callback handed to IMapViewDelegate.getMapAsync; the maps service calls it back when the map is ready.
 */
public interface AdListBuilder extends IInterface {
}
