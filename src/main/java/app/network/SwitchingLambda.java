package app.network;

import android.webkit.WebView;

import app.splash.ShellManualInstallTask;
import com.lorvevel.club.MainActivity;
import com.lorvevel.club.network.http.ShellVersionCheckResponse;
import com.lorvevel.club.ui.SplashActivity;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;
import scopes.LifecycleScopes;
import kotlin.Unit;

import platform.Coroutines;
import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;

/**
 * One class with several behaviours chosen by switching_field. The meaning of $message and $idx
 * depends on that value.
 */
public final class SwitchingLambda extends Lambda implements Function0 {
    public final Object $idx;
    public final Object $message;
    public final int switching_field;

    public SwitchingLambda(Object message, int kind, Object idx) {
        super(0);
        this.switching_field = kind;
        this.$message = message;
        this.$idx = idx;
    }

    @Override
    public final Object invoke() {
        int i = this.switching_field;
        switch (i) {
            // Kinds 0 and 1 both call invokeAction, which branches again on the same field.
            case 0:
                invokeAction();
                return Unit.INSTANCE;
            default:
                invokeAction();
                return Unit.INSTANCE;
        }
    }

    public final void invokeAction() {
        int i = this.switching_field;
        Object obj = this.$message;
        Object obj2 = this.$idx;
        switch (i) {
            case 0:
                // Kind 0: $message is the activity and $idx the URL. Calling this before webView
                // is set throws.
                MainActivity mainActivity = (MainActivity) obj;
                WebView webView = mainActivity.webView;
                if (webView != null) {
                    webView.loadUrl((String) obj2);
                    return;
                } else {
                    Intrinsics.throwUninitializedPropertyAccessException("webView");
                    throw null;
                }
            default:
                // Other kinds launch the manual shell install in the splash activity's lifecycle
                // scope. Here $idx carries the version response.
                SplashActivity splashActivity = (SplashActivity) obj;
                Coroutines.launch(LifecycleScopes.lifecycleScope(splashActivity), null, null, (Function2<Object, Object, Object>) (scope, continuation) -> new ShellManualInstallTask(splashActivity, (ShellVersionCheckResponse) obj2).invoke((Continuation) continuation), 3);
                return;
        }
    }
}
