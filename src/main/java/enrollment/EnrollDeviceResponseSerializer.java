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
 * Serializer for EnrollDeviceResponse. Element indices 0–4 follow the addElement order below.
 */
public final class EnrollDeviceResponseSerializer implements GeneratedSerializer {
   public static final EnrollDeviceResponseSerializer INSTANCE;
   public static final PluginGeneratedSerialDescriptor descriptor;

   static {
      INSTANCE = new EnrollDeviceResponseSerializer();
      // Five elements; only device_id and trust_level are required on input.
      PluginGeneratedSerialDescriptor serialDescriptor = new PluginGeneratedSerialDescriptor("com.royaleelite.club.sdk.enrollment.EnrollDeviceResponse", INSTANCE, 5);
      serialDescriptor.addElement("device_id", false);
      serialDescriptor.addElement("trust_level", false);
      serialDescriptor.addElement("fingerprint_pepper", true);
      serialDescriptor.addElement("edge_request_secret", true);
      serialDescriptor.addElement("edge_request_secret_expires_at", true);
      descriptor = serialDescriptor;
   }

   @Override
   public final KSerializer[] childSerializers() {
      StringAdapter stringSerializer = StringAdapter.INSTANCE;
      // Slots 2–4 are nullable strings, matching the three optional elements.
      KSerializer[] serializers = new KSerializer[]{stringSerializer, stringSerializer, BuiltinSerializersKt.getNullable(stringSerializer), BuiltinSerializersKt.getNullable(stringSerializer), BuiltinSerializersKt.getNullable(stringSerializer)};
      return serializers;
   }

   @Override
   public final Object deserialize(Decoder decoder) {
      Intrinsics.checkNotNullParameter(decoder, "decoder");
      PluginGeneratedSerialDescriptor serialDescriptor = descriptor;
      CompositeDecoder input = decoder.beginStructure(serialDescriptor);
      // The return value is ignored, so fields are always read through the index loop below.
      input.decodeSequentially();
      // Bit value 1 << n is set when element n is read. Example: device_id, trust_level and
      // fingerprint_pepper give 1 + 2 + 4 = 7.
      int seen = 0;
      String deviceId = null;
      String trustLevel = null;
      String fingerprintPepper = null;
      String edgeRequestSecret = null;
      String edgeRequestSecretExpiresAt = null;
      boolean reading = true;

      while (reading) {
         int index = input.decodeElementIndex(serialDescriptor);
         switch (index) {
         case -1:
            reading = false;
            break;
         case 0:
            deviceId = input.decodeStringElement(serialDescriptor, 0);
            seen |= 1;
            break;
         case 1:
            trustLevel = input.decodeStringElement(serialDescriptor, 1);
            seen |= 2;
            break;
         case 2:
            // An explicit null still sets bit value 4, so the field counts as present with a null
            // value.
            fingerprintPepper = (String) input.decodeNullableSerializableElement(serialDescriptor, 2, StringAdapter.INSTANCE, fingerprintPepper);
            seen |= 4;
            break;
         case 3:
            edgeRequestSecret = (String) input.decodeNullableSerializableElement(serialDescriptor, 3, StringAdapter.INSTANCE, edgeRequestSecret);
            seen |= 8;
            break;
         case 4:
            edgeRequestSecretExpiresAt = (String) input.decodeNullableSerializableElement(serialDescriptor, 4, StringAdapter.INSTANCE, edgeRequestSecretExpiresAt);
            seen |= 16;
            break;
         // Any index other than -1 or 0–4 throws UnknownFieldException.
         default:
            throw new UnknownFieldException(index);
         }
      }

      input.endStructure(serialDescriptor);
      return new EnrollDeviceResponse(seen, deviceId, trustLevel, fingerprintPepper, edgeRequestSecret, edgeRequestSecretExpiresAt);
   }

   @Override
   public final SerialDescriptor getDescriptor() {
      return descriptor;
   }

   @Override
   public final void serialize(Encoder encoder, Object value) {
      EnrollDeviceResponse response = (EnrollDeviceResponse) value;
      Intrinsics.checkNotNullParameter(encoder, "encoder");
      Intrinsics.checkNotNullParameter(response, "value");
      PluginGeneratedSerialDescriptor serialDescriptor = descriptor;
      CompositeEncoder output = encoder.beginStructure(serialDescriptor);
      // device_id and trust_level are always written.
      output.encodeStringElement(serialDescriptor, 0, response.deviceId);
      output.encodeStringElement(serialDescriptor, 1, response.trustLevel);
      // Each optional element is written only when non-null or when the format asks for defaults
      // to be encoded.
      boolean encodePepperDefault = output.shouldEncodeElementDefault(serialDescriptor, 2);
      String fingerprintPepper = response.fingerprintPepper;
      if (encodePepperDefault || fingerprintPepper != null) {
         output.encodeNullableSerializableElement(serialDescriptor, 2, StringAdapter.INSTANCE, fingerprintPepper);
      }

      boolean encodeSecretDefault = output.shouldEncodeElementDefault(serialDescriptor, 3);
      String edgeRequestSecret = response.edgeRequestSecret;
      if (encodeSecretDefault || edgeRequestSecret != null) {
         output.encodeNullableSerializableElement(serialDescriptor, 3, StringAdapter.INSTANCE, edgeRequestSecret);
      }

      boolean encodeExpiryDefault = output.shouldEncodeElementDefault(serialDescriptor, 4);
      String edgeRequestSecretExpiresAt = response.edgeRequestSecretExpiresAt;
      if (encodeExpiryDefault || edgeRequestSecretExpiresAt != null) {
         output.encodeNullableSerializableElement(serialDescriptor, 4, StringAdapter.INSTANCE, edgeRequestSecretExpiresAt);
      }

      output.endStructure(serialDescriptor);
   }

   @Override
   public final KSerializer[] typeParametersSerializers() {
      return GeneratedSerializerDefaults.EMPTY_SERIALIZERS;
   }
}
