/*
 * Hands callers the shared request serializer singleton; holds no state.
 */
package enrollment;

import kotlinx.serialization.KSerializer;

public final class EnrollDeviceRequestCompanion {
   public final KSerializer serializer() {
      return EnrollDeviceRequestSerializer.INSTANCE;
   }
}
