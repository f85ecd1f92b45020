package navigation

import android.webkit.ValueCallback
import androidx.activity.OnBackPressedCallback
import app.network.BackPressResultCallback
import com.lorvevel.club.MainActivity

/**
 * Back press goes to the page first: its window._NativeBackCallback returns true when it handled
 * it; any other answer sends the task to the back (BackPressResultCallback).
 */
class BackPressCallback(private val activity: MainActivity) : OnBackPressedCallback(true) {
    override fun handleOnBackPressed() {
        @Suppress("UNCHECKED_CAST")
        val callback = BackPressResultCallback(activity) as ValueCallback<String>
        if (activity.webViewDestroyed) return callback.onReceiveValue(null)
        activity.webView.evaluateJavascript("!!(window._NativeBackCallback&&window._NativeBackCallback())", callback)
    }
}
