/*
 * Startup failure that carries a ZalronoSdkStartupDiagnostic, whose developer message becomes the
 * exception message; getDiagnostic returns the same object.
 */
package com.zalrono.sdk;

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class ZalronoSdkStartupException extends IllegalStateException {

    private final ZalronoSdkStartupDiagnostic diagnostic;

    public ZalronoSdkStartupException(ZalronoSdkStartupDiagnostic diagnostic, Throwable cause, int mask, DefaultConstructorMarker marker) {
        // Default-argument constructor: when bit 2 of mask is set, the given cause is dropped and
        // null is passed instead.
        this(diagnostic, (mask & 2) != 0 ? null : cause);
    }

    public final ZalronoSdkStartupDiagnostic getDiagnostic() {
        return this.diagnostic;
    }

    public ZalronoSdkStartupException(ZalronoSdkStartupDiagnostic diagnostic, Throwable cause) {
        super(diagnostic.getDeveloperMessage(), cause);
        this.diagnostic = diagnostic;
    }
}
