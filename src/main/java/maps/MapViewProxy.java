/*
 * Client-side binder proxy that forwards map view calls to a remote IMapViewDelegate. Each method
 * takes a data parcel from the base proxy, writes its arguments and sends it with a fixed
 * transaction code, which must match the code the remote side assigns to that method. Lifecycle
 * calls use one-way void transactions, while getView and onSaveInstanceState read a reply parcel
 * and recycle it afterwards.
 */
package maps;

import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import binder.BaseProxy;
import binder.ParcelUtils;

import com.google.android.gms.dynamic.IObjectWrapper;

public final class MapViewProxy extends BaseProxy implements IMapViewDelegate {
    /**
     * The descriptor string has to equal the one the remote delegate checks for these
     * transactions.
     */
    MapViewProxy(IBinder remote) {
        super(remote, "com.google.android.gms.maps.internal.IMapViewDelegate");
    }

    @Override
    public final void onStart() throws RemoteException {
        this.transactVoid(12, this.obtainData());
    }

    @Override
    public final void onCreate(Bundle bundle) throws RemoteException {
        Parcel data = this.obtainData();
        // The bundle is written through ParcelUtils, which also handles a null bundle.
        ParcelUtils.writeParcelable(data, bundle);
        this.transactVoid(2, data);
    }

    @Override
    public final void onStop() throws RemoteException {
        this.transactVoid(13, this.obtainData());
    }

    @Override
    public final IObjectWrapper getView() {
        Parcel reply = this.transactWithReply(8, this.obtainData());
        // The reply carries a strong binder that is wrapped as an IObjectWrapper for the remote
        // view.
        IObjectWrapper view = IObjectWrapper.Stub.asInterface(reply.readStrongBinder());
        reply.recycle();
        return view;
    }

    @Override
    public final void getMapAsync(AdListBuilder callback) throws RemoteException {
        Parcel data = this.obtainData();
        // The callback goes out as a strong binder so the remote side can call it back.
        ParcelUtils.writeStrongInterface(data, callback);
        this.transactVoid(9, data);
    }

    @Override
    public final void onDestroy() throws RemoteException {
        this.transactVoid(5, this.obtainData());
    }

    @Override
    public final void onLowMemory() throws RemoteException {
        this.transactVoid(6, this.obtainData());
    }

    @Override
    public final void onPause() throws RemoteException {
        this.transactVoid(4, this.obtainData());
    }

    @Override
    public final void onResume() throws RemoteException {
        this.transactVoid(3, this.obtainData());
    }

    /**
     * Sends the bundle, then reads the returned state back into the same bundle.
     */
    @Override
    public final void onSaveInstanceState(Bundle bundle) {
        Parcel data = this.obtainData();
        ParcelUtils.writeParcelable(data, bundle);
        Parcel reply = this.transactWithReply(7, data);
        // a non-zero flag means the reply carries the saved state
        if (reply.readInt() != 0) {
            bundle.readFromParcel(reply);
        }

        reply.recycle();
    }
}
