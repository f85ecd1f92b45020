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
 * One class with several behaviours chosen by kind. The meaning of owner and argument
 * depends on that value.
 */
public final class SwitchingLambda extends Lambda implements Function0 {
    public final Object argument;
    public final Object owner;
    public final int kind;

    public SwitchingLambda(Object owner, int kind, Object argument) {
        super(0);
        this.kind = kind;
        this.owner = owner;
        this.argument = argument;
    }

    @Override
    public final Object invoke() {
        int kind = this.kind;
        switch (kind) {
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
        int kind = this.kind;
        Object owner = this.owner;
        Object argument = this.argument;
        switch (kind) {
            case 0:
                // Kind 0: owner is the activity and argument the URL. Calling this before webView
                // is set throws.
                MainActivity mainActivity = (MainActivity) owner;
                WebView webView = mainActivity.webView;
                if (webView != null) {
                    webView.loadUrl((String) argument);
                    return;
                } else {
                    Intrinsics.throwUninitializedPropertyAccessException("webView");
                    throw null;
                }
            default:
                // Other kinds launch the manual shell install in the splash activity's lifecycle
                // scope. Here argument carries the version response.
                SplashActivity splashActivity = (SplashActivity) owner;
                Coroutines.launch(LifecycleScopes.lifecycleScope(splashActivity), null, null, (Function2<Object, Object, Object>) (scope, continuation) -> new ShellManualInstallTask(splashActivity, (ShellVersionCheckResponse) argument).invoke((Continuation) continuation), 3);
                return;
        }
    }
}
