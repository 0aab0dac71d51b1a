/*
 * Wraps any non-null object as a Glide cache key, so two keys are equal exactly when their wrapped
 * objects are equal, and they share the object's hash code.
 */
package app.key;

import androidx.annotation.NonNull;

import java.security.MessageDigest;

import com.bumptech.glide.util.Preconditions;

import com.bumptech.glide.load.Key;

public final class ObjectKey implements Key {

   private final Object object;

   public ObjectKey(@NonNull Object object) {
      this.object = Preconditions.checkNotNull(object);
   }

   @Override
   public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
      // The disk cache key is built only from toString() bytes in Key.CHARSET, so objects with the
      // same text share a disk entry even when equals tells them apart.
      messageDigest.update(object.toString().getBytes(CHARSET));
   }

   @Override
   public boolean equals(Object o) {
      if (o instanceof ObjectKey) {
         ObjectKey other = (ObjectKey) o;
         return object.equals(other.object);
      }
      return false;
   }

   @Override
   public int hashCode() {
      return object.hashCode();
   }

   @Override
   public String toString() {
      return "ObjectKey{"
             + "object="
             + object
             + '}';
   }
}
