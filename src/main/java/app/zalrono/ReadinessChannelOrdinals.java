/*
 * Table from ZalronoReadinessChannel ordinal to a switch case number: BUSINESS maps to 1,
 * WEBSOCKET maps to 2, and any other constant stays 0.
 */
package app.zalrono;

import com.zalrono.sdk.ZalronoReadinessChannel;

public abstract class ReadinessChannelOrdinals {

    /** Switch case index for each readiness channel ordinal. */
    public static final int[] $SwitchMap$com$zalrono$sdk$ZalronoReadinessChannel;

    static {
        int[] caseIndexes = new int[ZalronoReadinessChannel.values().length];
        try {
            caseIndexes[ZalronoReadinessChannel.BUSINESS.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        // Each entry is guarded separately, so a constant missing at run time leaves only its own
        // slot at 0.
        try {
            caseIndexes[ZalronoReadinessChannel.WEBSOCKET.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        $SwitchMap$com$zalrono$sdk$ZalronoReadinessChannel = caseIndexes;
    }
}
