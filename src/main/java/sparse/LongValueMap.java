package sparse;

/**
 * Maps long keys to objects, kept sorted by key. Removed entries are only
 * marked and get compacted lazily.
 */
public class LongValueMap<E> implements Cloneable {
    /**
     * Marks removed slots. It is compared by identity, so no stored value can be mistaken for it.
     */
    private static final Object DELETED = new Object();
    private boolean garbage = false;
    private long[] keys;
    private Object[] values;
    private int size;

    /**
     * Creates a new map containing no mappings.
     */
    public LongValueMap() {
        this(10);
    }

    /**
     * Slides live entries down in order and nulls the vacated value slots. For example, keys
     * [1,2,3] with 2 deleted become [1,3] with size 2.
     */
    private void compact() {
        final int n = size;
        long[] ks = this.keys;
        Object[] vs = this.values;

        int o = 0;
        for (int i = 0; i < n; i++) {
            Object val = vs[i];

            if (val != DELETED) {
                if (i != o) {
                    ks[o] = ks[i];
                    vs[o] = val;
                    vs[i] = null;
                }
                o++;
            }
        }
        garbage = false;
        size = o;
    }

    public void append(long key, E value) {
        final int n = size;
        // Fast path for a key above the current last slot. Any other key goes through put so the
        // keys stay sorted.
        if (n != 0 && key <= keys[n - 1]) {
            put(key, value);
            return;
        }

        // Compacts only when full, because reclaiming slots may avoid growing the arrays.
        if (garbage && n >= keys.length) {
            compact();
        }

        int pos = size;
        if (pos >= keys.length) {
            int idealCapacity = ContainerHelpers.idealLongArraySize(pos + 1);

            long[] newKeys = new long[idealCapacity];
            Object[] newValues = new Object[idealCapacity];

            System.arraycopy(keys, 0, newKeys, 0, keys.length);
            System.arraycopy(values, 0, newValues, 0, values.length);

            keys = newKeys;
            values = newValues;
        }
        keys[pos] = key;
        values[pos] = value;
        size = pos + 1;
    }

    /**
     * Values are nulled to release references. Old keys can stay because size bounds every search.
     */
    public void clear() {
        final int n = size;
        Object[] vs = values;

        for (int i = 0; i < n; i++) {
            vs[i] = null;
        }

        size = 0;
        garbage = false;
    }

