package enrollment;

import java.util.List;

import kotlinx.serialization.KSerializer;
import kotlinx.serialization.descriptors.SerialDescriptor;
import kotlinx.serialization.encoding.Decoder;
import kotlinx.serialization.encoding.Encoder;
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor;

import kotlin.collections.EmptyList;

import kotlinx.serialization.internal.GeneratedSerializer;
import app.text.GeneratedSerializerDefaults;
import app.text.StringAdapter;

import kotlinx.serialization.json.JsonObject;
import json.FingerprintSignalsSerializer;

import kotlin.jvm.internal.Intrinsics;
import kotlinx.serialization.builtins.BuiltinSerializersKt;

import kotlinx.serialization.encoding.CompositeDecoder;
import kotlinx.serialization.encoding.CompositeEncoder;

import kotlinx.serialization.UnknownFieldException;

/**
 * Serializer for EnrollDeviceRequest. Element indices 0–8 follow the addElement order below, and
 * deserialize, serialize and childSerializers all depend on that order.
 */
public final class EnrollDeviceRequestSerializer implements GeneratedSerializer {
   public static final EnrollDeviceRequestSerializer INSTANCE;
   public static final PluginGeneratedSerialDescriptor descriptor;

   static {
      INSTANCE = new EnrollDeviceRequestSerializer();
      // The 9 must match the number of addElement calls. The true flag marks the two elements that
      // may be absent from input.
      PluginGeneratedSerialDescriptor serialDescriptor = new PluginGeneratedSerialDescriptor("com.royaleelite.club.sdk.enrollment.EnrollDeviceRequest", INSTANCE, 9);
      serialDescriptor.addElement("platform", false);
      serialDescriptor.addElement("public_key", false);
      // When this element is absent, the request constructor substitutes EmptyList.INSTANCE.
      serialDescriptor.addElement("attestation_chain", true);
      serialDescriptor.addElement("device_check_token", true);
      serialDescriptor.addElement("install_id", false);
      serialDescriptor.addElement("nonce", false);
      serialDescriptor.addElement("enrollment_signature", false);
      serialDescriptor.addElement("fingerprint_signals", false);
      serialDescriptor.addElement("sdk_version", false);
      descriptor = serialDescriptor;
   }

   @Override
   public final KSerializer[] childSerializers() {
      KSerializer[] cached = EnrollDeviceRequest.childSerializers;
      StringAdapter stringSerializer = StringAdapter.INSTANCE;
      // Slot order mirrors the descriptor. Index 2 reuses the list serializer cached on
      // EnrollDeviceRequest, and index 3 is the only nullable slot.
      KSerializer[] serializers = new KSerializer[]{stringSerializer, stringSerializer, cached[2], BuiltinSerializersKt.getNullable(stringSerializer), stringSerializer, stringSerializer, stringSerializer, FingerprintSignalsSerializer.INSTANCE, stringSerializer};
      return serializers;
   }

