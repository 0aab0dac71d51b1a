/*
 * Serves as the server-side base for binder objects: the constructor registers the descriptor so
 * local lookups get this object back, and onTransact routes incoming calls to subclasses through
 * onTransactInternal.
 */
package ipc;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public class RemoteStub extends Binder implements IInterface {
    @Override // android.os.IInterface
    public final IBinder asBinder() {
        return this;
    }

    /**
     * Subclasses override this to handle their codes; returning false reports the code as unknown.
     */
    protected boolean onTransactInternal(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        return false;
    }

    protected RemoteStub(String descriptor) {
        attachInterface(this, descriptor);
    }

    @Override // android.os.Binder
    public final boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        // Codes above LAST_CALL_TRANSACTION are system transactions handled by Binder first
        if (code > IBinder.LAST_CALL_TRANSACTION) {
            // A system code that Binder does not handle still falls through to the subclass.
            if (super.onTransact(code, data, reply, flags)) {
                return true;
            }
        } else {
            // User call codes must carry the descriptor written by the proxy's newRequestParcel; a
            // mismatch throws SecurityException.
            data.enforceInterface(getInterfaceDescriptor());
        }
        return onTransactInternal(code, data, reply, flags);
    }
}
