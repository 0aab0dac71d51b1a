/*
 * Declares keyed load and save of values, each also taking a ValueFunction.
 */
package app.store;

import app.functional.ValueFunction;

public interface KeyedStore<T,V> {
    V load(T key, ValueFunction<?> fn);
    void save(T key, ValueFunction<?> fn, V v);
}
