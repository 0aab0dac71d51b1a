/*
 * Wraps one non-null object as a Glide Resource with a fixed reported size of 1. Recycling is a
 * no-op, so Glide releasing the resource does nothing to the wrapped object.
 */
package app.holder;

import com.bumptech.glide.util.Preconditions;

import com.bumptech.glide.load.engine.Resource;

public class ValueHolder<T> implements Resource<T> {
    protected final T value;

    public ValueHolder(T value) {
        // Glide's checkNotNull throws on null, so get never returns null.
        this.value = Preconditions.checkNotNull(value);
    }

    @Override
    public final T get() {
        return this.value;
    }

    @Override
    public final int getSize() {
        return 1;
    }

    @Override
    public Class<T> getResourceClass() {
        // Reports the runtime class, so a subclass instance is reported as the subclass rather
        // than T.
        return (Class<T>) this.value.getClass();
    }

    @Override
    public void recycle() {
    }
}
