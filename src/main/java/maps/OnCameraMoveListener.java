package maps;

import android.os.IInterface;

/**
 * Binder callback fired while the map camera is moving.
 */
public interface OnCameraMoveListener extends IInterface {
    void onCameraMove();
}
