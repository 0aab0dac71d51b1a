package maps;

import android.os.IInterface;

/**
 * Binder callback fired when the map camera becomes idle.
 */
public interface OnCameraIdleListener extends IInterface {
    void onCameraIdle();
}
