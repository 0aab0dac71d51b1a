package maps;

import android.os.Parcel;

import binder.BaseStub;

/**
 * Receives binder transactions for the camera-idle listener: code 1 calls onCameraIdle and writes
 * an empty success reply, and any other code returns false.
 */
public abstract class OnCameraIdleListenerStub extends BaseStub implements OnCameraIdleListener {
    public OnCameraIdleListenerStub() {
        super("com.google.android.gms.maps.internal.IOnCameraIdleListener");
    }

    @Override
    protected final boolean dispatchTransaction(int code, Parcel data, Parcel reply, int flags) {
        if (code == 1) {
            this.onCameraIdle();
            reply.writeNoException();
            return true;
        } else {
            return false;
        }
    }
}
