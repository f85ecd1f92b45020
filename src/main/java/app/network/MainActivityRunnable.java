/*
 * Runs one of three UI actions on MainActivity, chosen by kind. Kind 0 shows the saved-to-gallery
 * toast. Kind 1 tells the page the image pick ended with null. Any other value tries a retry
 * reload for a pending URL. The retry path reads and updates the activity's retry tracker and
 * pendingUrl, so repeated runs count attempts until the tracker reports the URL exhausted.
 */
package app.network;

import android.webkit.WebView;
import android.widget.Toast;

import com.funpoker.app.R;
import com.lorvevel.club.MainActivity;
import kotlin.jvm.internal.Intrinsics;

/** MainActivity 的 Runnable，依 kind 執行不同動作。 */
public final class MainActivityRunnable implements Runnable {
    public final int kind;
    public final MainActivity activity;

    public MainActivityRunnable(MainActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void run() {
        int kind = this.kind;
        MainActivity activity = this.activity;
        switch (kind) {
            case 0:
                Intrinsics.checkNotNullParameter(activity, "this$0");
                Toast.makeText(activity, R.string.image_saved_to_gallery, Toast.LENGTH_SHORT).show();
                break;
            case 1:
                Intrinsics.checkNotNullParameter(activity, "this$0");
                WebView webView = activity.webView;
                if (webView == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("webView");
                    throw null;
                }
                // Passing null tells the page that the pick produced no image, and the guard skips
                // pages without the callback.
                webView.evaluateJavascript("window._NativeImagePickerCallback && window._NativeImagePickerCallback(null)", null);
                break;
            default:
                Intrinsics.checkNotNullParameter(activity, "this$0");
                // The retry goes ahead only while the activity is resumed, alive and not
                // suspended. Otherwise it returns without recording an attempt, so a later run can
                // still try.
                if (!activity.isFinishing() && !activity.isDestroyed() && activity.getLifecycle().getCurrentState().isAtLeast(androidx.lifecycle.Lifecycle.State.RESUMED) && !activity.reloadSuspended) {
                    String pendingUrl = activity.pendingUrl;
                    if (pendingUrl != null) {
                        // Once the tracker reports this URL exhausted, pendingUrl is cleared and
                        // this runnable stops retrying it.
                        if (activity.retryTracker().isExhausted(pendingUrl)) {
                            activity.pendingUrl = null;
                        } else {
                            // The attempt is recorded even when the reload below is skipped
                            // because reloading is disabled, a page is loading, or the WebView has
                            // no URL.
                            activity.retryTracker().recordAttempt(pendingUrl);
                            if (activity.reloadEnabled) {
                                WebView currentWebView = activity.webView;
                                if (currentWebView != null && !activity.pageLoading) {
                                    String url = currentWebView.getUrl();
                                    if (url != null) {
                                        WebView targetWebView = activity.webView;
                                        if (targetWebView == null) {
                                            Intrinsics.throwUninitializedPropertyAccessException("webView");
                                            throw null;
                                        }
                                        // The WebView's current URL is reloaded, not pendingUrl
                                        // itself.
                                        activity.reloadUrl(targetWebView, url);
                                    }
                                }
                            }
                        }
                    }
                }
                break;
        }
    }
}
