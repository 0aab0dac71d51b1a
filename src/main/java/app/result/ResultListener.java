/*
 * Defines a Binder interface under the IResultReceiver descriptor, with a stub that unmarshals
 * incoming calls and a proxy type for other binders. asInterface returns null for a null binder
 * and the local object when one is attached under the descriptor. Any other binder is wrapped in
 * ListenerProxy. A result arrives as transaction 1 carrying the result code, a presence flag and
 * an optional Bundle.
 */
package app.result;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface ResultListener extends IInterface {

    void onReceiveResult(int resultCode, Bundle resultData);

    public abstract static class ListenerStub extends Binder implements ResultListener {

        public ListenerStub() {
            this.attachInterface(this, "android.support.v4.os.IResultReceiver");
        }

        public static ResultListener asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            } else {
                IInterface iin = obj.queryLocalInterface("android.support.v4.os.IResultReceiver");
                // queryLocalInterface finds an object only if it was attached under the same
                // descriptor, as the stub constructor does.
                return iin != null && iin instanceof ResultListener ? (ResultListener) iin : new ListenerProxy(obj);
            }
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            Bundle arg;
            switch (code) {
                case 1:
                    // Parcels written for a different descriptor are rejected before anything is
                    // read.
                    data.enforceInterface("android.support.v4.os.IResultReceiver");

                    arg = null;
                    int resultCode = data.readInt();
                    // The int after the result code is a presence flag: 0 means a null Bundle, and
                    // any other value means a Bundle follows. This read order must match the
                    // writer's.
                    if (data.readInt() != 0) {
                        arg = Bundle.CREATOR.createFromParcel(data);
                    }

                    this.onReceiveResult(resultCode, arg);
                    return true;
                case 1598968902:
                    // This code is Binder's interface-descriptor query, answered with the
                    // descriptor string.
                    reply.writeString("android.support.v4.os.IResultReceiver");
                    return true;
                default:
                    // Unknown codes fall through to Binder's default handling.
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static class ListenerProxy implements ResultListener {

            private IBinder remote;

            ListenerProxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public void onReceiveResult(int resultCode, Bundle resultData) {
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }
        }
    }
}
