package app.keys;

/**
 * What a cache key is held for, identified by its id text; two owners with the same id are equal.
 */
final class CacheOwner {
    final String id;

    CacheOwner(String id) {
        this.id = id;
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof CacheOwner && id.equals(((CacheOwner) obj).id);
    }

    @Override
    public int hashCode() {
        return id.hashCode();
    }
}