   @Override
   public final Object deserialize(Decoder decoder) {
      Intrinsics.checkNotNullParameter(decoder, "decoder");
      PluginGeneratedSerialDescriptor serialDescriptor = descriptor;
      CompositeDecoder input = decoder.beginStructure(serialDescriptor);
      KSerializer[] cached = EnrollDeviceRequest.childSerializers;
      // The return value is ignored, so fields are always read through the index loop below.
      input.decodeSequentially();
      String platform = null;
      String publicKey = null;
      List attestationChain = null;
      String deviceCheckToken = null;
      String installId = null;
      String nonce = null;
      String enrollmentSignature = null;
      JsonObject fingerprintSignals = null;
      String sdkVersion = null;
      // Bit value 1 << n records that element n was read, and the constructor checks this.
      // Example: every field except attestation_chain and device_check_token gives 499.
      int seen = 0;
      boolean reading = true;

      while (reading) {
         int index = input.decodeElementIndex(serialDescriptor);
         switch (index) {
         case -1:
            reading = false;
            break;
         case 0:
            platform = input.decodeStringElement(serialDescriptor, 0);
            seen |= 1;
            break;
         case 1:
            publicKey = input.decodeStringElement(serialDescriptor, 1);
            seen |= 2;
            break;
         case 2:
            // The earlier value is passed back in, so a repeated key is decoded starting from what
            // was already read.
            attestationChain = (List) input.decodeSerializableElement(serialDescriptor, 2, cached[2], attestationChain);
            seen |= 4;
            break;
         case 3:
            deviceCheckToken = (String) input.decodeNullableSerializableElement(serialDescriptor, 3, StringAdapter.INSTANCE, deviceCheckToken);
            seen |= 8;
            break;
         case 4:
            installId = input.decodeStringElement(serialDescriptor, 4);
            seen |= 16;
            break;
         case 5:
            nonce = input.decodeStringElement(serialDescriptor, 5);
            seen |= 32;
            break;
         case 6:
            enrollmentSignature = input.decodeStringElement(serialDescriptor, 6);
            seen |= 64;
            break;
         case 7:
            fingerprintSignals = (JsonObject) input.decodeSerializableElement(serialDescriptor, 7, FingerprintSignalsSerializer.INSTANCE, fingerprintSignals);
            seen |= 128;
            break;
         case 8:
            sdkVersion = input.decodeStringElement(serialDescriptor, 8);
            seen |= 256;
            break;
         // Any index other than -1 (end of structure) or 0–8 throws UnknownFieldException.
         default:
            throw new UnknownFieldException(index);
         }
      }

      input.endStructure(serialDescriptor);
      return new EnrollDeviceRequest(seen, platform, publicKey, attestationChain, deviceCheckToken, installId, nonce, enrollmentSignature, fingerprintSignals, sdkVersion);
   }

   @Override
   public final SerialDescriptor getDescriptor() {
      return descriptor;
   }

   @Override
   public final void serialize(Encoder encoder, Object value) {
      EnrollDeviceRequest request = (EnrollDeviceRequest) value;
      Intrinsics.checkNotNullParameter(encoder, "encoder");
      Intrinsics.checkNotNullParameter(request, "value");
      PluginGeneratedSerialDescriptor serialDescriptor = descriptor;
      CompositeEncoder output = encoder.beginStructure(serialDescriptor);
      output.encodeStringElement(serialDescriptor, 0, request.platform);
      output.encodeStringElement(serialDescriptor, 1, request.publicKey);
      // Elements 2 and 3 are left out when they hold their defaults, unless the format asks for
      // defaults to be encoded. Every other element is always written.
      boolean encodeDefaults = output.shouldEncodeElementDefault(serialDescriptor, 2);
      List attestationChain = request.attestationChain;
      // The comparison uses the same EmptyList.INSTANCE the constructor substitutes, so an
      // omitted chain stays omitted on a round trip.
      if (encodeDefaults || !Intrinsics.areEqual(attestationChain, EmptyList.INSTANCE)) {
         output.encodeSerializableElement(serialDescriptor, 2, EnrollDeviceRequest.childSerializers[2], attestationChain);
      }

      boolean encodeTokenDefault = output.shouldEncodeElementDefault(serialDescriptor, 3);
      String deviceCheckToken = request.deviceCheckToken;
      // A null token is written only when defaults are encoded.
      if (encodeTokenDefault || deviceCheckToken != null) {
         output.encodeNullableSerializableElement(serialDescriptor, 3, StringAdapter.INSTANCE, deviceCheckToken);
      }

      output.encodeStringElement(serialDescriptor, 4, request.installId);
      output.encodeStringElement(serialDescriptor, 5, request.nonce);
      output.encodeStringElement(serialDescriptor, 6, request.enrollmentSignature);
      output.encodeSerializableElement(serialDescriptor, 7, FingerprintSignalsSerializer.INSTANCE, request.fingerprintSignals);
      output.encodeStringElement(serialDescriptor, 8, request.sdkVersion);
      output.endStructure(serialDescriptor);
   }

   @Override
   public final KSerializer[] typeParametersSerializers() {
      return GeneratedSerializerDefaults.EMPTY_SERIALIZERS;
   }
}