    /**
     * Creates a new map containing no mappings that will not
     * require any additional memory allocation to store the specified
     * number of mappings.  If you supply an initial capacity of 0, the
     * map will be initialized with a light-weight representation
     * not requiring any additional array allocations.
     */
    public LongValueMap(int initialCapacity) {
        // Capacity 0 shares the empty arrays, and the first insert grows them.
        if (initialCapacity == 0) {
            keys = ContainerHelpers.EMPTY_LONGS;
            values = ContainerHelpers.EMPTY_OBJECTS;
        } else {
            initialCapacity = ContainerHelpers.idealLongArraySize(initialCapacity);
            keys = new long[initialCapacity];
            values = new Object[initialCapacity];
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public LongValueMap<E> clone() {
        LongValueMap<E> clone = null;
        try {
            clone = (LongValueMap<E>) super.clone();
            // The arrays are copied so that changes to the clone don't touch this map. The stored
            // values themselves are shared.
            clone.keys = keys.clone();
            clone.values = values.clone();
        } catch (CloneNotSupportedException cnse) {
            throw new AssertionError(cnse);
        }

        return clone;
    }

    public boolean containsKey(long key) {
        return indexOfKey(key) >= 0;
    }

    /**
     * Gets the Object mapped from the specified key, or <code>null</code>
     * if no such mapping has been made.
     */
    public E get(long key) {
        return getOrDefault(key, null);
    }

    /**
     * Gets the Object mapped from the specified key, or the specified Object
     * if no such mapping has been made.
     */
    public E getOrDefault(long key, E valueIfKeyNotFound) {
        // Searches without compacting. A deleted slot still holds its key, so it has to be checked
        // against DELETED.
        int i = ContainerHelpers.binarySearch(keys, size, key);

        if (i < 0 || values[i] == DELETED) {
            return valueIfKeyNotFound;
        } else {
            return (E) values[i];
        }
    }

    /**
     * Returns the index for which {@link #keyAt} would return the
     * specified key, or a negative number if the specified
     * key is not mapped.
     */
    public int indexOfKey(long key) {
        // Index-based accessors compact first so that indices count only live entries.
        if (garbage) {
            compact();
        }

        return ContainerHelpers.binarySearch(keys, size, key);
    }

    /**
     * Returns the key from the <code>index</code>th key-value mapping that this
     * map stores.
     *
     * <p>The keys corresponding to indices in ascending order are guaranteed to
     * be in ascending order, e.g., <code>keyAt(0)</code> will return the
     * smallest key and <code>keyAt(size()-1)</code> will return the largest
     * key.</p>
     */
    public long keyAt(int index) {
        if (garbage) {
            compact();
        }

        return keys[index];
    }

    /**
     * Adds a mapping from the specified key to the specified value,
     * replacing the previous mapping from the specified key if there
     * was one.
     */
    public void put(long key, E value) {
        int i = ContainerHelpers.binarySearch(keys, size, key);

        // An existing key is overwritten, which also revives a slot marked DELETED.
        if (i >= 0) {
            values[i] = value;
        } else {
            i = ~i;

            // Reuses a deleted slot at the insertion point. Order holds because the new key falls
            // between its neighbours.
            if (i < size && values[i] == DELETED) {
                keys[i] = key;
                values[i] = value;
                return;
            }

            if (garbage && size >= keys.length) {
                compact();

                // Search again because indices may have changed.
                i = ~ContainerHelpers.binarySearch(keys, size, key);
            }

            int pos = size;
            if (pos >= keys.length) {
                int idealCapacity = ContainerHelpers.idealLongArraySize(pos + 1);

                long[] newKeys = new long[idealCapacity];
                Object[] newValues = new Object[idealCapacity];

                System.arraycopy(keys, 0, newKeys, 0, keys.length);
                System.arraycopy(values, 0, newValues, 0, values.length);

                keys = newKeys;
                values = newValues;
            }

            // Shifts the tail right by one to open slot i.
            if (size - i != 0) {
                System.arraycopy(keys, i, keys, i + 1, size - i);
                System.arraycopy(values, i, values, i + 1, size - i);
            }

            keys[i] = key;
            values[i] = value;
            size++;
        }
    }

    /**
     * Removes the mapping from the specified key, if there was any.
     */
    public void delete(long key) {
        int i = ContainerHelpers.binarySearch(keys, size, key);

        if (i >= 0) {
            if (values[i] != DELETED) {
                // Only marks the slot. size keeps counting it until the next compaction.
                values[i] = DELETED;
                garbage = true;
            }
        }
    }

    /**
     * Removes the mapping at the specified index.
     */
    public void removeAt(int index) {
        // The index refers to the raw arrays and no compaction happens first. An index taken from
        // an index-based accessor is valid because those compact.
        if (values[index] != DELETED) {
            values[index] = DELETED;
            garbage = true;
        }
    }

    /**
     * Returns the number of key-value mappings that this map
     * currently stores.
     */
    public int size() {
        if (garbage) {
            compact();
        }

        return size;
    }

    /**
     * Given an index in the range <code>0...size()-1</code>, returns
     * the value from the <code>index</code>th key-value mapping that this
     * map stores.
     *
     * <p>The values corresponding to indices in ascending order are guaranteed
     * to be associated with keys in ascending order, e.g.,
     * <code>valueAt(0)</code> will return the value associated with the
     * smallest key and <code>valueAt(size()-1)</code> will return the value
     * associated with the largest key.</p>
     */
    @SuppressWarnings("unchecked")
    public E valueAt(int index) {
        if (garbage) {
            compact();
        }

        return (E) values[index];
    }

    /**
     * Returns a string containing a concise, human-readable description
     * of this object.
     */
    @Override
    public String toString() {
        // size() compacts, so the loop below sees only live entries.
        if (size() <= 0) {
            return "{}";
        }

        StringBuilder buffer = new StringBuilder(size * 28);
        buffer.append('{');
        for (int i = 0; i < size; i++) {
            if (i > 0) {
                buffer.append(", ");
            }
            long key = keyAt(i);
            buffer.append(key);
            buffer.append('=');
            E value = valueAt(i);
            // A map stored inside itself prints a placeholder instead of recursing forever.
            if (value != this) {
                buffer.append(value);
            } else {
                buffer.append("(this Map)");
            }
        }
        buffer.append('}');
        return buffer.toString();
    }
}
