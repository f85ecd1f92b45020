/*
 * Receives the string result of a script run in the WebView and moves the activity's task to the
 * background unless that result equals "true". Any other value, including null, sends the task
 * back.
 */
package app.network;

import android.app.Activity;
import android.webkit.ValueCallback;

import com.lorvevel.club.MainActivity;
import kotlin.jvm.internal.Intrinsics;

/**
 * JavaScript 執行結果回呼：結果不是 "true" 時將工作移到背景。
 */
public final class BackPressResultCallback implements ValueCallback {
    public final MainActivity activity;

    public BackPressResultCallback(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onReceiveValue(Object p0) {
        String result = (String) p0;
        Activity activity = this.activity;
        Intrinsics.checkNotNullParameter(activity, "this$0");
        if (!Intrinsics.areEqual(result, "true")) {
            activity.moveTaskToBack(true);
        }
    }
}
