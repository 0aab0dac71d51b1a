/*
 * Pairs a key object with a CacheOwner; two instances are equal only when they hold the very same
 * key reference and equal owners, and the hash adds the key's hash to the owner's id hash.
 */
package app.keys;

final class CacheKey {
    final Object key;
    final CacheOwner owner;
    volatile boolean alive;

    CacheKey(Object key, CacheOwner owner) {
        this.key = key;
        this.owner = owner;
        this.alive = true;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof CacheKey) {
            CacheKey cacheKey = (CacheKey) obj;
            return key == cacheKey.key && owner.equals(cacheKey.owner);
        }
        return false;
    }

    @Override
    public int hashCode() {
        return key.hashCode() + owner.id.hashCode();
    }
}
