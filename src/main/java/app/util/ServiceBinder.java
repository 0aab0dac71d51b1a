package app.util;

import android.os.Binder;

import com.tencent.shadow.core.runtime.ShadowService;

/**
 * Binder that hands the bound service instance to clients in the same process.
 */
public class ServiceBinder<T extends ShadowService> extends Binder {
    private T service=null;
    public ServiceBinder(T service) {
        this.service = service;
    }

    public T getService(){
        return this.service;
    }
}
