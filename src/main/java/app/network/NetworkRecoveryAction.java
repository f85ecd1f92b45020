/*
 * Handles the boolean result of a connectivity check started for one network event, identified by
 * sessionId. Results whose id no longer matches the activity's current network event id are
 * ignored. A connected result clears the recovery markers in WebViewState. A failed check while
 * the system still reports a network either starts one recovery reload, or, on the recovery
 * branch, reports failure to the page once. recoveringSession and failedSession hold the event id
 * so that each step runs once per event.
 */
package app.network;

import android.webkit.WebView;

import app.network2.NetworkState;
import app.webview.WebViewState;

import com.lorvevel.club.MainActivity;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

/** 網路檢查結果回呼，僅處理仍屬當前載入世代的結果。 */
public final class NetworkRecoveryAction extends Lambda implements Function1 {
    public final long sessionId;
    public final MainActivity activity;
    /**
     * isRecovery selects the branch that expects recoveringSession to be set already for this
     * event.
     */
    public final boolean isRecovery;

    public NetworkRecoveryAction(long sessionId, MainActivity activity, boolean isRecovery) {
        super(1);
        this.sessionId = sessionId;
        this.activity = activity;
        this.isRecovery = isRecovery;
    }

    @Override
    public final Object invoke(Object p) {
        boolean connected = ((Boolean) p).booleanValue();
        MainActivity activity = this.activity;
        long currentSessionId = activity.getNetworkEventId();
        long sessionId = this.sessionId;
        if (sessionId == currentSessionId) {
            WebViewState state = activity.webViewState;
            if (connected) {
                state.recoveringSession = null;
                state.failedSession = null;
                activity.networkLost = false;
                return Unit.INSTANCE;
            }
            NetworkState networkState = activity.networkState;
            // When the system reports no network at all, only networkLost is set. The reload path
            // runs only when the system reports a connection but the check failed.
            if (networkState != null && networkState.connected) {
                activity.networkLost = true;
                if (this.isRecovery) {
                    Long recovering = state.recoveringSession;
                    if (recovering != null && recovering.longValue() == sessionId) {
                        Long failed = state.failedSession;
                        // failedSession stops the same event's failure from being reported twice.
                        if (failed == null || failed.longValue() != sessionId) {
                            state.failedSession = Long.valueOf(sessionId);
                            // In the background the markers are cleared instead of notifying the
                            // page.
                            if (activity.inBackground) {
                                state.recoveringSession = null;
                                state.failedSession = null;
                                return Unit.INSTANCE;
                            }
                            // networkLost is reset before the event is fired, and the page is left
                            // to handle the failure.
                            activity.networkLost = false;
                            WebView webView = activity.webView;
                            if (webView == null) {
                                Intrinsics.throwUninitializedPropertyAccessException("webView");
                                throw null;
                            }
                            webView.evaluateJavascript("window.dispatchEvent(new Event('native-network-recovery-failed'))", null);
                        }
                    }
                } else {
                    Long recovering = state.recoveringSession;
                    // For event 7 with recoveringSession null, this sets it to 7, clears
                    // failedSession and reloads; a second failed check for event 7 on this branch
                    // skips the reload.
                    if (recovering == null || recovering.longValue() != sessionId) {
                        state.recoveringSession = Long.valueOf(sessionId);
                        state.failedSession = null;
                        activity.reloadPage(true);
                    }
                }
            } else {
                activity.networkLost = true;
            }
        }
        return Unit.INSTANCE;
    }
}
