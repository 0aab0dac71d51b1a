package maps;

import android.os.Parcel;

import binder.BaseStub;

/**
 * Receives binder transactions for the camera-move-cancelled listener: code 1 calls
 * onCameraMoveCanceled and writes an empty success reply, and any other code returns false.
 */
public abstract class OnCameraMoveCanceledListenerStub extends BaseStub implements OnCameraMoveCanceledListener {
    public OnCameraMoveCanceledListenerStub() {
        super("com.google.android.gms.maps.internal.IOnCameraMoveCanceledListener");
    }

    @Override
    protected final boolean dispatchTransaction(int code, Parcel data, Parcel reply, int flags) {
        if (code == 1) {
            this.onCameraMoveCanceled();
            reply.writeNoException();
            return true;
        } else {
            return false;
        }
    }
}
