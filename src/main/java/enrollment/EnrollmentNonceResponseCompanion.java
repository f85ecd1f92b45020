/*
 * Hands callers the shared nonce-reply serializer singleton; holds no state.
 */
package enrollment;

import kotlinx.serialization.KSerializer;

public final class EnrollmentNonceResponseCompanion {
   public final KSerializer serializer() {
      return EnrollmentNonceResponseSerializer.INSTANCE;
   }
}
