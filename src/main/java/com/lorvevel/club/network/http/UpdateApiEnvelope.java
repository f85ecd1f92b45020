package com.lorvevel.club.network.http;

import app.util.HashSteps;

import kotlinx.serialization.KSerializer;
import kotlinx.serialization.descriptors.SerialDescriptor;
import kotlinx.serialization.encoding.Decoder;
import kotlinx.serialization.encoding.Encoder;
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor;

import kotlinx.serialization.UnknownFieldException;
import kotlinx.serialization.builtins.BuiltinSerializersKt;
import kotlinx.serialization.encoding.CompositeEncoder;

import app.text.b0_2;
import app.text.n0_2;
import app.text.w_2;
import app.text.z0_2;
import kotlin.jvm.internal.Intrinsics;

/**
 * Wrapper around an update check: a numeric code, a message and an optional
 * ShellVersionCheckResponse.
 */
public final class UpdateApiEnvelope {
    public static final UpdateApiEnvelopeCompanion Companion = new UpdateApiEnvelopeCompanion();
    
    public final int code;
    
    public final String message;
    
    public final ShellVersionCheckResponse data;

    // Used by the serializer: bit n of seen is set when element n was read, otherwise its default applies.
    public UpdateApiEnvelope(final int seen, final int code, final String message, final ShellVersionCheckResponse data) {
        // A missing code becomes 0 and a missing message becomes "".
        this.code = (seen & 0x1) == 0 ? 0 : code;
        this.message = (seen & 0x2) == 0 ? "" : message;
        // A missing data element leaves data null, so callers must check it before reading the
        // response.
        this.data = (seen & 0x4) == 0 ? null : data;
    }
    
    @Override
    public int hashCode() {
        // A null data adds 0 to the hash, and the other two fields are hashed as in the response
        // class.
        final int h = HashSteps.add(this.message, Integer.hashCode(this.code) * 31, 31);
        final ShellVersionCheckResponse data = this.data;
        return h + ((data == null) ? 0 : data.hashCode());
    }
    
    @Override
    public boolean equals(final Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof UpdateApiEnvelope)) {
            return false;
        }
        final UpdateApiEnvelope updateApiEnvelope = (UpdateApiEnvelope)o;
        return this.code == updateApiEnvelope.code && Intrinsics.areEqual(this.message, updateApiEnvelope.message) && Intrinsics.areEqual(this.data, updateApiEnvelope.data);
    }
    
    @Override
    public String toString() {
        return "UpdateApiEnvelope(code=" + this.code + ", message=" + this.message + ", data=" + this.data + ")";
    }
    
    
    public static final class $serializer implements w_2
    {
        public static final $serializer INSTANCE;
        private static final PluginGeneratedSerialDescriptor descriptor;
        
        private $serializer() {}
        
        @Override
        public final KSerializer[] childSerializers() {
            // Entries follow descriptor order (code, message, data). Index 2 must stay the
            // response serializer.
            return new KSerializer[] {  b0_2.a,  z0_2.a,  BuiltinSerializersKt.getNullable(ShellVersionCheckResponse.$serializer.INSTANCE) };
        }
        
        @Override
        public final SerialDescriptor getDescriptor() {
            return $serializer.descriptor;
        }
        
        @Override
        public final KSerializer[] typeParametersSerializers() {
            return n0_2.b;
        }
        
        @Override
        public final UpdateApiEnvelope deserialize(final Decoder decoder) {
            Intrinsics.checkNotNullParameter(decoder, "decoder");
            final SerialDescriptor descriptor = this.getDescriptor();
            final w5.a_2 composite = new w5.a_2(decoder.beginStructure(descriptor));
            composite.x();
            ShellVersionCheckResponse shellVersionCheckResponse = null;
            String message = null;
            int code = 0;
            int seen = 0;
            // reading drops to 0 on index -1. Any index other than -1, 0, 1 or 2 throws d_2.
            int reading = 1;
            while (reading != 0) {
                final int w = composite.w(descriptor);
                if (w != -1) {
                    if (w != 0) {
                        if (w != 1) {
                            if (w != 2) {
                                throw new UnknownFieldException(w);
                            }
                            shellVersionCheckResponse = (ShellVersionCheckResponse)composite.e(descriptor, 2, (KSerializer)ShellVersionCheckResponse.$serializer.INSTANCE, shellVersionCheckResponse);
                            seen |= 0x4;
                        }
                        else {
                            message = composite.n(descriptor, 1);
                            seen |= 0x2;
                        }
                    }
                    else {
                        code = composite.p(descriptor, 0);
                        seen |= 0x1;
                    }
                }
                else {
                    reading = 0;
                }
            }
            composite.b(descriptor);
            return new UpdateApiEnvelope(seen, code, message, shellVersionCheckResponse);
        }
        
        public final void serialize(final Encoder encoder, final UpdateApiEnvelope updateApiEnvelope) {
            Intrinsics.checkNotNullParameter(encoder, "encoder");
            Intrinsics.checkNotNullParameter(updateApiEnvelope, "value");
            final SerialDescriptor descriptor = this.getDescriptor();
            final CompositeEncoder composite = encoder.beginStructure(descriptor);
            // This follows the same rule as the response class. A default-valued field is written
            // only when the descriptor check passes, so a null data is normally left out.
            if (composite.shouldEncodeElementDefault(descriptor, 0) || updateApiEnvelope.code != 0) {
                composite.encodeIntElement(descriptor, 0, updateApiEnvelope.code);
            }
            if (composite.shouldEncodeElementDefault(descriptor, 1) || !Intrinsics.areEqual(updateApiEnvelope.message, "")) {
                composite.encodeStringElement(descriptor, 1, updateApiEnvelope.message);
            }
            if (composite.shouldEncodeElementDefault(descriptor, 2) || updateApiEnvelope.data != null) {
                composite.encodeNullableSerializableElement(descriptor, 2, (KSerializer)ShellVersionCheckResponse.$serializer.INSTANCE, updateApiEnvelope.data);
            }
            composite.endStructure(descriptor);
        }
        
        @Override
        public void serialize(final Encoder encoder, final Object o) {
            serialize(encoder, (UpdateApiEnvelope)o);
        }
        
        static {
            INSTANCE = new $serializer();
            // There are three optional elements, and their order fixes indices 0..2 and seen bits
            // 0x1, 0x2 and 0x4.
            final PluginGeneratedSerialDescriptor generatedDescriptor = new PluginGeneratedSerialDescriptor("com.lorvevel.club.network.http.UpdateApiEnvelope", $serializer.INSTANCE, 3);
            generatedDescriptor.addElement("code", true);
            generatedDescriptor.addElement("message", true);
            generatedDescriptor.addElement("data", true);
            descriptor = generatedDescriptor;
        }
    }
}
