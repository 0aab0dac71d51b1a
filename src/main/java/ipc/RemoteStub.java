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

    protected boolean onTransactInternal(int i, Parcel parcel, Parcel parcel2, int i2) throws RemoteException {
        return false;
    }

    /**
     * Attaching the descriptor lets queryLocalInterface return this object for in-process callers.
     */
    protected RemoteStub(String str) {
        attachInterface(this, str);
    }

    /**
     * Codes above 0xFFFFFF (LAST_CALL_TRANSACTION) skip the interface check so Binder can answer
     * system transactions; user codes must carry the descriptor token.
     */
    @Override // android.os.Binder
    public final boolean onTransact(int i, Parcel parcel, Parcel parcel2, int i2) throws RemoteException {
        // Codes above LAST_CALL_TRANSACTION are system transactions handled by Binder first
        if (i > 16777215) {
            if (super.onTransact(i, parcel, parcel2, i2)) {
                return true;
            }
        } else {
            parcel.enforceInterface(getInterfaceDescriptor());
        }
        return onTransactInternal(i, parcel, parcel2, i2);
    }
}
