/*
 * Runs one of three tasks picked by kind, with four untyped fields whose meaning depends on that
 * kind. Kinds 0 and 1 pass the web bridge, an Intent, a boolean holder and a CountDownLatch to the
 * bridge's static query and launch helpers. Every other kind delivers a voice-record payload to
 * the page, but only after checks on the activity, the WebView's current URL, the origin's routing
 * and the pending session.
 */
package app.bridge;

import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;

import kotlin.jvm.internal.Intrinsics;
import routing.AppRouting;
import kotlin.jvm.internal.Ref;

import com.lorvevel.club.MainActivity;
import com.lorvevel.club.webview.WebAppInterface;

import java.io.Serializable;
import java.util.concurrent.CountDownLatch;

/**
 * Runs one of three bridge tasks chosen by {@code kind}: two intent requests handled by
 * {@link WebAppInterface}, or the native voice-record callback into the page.
 */
public final class BridgeRunnable implements Runnable {

    /**
     * Only 0 and 1 are matched explicitly; any other value, including a negative one, takes the
     * voice-record path.
     */
    public final int kind;
    /**
     * Each field is cast in run to the type its kind needs, so a mismatched argument fails there
     * with ClassCastException rather than in the constructor.
     */
    public final Object owner;
    public final Object origin;
    public final Serializable extra;
    public final Object payload;

    public BridgeRunnable(
        Object owner,
        Object origin,
        Serializable extra,
        Object payload,
        int kind
    ) {
        this.kind = kind;
        this.owner = owner;
        this.origin = origin;
        this.extra = extra;
        this.payload = payload;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0:
                WebAppInterface.queryIntent(
                    (WebAppInterface) owner,
                    (Intent) origin,
                    (Ref.BooleanRef) extra,
                    (CountDownLatch) payload
                );
                return;
            case 1:
                WebAppInterface.launchIntent(
                    (WebAppInterface) owner,
                    (Intent) origin,
                    (Ref.BooleanRef) extra,
                    (CountDownLatch) payload
                );
                return;
            default: {
                final MainActivity activity = (MainActivity) owner;
                final String originUrl = (String) origin;
                final String extraValue = (String) extra;
                final String payloadJson = (String) payload;
                // Owner, origin and payload must be non-null or this throws; extraValue is left
                // unchecked because null is a meaningful case further down.
                Intrinsics.checkNotNullParameter(activity, "this$0");
                Intrinsics.checkNotNullParameter(originUrl, "$origin");
                Intrinsics.checkNotNullParameter(payloadJson, "$payload");
                if (activity.isFinishing()) return;
                WebView webView = activity.webView;
                // An unassigned webView throws here instead of returning quietly.
                if (webView == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("webView");
                    throw null;
                }
                // Only deliver to the page that is still showing the requesting origin.
                if (!Intrinsics.areEqual(webView.getUrl(), originUrl)) return;
                Uri originUri = Uri.parse(originUrl);
                if (!AppRouting.isAppUri(originUri)) return;
                // A null extra is turned away while a session is pending; for example extra "x"
                // with a pending session still passes, as does null with no pending session.
                if (extraValue == null && activity.sessionHolder.pendingSession != null) return;
                WebView currentWebView = activity.webView;
                if (currentWebView != null) {
                    // The window._NativeVoiceRecordCallback && guard makes this a no-op on pages
                    // without the callback; payloadJson is spliced in unquoted, so it must already
                    // be a JavaScript expression such as an object literal.
                    currentWebView.evaluateJavascript(
                        "window._NativeVoiceRecordCallback && window._NativeVoiceRecordCallback(" + payloadJson + ")",
                        null
                    );
                    return;
                } else {
                    Intrinsics.throwUninitializedPropertyAccessException("webView");
                    throw null;
                }
            }
        }
    }
}
