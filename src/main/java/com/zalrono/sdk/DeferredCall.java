package com.zalrono.sdk;

import com.lorvevel.club.webview.WebAppInterface;
import kotlin.jvm.functions.Function0;

/**
 * Runnable that performs one of two callbacks later. kind is fixed by the constructor chosen: 0
 * for the Function0 overload, 1 for the WebAppInterface overload.
 */
public final class DeferredCall implements Runnable {

    // 0: call back into ZalronoWebViewProxy; otherwise: call back into WebAppInterface.
    public final int kind;
    /**
     * Passed unchanged to whichever callback kind selects.
     */
    public final long argument;
    public final Object target;

    public DeferredCall(long argument, Function0 callback) {
        this.kind = 0;
        this.argument = argument;
        this.target = callback;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.kind) {
            case 0:
                ZalronoWebViewProxy.clearActiveLeaseThenNotify(this.argument, (Function0) this.target);
                break;
            // Only the WebAppInterface constructor sets a nonzero kind, so target is always a
            // WebAppInterface here.
            default:
                WebAppInterface.updateStatusChangedAction((WebAppInterface) this.target, this.argument);
                break;
        }
    }

    public DeferredCall(WebAppInterface webAppInterface, long argument) {
        this.kind = 1;
        this.target = webAppInterface;
        this.argument = argument;
    }
}
