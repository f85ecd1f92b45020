package enrollment;

import kotlinx.serialization.KSerializer;
import kotlinx.serialization.descriptors.SerialDescriptor;
import kotlinx.serialization.encoding.Decoder;
import kotlinx.serialization.encoding.Encoder;
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor;

import kotlinx.serialization.internal.GeneratedSerializer;
import app.text.GeneratedSerializerDefaults;
import app.text.StringAdapter;

import kotlin.jvm.internal.Intrinsics;
import kotlinx.serialization.builtins.BuiltinSerializersKt;

import kotlinx.serialization.encoding.CompositeDecoder;
import kotlinx.serialization.encoding.CompositeEncoder;

import kotlinx.serialization.UnknownFieldException;

/**
 * Serializer for EnrollmentNonceResponse, with elements nonce (0) and expires_at (1).
 */
public final class EnrollmentNonceResponseSerializer implements GeneratedSerializer {
   public static final EnrollmentNonceResponseSerializer INSTANCE;
   public static final PluginGeneratedSerialDescriptor descriptor;

   static {
      INSTANCE = new EnrollmentNonceResponseSerializer();
      PluginGeneratedSerialDescriptor serialDescriptor = new PluginGeneratedSerialDescriptor("com.royaleelite.club.sdk.enrollment.EnrollmentNonceResponse", INSTANCE, 2);
      serialDescriptor.addElement("nonce", false);
      // expires_at may be absent; the response constructor then sets it to null.
      serialDescriptor.addElement("expires_at", true);
      descriptor = serialDescriptor;
   }

   @Override
   public final KSerializer[] childSerializers() {
      KSerializer[] serializers = new KSerializer[2];
      StringAdapter stringSerializer = StringAdapter.INSTANCE;
      serializers[0] = stringSerializer;
      // Slot 1 is nullable, matching the optional expires_at.
      serializers[1] = BuiltinSerializersKt.getNullable(stringSerializer);
      return serializers;
   }

   @Override
   public final Object deserialize(Decoder decoder) {
      Intrinsics.checkNotNullParameter(decoder, "decoder");
      PluginGeneratedSerialDescriptor serialDescriptor = descriptor;
      CompositeDecoder input = decoder.beginStructure(serialDescriptor);
      // The return value is ignored, so fields are always read through the index loop below.
      input.decodeSequentially();
      String nonce = null;
      boolean reading = true;
      String expiresAt = null;
      // Example: only nonce present gives seen = 1; both present give 3.
      int seen = 0;

      while (reading) {
         int index = input.decodeElementIndex(serialDescriptor);
         // -1 ends the loop, 0 and 1 are read, and any other index throws UnknownFieldException.
         if (index != -1) {
            if (index != 0) {
               if (index != 1) {
                  throw new UnknownFieldException(index);
               }

               // An explicit null still sets bit value 2, so it counts as present.
               expiresAt = (String) input.decodeNullableSerializableElement(serialDescriptor, 1, StringAdapter.INSTANCE, expiresAt);
               seen |= 2;
            } else {
               nonce = input.decodeStringElement(serialDescriptor, 0);
               seen |= 1;
            }
         } else {
            reading = false;
         }
      }

      input.endStructure(serialDescriptor);
      return new EnrollmentNonceResponse(seen, nonce, expiresAt);
   }

   @Override
   public final SerialDescriptor getDescriptor() {
      return descriptor;
   }

   @Override
   public final void serialize(Encoder encoder, Object value) {
      EnrollmentNonceResponse response = (EnrollmentNonceResponse) value;
      Intrinsics.checkNotNullParameter(encoder, "encoder");
      Intrinsics.checkNotNullParameter(response, "value");
      PluginGeneratedSerialDescriptor serialDescriptor = descriptor;
      CompositeEncoder output = encoder.beginStructure(serialDescriptor);
      // nonce is always written.
      output.encodeStringElement(serialDescriptor, 0, response.nonce);
      boolean encodeDefaults = output.shouldEncodeElementDefault(serialDescriptor, 1);
      String expiresAt = response.expiresAt;
      // expires_at is left out when null unless defaults are encoded.
      if (encodeDefaults || expiresAt != null) {
         output.encodeNullableSerializableElement(serialDescriptor, 1, StringAdapter.INSTANCE, expiresAt);
      }

      output.endStructure(serialDescriptor);
   }

   @Override
   public final KSerializer[] typeParametersSerializers() {
      return GeneratedSerializerDefaults.EMPTY_SERIALIZERS;
   }
}
