/*
 * Binder that carries a service instance, so a client bound in the same process can reach it
 * through getService.
 */
package app.util;

import android.app.Service;
import android.os.Binder;

public class ServiceBinder<T extends Service> extends Binder {
    private T service=null;
    public ServiceBinder(T service) {
        this.service = service;
    }

    public T getService(){
        return this.service;
    }
}
