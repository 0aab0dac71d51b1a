package maps;

import android.os.Parcel;

import binder.BaseStub;

/**
 * Receives binder transactions for the camera-move listener: code 1 calls onCameraMove and writes
 * an empty success reply, and any other code returns false.
 */
public abstract class OnCameraMoveListenerStub extends BaseStub implements OnCameraMoveListener {
    public OnCameraMoveListenerStub() {
        super("com.google.android.gms.maps.internal.IOnCameraMoveListener");
    }

    @Override
    protected final boolean dispatchTransaction(int code, Parcel data, Parcel reply, int flags) {
        if (code == 1) {
            this.onCameraMove();
            reply.writeNoException();
            return true;
        } else {
            return false;
        }
    }
}
