package com.lorvevel.club.network.http;

import app.util.HashSteps;

import kotlin.text.StringsKt;

import kotlinx.serialization.KSerializer;
import kotlinx.serialization.descriptors.SerialDescriptor;
import kotlinx.serialization.encoding.Decoder;
import kotlinx.serialization.encoding.Encoder;
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor;

import kotlinx.serialization.UnknownFieldException;
import kotlinx.serialization.encoding.CompositeEncoder;

import app.text.f_2;
import app.text.h0_2;
import app.text.n0_2;
import app.text.w_2;
import app.text.z0_2;
import kotlin.jvm.internal.Intrinsics;

/**
 * Result of an update check. Every field is optional on the wire, and a missing one becomes false,
 * "" or 0.
 */
public final class ShellVersionCheckResponse {
    public static final ShellVersionCheckResponseCompanion Companion = new ShellVersionCheckResponseCompanion();
    
    public final boolean hasUpdate;
    public final String version;
    public final String sha256;
    public final long size;
    public final boolean mandatory;
    public final String releaseNotes;
    public final String minAppVersion;
    public final String storeUrl;
    public final String downloadPageUrl;
    
    // Used by the serializer: bit n of seen is set when element n was read, otherwise its default applies.
    public ShellVersionCheckResponse(final int seen, final boolean hasUpdate, final String version, final String sha256, final long size, final boolean mandatory, final String releaseNotes, final String minAppVersion, final String storeUrl, final String downloadPageUrl) {
        // The bit for each field matches its element index: 0x1 is index 0 and 0x100 is index 8. A
        // tenth field would take 0x200.
        this.hasUpdate = (seen & 0x1) == 0 ? false : hasUpdate;
        this.version = (seen & 0x2) == 0 ? "" : version;
        this.sha256 = (seen & 0x4) == 0 ? "" : sha256;
        this.size = (seen & 0x8) == 0 ? 0L : size;
        this.mandatory = (seen & 0x10) == 0 ? false : mandatory;
        this.releaseNotes = (seen & 0x20) == 0 ? "" : releaseNotes;
        this.minAppVersion = (seen & 0x40) == 0 ? "" : minAppVersion;
        this.storeUrl = (seen & 0x80) == 0 ? "" : storeUrl;
        this.downloadPageUrl = (seen & 0x100) == 0 ? "" : downloadPageUrl;
    }
    
    /**
     * Returns a copy of the response with `mandatory` set to true.
     */
    public static ShellVersionCheckResponse asMandatory(final ShellVersionCheckResponse response) {
        // The fields are final, so the given response is left unchanged. Every field other than
        // mandatory is copied across in declaration order.
        return new ShellVersionCheckResponse(response.hasUpdate, response.version, response.sha256, response.size, true, response.releaseNotes, response.minAppVersion, response.storeUrl, response.downloadPageUrl);
    }
    
    /**
     * `true` when version and sha256 are not blank and size is positive.
     */
    public final boolean isValid() {
        // A missing size decodes to 0, so a response without a size never passes this check. A
        // negative size fails it too.
        return !StringsKt.isBlank(this.version) && !StringsKt.isBlank(this.sha256) && this.size > 0;
    }

    /** An update is offered with a package that can be downloaded. */
    public final boolean getAvailable() {
        return this.hasUpdate && isValid();
    }

    /**
     * True when the offered package can be downloaded here, so that even a mandatory update is
     * downloaded rather than asked about again.
     */
    public final boolean isOptional() {
        return isValid();
    }

    public final String getNotes() {
        return this.releaseNotes;
    }
    
    @Override
    public int hashCode() {
        // The hash uses the same nine fields as equals, so equal responses hash alike. Keep both
        // lists in step when a field is added.
        int result = Boolean.hashCode(this.hasUpdate) * 31;
        result = HashSteps.add(this.version, result, 31);
        result = HashSteps.add(this.sha256, result, 31);
        result = (Long.hashCode(this.size) + result) * 31;
        result = HashSteps.add(this.mandatory, result, 31);
        result = HashSteps.add(this.releaseNotes, result, 31);
        result = HashSteps.add(this.minAppVersion, result, 31);
        result = HashSteps.add(this.storeUrl, result, 31);
        return this.downloadPageUrl.hashCode() + result;
    }
    
    @Override
    public String toString() {
        return "ShellVersionCheckResponse(hasUpdate=" + this.hasUpdate + ", version=" + this.version + ", sha256=" + this.sha256 + ", size=" + this.size + ", mandatory=" + this.mandatory + ", releaseNotes=" + this.releaseNotes + ", minAppVersion=" + this.minAppVersion + ", storeUrl=" + this.storeUrl + ", downloadPageUrl=" + this.downloadPageUrl + ")";
    }
    
