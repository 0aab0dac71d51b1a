/*
 * Binder interface to a map view in the maps service. Callers pass each lifecycle step of the host
 * view to it, in the same order, place the wrapped view from getView, and ask for the map through
 * getMapAsync.
 */
package maps;

import android.os.Bundle;
import android.os.IInterface;
import android.os.RemoteException;

import com.google.android.gms.dynamic.IObjectWrapper;

/**
 * The map view of the maps service, driven through the view's lifecycle.
 */
public interface IMapViewDelegate extends IInterface {
    void onCreate(Bundle bundle) throws RemoteException;

    void onStart() throws RemoteException;

    void onResume() throws RemoteException;

    void onPause() throws RemoteException;

    void onStop() throws RemoteException;

    void onDestroy() throws RemoteException;

    void onLowMemory() throws RemoteException;

    void onSaveInstanceState(Bundle bundle);

    /**
     * The view comes back wrapped in IObjectWrapper so it can cross the binder interface.
     */
    IObjectWrapper getView();

    void getMapAsync(AdListBuilder callback) throws RemoteException;
}
