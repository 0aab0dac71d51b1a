/*
 * Holds a map of Glide Option keys to values and acts as a cache Key built from that map. Reads
 * fall back to each option's default value when it was never set. The disk cache key is made by
 * letting every stored option write its own value into the digest. Equality and hash code come
 * from the map, so two Options with the same entries match.
 */
package app.cache;

import java.security.MessageDigest;

import androidx.collection.SimpleArrayMap;
import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.Option;
import com.bumptech.glide.util.CachedHashCodeArrayMap;

public final class Options implements Key {
  private final SimpleArrayMap<Option<?>, Object> values = new CachedHashCodeArrayMap<>();

  private static <T> void update(Option<T> option, Object value,
      MessageDigest messageDigest) {
    // The unchecked cast holds because set only accepts a value of the option's own type T.
    option.update((T) value, messageDigest);
  }

  @Override
  public void updateDiskCacheKey(MessageDigest messageDigest) {
    for (int i = 0; i < values.size(); i++) {
      update(values.keyAt(i), values.valueAt(i), messageDigest);
    }
  }

  public <T> T get(Option<T> option) {
    // containsKey is tested instead of a null result, so an option explicitly set to null returns
    // null and not its default.
    return (T) (values.containsKey(option) ? values.get(option) : option.getDefaultValue());
  }

  public void putAll(Options other) {
    // Entries of other replace entries here that use the same option.
    values.putAll(other.values);
  }

  public <T> Options set(Option<T> option, T value) {
    values.put(option, value);
    return this;
  }

  @Override
  public boolean equals(Object o) {
    if (o instanceof Options) {
      Options other = (Options) o;
      return values.equals(other.values);
    }
    return false;
  }

  @Override
  public int hashCode() {
    return values.hashCode();
  }

  @Override
  public String toString() {
    return "Options{" + "values=" + values + '}';
  }
}
