/*
 * Runs as a no-argument callback tied to one network event id. If that event is still current, it
 * clears recoveringSession, failedSession and networkLost, then calls
 * MainActivity.resumeAfterRecovery.
 */
package app.network;

import app.webview.WebViewState;

import com.lorvevel.club.MainActivity;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

/** 若仍是同一個載入世代，清除網路恢復狀態後繼續。 */
public final class ResetSessionAction extends Lambda implements Function0 {
    public final long sessionId;
    public final MainActivity activity;

    public ResetSessionAction(long sessionId, MainActivity activity) {
        super(0);
        this.sessionId = sessionId;
        this.activity = activity;
    }

    @Override
    public final Object invoke() {
        MainActivity activity = this.activity;
        // Comparing with getNetworkEventId drops callbacks whose event has been replaced by a
        // newer one.
        if (this.sessionId == activity.getNetworkEventId()) {
            WebViewState state = activity.webViewState;
            state.recoveringSession = null;
            state.failedSession = null;
            activity.networkLost = false;
            MainActivity.resumeAfterRecovery(activity);
        }
        return Unit.INSTANCE;
    }
}
