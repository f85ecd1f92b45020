/*
 * Value object identifying a session by generation, clientId and origin, with field-by-field
 * equality and hashing so keys can be compared and used in hash-based collections.
 */
package app.bridge;

import kotlin.jvm.internal.Intrinsics;

public final class SessionKey {
   public final String clientId;
   public final long generation;
   public final String origin;

   public SessionKey(long generation, String clientId, String origin) {
      this.generation = generation;
      this.clientId = clientId;
      this.origin = origin;
   }

   @Override
   public final boolean equals(Object other) {
      if (this == other) {
         return true;
      } else if (!(other instanceof SessionKey)) {
         return false;
      } else {
         SessionKey key = (SessionKey) other;
         if (this.generation != key.generation) {
            return false;
         } else if (!Intrinsics.areEqual(this.clientId, key.clientId)) {
            return false;
         } else {
            return !Intrinsics.areEqual(this.origin, key.origin) ? false : true;
         }
      }
   }

   /**
    * Computes (hash(generation) * 31 + hash(clientId)) * 31 + hash(origin), using 0 for a null
    * clientId. origin is dereferenced directly, so it must be non-null for hashing.
    */
   @Override
   public final int hashCode() {
      int result = Long.hashCode(this.generation) * 31;
      String clientId = this.clientId;
      result = (result + (clientId == null ? 0 : clientId.hashCode())) * 31;
      return this.origin.hashCode() + result;
   }

   @Override
   public final String toString() {
      StringBuilder builder = new StringBuilder("Session(generation=");
      builder.append(this.generation);
      builder.append(", clientId=");
      builder.append(this.clientId);
      builder.append(", origin=");
      builder.append(this.origin);
      builder.append(')');
      return builder.toString();
   }
}
