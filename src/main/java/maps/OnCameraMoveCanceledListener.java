package maps;

import android.os.IInterface;

/**
 * Binder callback fired when a map camera move is cancelled.
 */
public interface OnCameraMoveCanceledListener extends IInterface {
    void onCameraMoveCanceled();
}
