/*
 * Hands callers the shared response serializer singleton; holds no state.
 */
package enrollment;

import kotlinx.serialization.KSerializer;

public final class EnrollDeviceResponseCompanion {
   public final KSerializer serializer() {
      return EnrollDeviceResponseSerializer.INSTANCE;
   }
}