    @Override
    public boolean equals(final Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof ShellVersionCheckResponse)) {
            return false;
        }
        final ShellVersionCheckResponse shellVersionCheckResponse = (ShellVersionCheckResponse)o;
        return this.hasUpdate == shellVersionCheckResponse.hasUpdate && Intrinsics.areEqual(this.version, shellVersionCheckResponse.version) && Intrinsics.areEqual(this.sha256, shellVersionCheckResponse.sha256) && this.size == shellVersionCheckResponse.size && this.mandatory == shellVersionCheckResponse.mandatory && Intrinsics.areEqual(this.releaseNotes, shellVersionCheckResponse.releaseNotes) && Intrinsics.areEqual(this.minAppVersion, shellVersionCheckResponse.minAppVersion) && Intrinsics.areEqual(this.storeUrl, shellVersionCheckResponse.storeUrl) && Intrinsics.areEqual(this.downloadPageUrl, shellVersionCheckResponse.downloadPageUrl);
    }
    
    /**
     * This constructor applies no defaults. Each argument is stored exactly as given.
     */
    public ShellVersionCheckResponse(final boolean hasUpdate, final String version, final String sha256, final long size, final boolean mandatory, final String releaseNotes, final String minAppVersion, final String storeUrl, final String downloadPageUrl) {
        Intrinsics.checkNotNullParameter(version, "version");
        Intrinsics.checkNotNullParameter(sha256, "sha256");
        Intrinsics.checkNotNullParameter(releaseNotes, "releaseNotes");
        Intrinsics.checkNotNullParameter(minAppVersion, "minAppVersion");
        Intrinsics.checkNotNullParameter(storeUrl, "storeUrl");
        Intrinsics.checkNotNullParameter(downloadPageUrl, "downloadPageUrl");
        this.hasUpdate = hasUpdate;
        this.version = version;
        this.sha256 = sha256;
        this.size = size;
        this.mandatory = mandatory;
        this.releaseNotes = releaseNotes;
        this.minAppVersion = minAppVersion;
        this.storeUrl = storeUrl;
        this.downloadPageUrl = downloadPageUrl;
    }
    
    
    public static final class $serializer implements w_2
    {
        public static final $serializer INSTANCE;
        private static final PluginGeneratedSerialDescriptor descriptor;
        
        private $serializer() {}
        
        @Override
        public final KSerializer[] childSerializers() {
            // There is one serializer per element, in index order. This order must match the
            // descriptor names and the decode switch cases.
            return new KSerializer[] {  f_2.a,  z0_2.a,  z0_2.a,  h0_2.a,  f_2.a,  z0_2.a,  z0_2.a,  z0_2.a,  z0_2.a };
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
        public final ShellVersionCheckResponse deserialize(final Decoder decoder) {
            Intrinsics.checkNotNullParameter(decoder, "decoder");
            final SerialDescriptor descriptor = this.getDescriptor();
            final w5.a_2 composite = new w5.a_2(decoder.beginStructure(descriptor));
            composite.x();
            boolean mandatory = false;
            long size = 0L;
            String minAppVersion = null;
            String storeUrl = null;
            String version = null;
            String sha256 = null;
            String downloadPageUrl = null;
            String releaseNotes = null;
            boolean hasUpdate = false;
            // seen gets one bit for each element actually read. The constructor uses it to pick
            // defaults for the elements that were absent.
            int seen = 0;
            while (true) {
                final int w = composite.w(descriptor);
                switch (w) {
                    // Any index other than -1 or 0..8 stops decoding with d_2 carrying that index.
                    default: {
                        throw new UnknownFieldException(w);
                    }
                    // An index of -1 ends the elements. The object is built only here, after the
                    // composite is closed.
                    case -1: {
                        composite.b(descriptor);
                        return new ShellVersionCheckResponse(seen, hasUpdate, version, sha256, size, mandatory, releaseNotes, minAppVersion, storeUrl, downloadPageUrl);
                    }
                    case 0: {
                        hasUpdate = composite.h(descriptor, 0);
                        seen |= 0x1;
                        continue;
                    }
                    case 1: {
                        version = composite.n(descriptor, 1);
                        seen |= 0x2;
                        continue;
                    }
                    case 2: {
                        sha256 = composite.n(descriptor, 2);
                        seen |= 0x4;
                        continue;
                    }
                    case 3: {
                        size = composite.B(descriptor, 3);
                        seen |= 0x8;
                        continue;
                    }
                    case 4: {
                        mandatory = composite.h(descriptor, 4);
                        seen |= 0x10;
                        continue;
                    }
                    case 5: {
                        releaseNotes = composite.n(descriptor, 5);
                        seen |= 0x20;
                        continue;
                    }
                    case 6: {
                        minAppVersion = composite.n(descriptor, 6);
                        seen |= 0x40;
                        continue;
                    }
                    case 7: {
                        storeUrl = composite.n(descriptor, 7);
                        seen |= 0x80;
                        continue;
                    }
                    case 8: {
                        downloadPageUrl = composite.n(descriptor, 8);
                        seen |= 0x100;
                        continue;
                    }
                }
            }
        }
        
        public final void serialize(final Encoder encoder, final ShellVersionCheckResponse shellVersionCheckResponse) {
            Intrinsics.checkNotNullParameter(encoder, "encoder");
            Intrinsics.checkNotNullParameter(shellVersionCheckResponse, "value");
            final SerialDescriptor descriptor = this.getDescriptor();
            final CompositeEncoder composite = encoder.beginStructure(descriptor);
            // A field is written only if the descriptor check passes or its value differs from the
            // default. An omitted field decodes back to that same default, so a round trip keeps
            // every value.
            if (composite.shouldEncodeElementDefault(descriptor, 0) || shellVersionCheckResponse.hasUpdate) {
                composite.encodeBooleanElement(descriptor, 0, shellVersionCheckResponse.hasUpdate);
            }
            if (composite.shouldEncodeElementDefault(descriptor, 1) || !Intrinsics.areEqual(shellVersionCheckResponse.version, "")) {
                composite.encodeStringElement(descriptor, 1, shellVersionCheckResponse.version);
            }
            if (composite.shouldEncodeElementDefault(descriptor, 2) || !Intrinsics.areEqual(shellVersionCheckResponse.sha256, "")) {
                composite.encodeStringElement(descriptor, 2, shellVersionCheckResponse.sha256);
            }
            if (composite.shouldEncodeElementDefault(descriptor, 3) || shellVersionCheckResponse.size != 0L) {
                composite.encodeLongElement(descriptor, 3, shellVersionCheckResponse.size);
            }
            if (composite.shouldEncodeElementDefault(descriptor, 4) || shellVersionCheckResponse.mandatory) {
                composite.encodeBooleanElement(descriptor, 4, shellVersionCheckResponse.mandatory);
            }
            if (composite.shouldEncodeElementDefault(descriptor, 5) || !Intrinsics.areEqual(shellVersionCheckResponse.releaseNotes, "")) {
                composite.encodeStringElement(descriptor, 5, shellVersionCheckResponse.releaseNotes);
            }
            if (composite.shouldEncodeElementDefault(descriptor, 6) || !Intrinsics.areEqual(shellVersionCheckResponse.minAppVersion, "")) {
                composite.encodeStringElement(descriptor, 6, shellVersionCheckResponse.minAppVersion);
            }
            if (composite.shouldEncodeElementDefault(descriptor, 7) || !Intrinsics.areEqual(shellVersionCheckResponse.storeUrl, "")) {
                composite.encodeStringElement(descriptor, 7, shellVersionCheckResponse.storeUrl);
            }
            if (composite.shouldEncodeElementDefault(descriptor, 8) || !Intrinsics.areEqual(shellVersionCheckResponse.downloadPageUrl, "")) {
                composite.encodeStringElement(descriptor, 8, shellVersionCheckResponse.downloadPageUrl);
            }
            composite.endStructure(descriptor);
        }
        
        @Override
        public void serialize(final Encoder encoder, final Object o) {
            serialize(encoder, (ShellVersionCheckResponse)o);
        }
        
        static {
            INSTANCE = new $serializer();

            // Wire names are snake_case. Their order sets indices 0..8, which the seen bits and
            // switch cases rely on, and the count 9 must match the number of names.
            final PluginGeneratedSerialDescriptor generatedDescriptor = new PluginGeneratedSerialDescriptor("com.lorvevel.club.network.http.ShellVersionCheckResponse", $serializer.INSTANCE, 9);
            // The true argument marks each element optional. That is why decoding accepts any of
            // them being missing.
            generatedDescriptor.addElement("has_update", true);
            generatedDescriptor.addElement("version", true);
            generatedDescriptor.addElement("sha256", true);
            generatedDescriptor.addElement("size", true);
            generatedDescriptor.addElement("mandatory", true);
            generatedDescriptor.addElement("release_notes", true);
            generatedDescriptor.addElement("min_app_version", true);
            generatedDescriptor.addElement("store_url", true);
            generatedDescriptor.addElement("download_page_url", true);
            descriptor = generatedDescriptor;
        }
    }
}
