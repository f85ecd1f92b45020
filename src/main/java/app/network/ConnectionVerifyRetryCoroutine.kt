/*
 * Awaits a deferred ZalroNo refresh outcome and turns it into a callback result, acting on it only
 * while requestId still matches the activity's networkEventId.
 */
package app.network

import com.lorvevel.club.MainActivity
import kotlinx.coroutines.Deferred
import java.util.concurrent.CancellationException

/** Waits for a ZalroNo refresh outcome and reports it if the network event is still current. */
class ConnectionVerifyRetryCoroutine(
    val deferredResult: Deferred<ZalroNoRefreshOutcome>,
    val callback: ((Boolean) -> Unit)?,
    val requestId: Long,
    val activity: MainActivity,
    val onReadyForExistingPage: (() -> Unit)?,
) {
    suspend fun run() {
        val outcome = try {
            deferredResult.await()
        } catch (_: CancellationException) {
            // A cancelled await reports false instead of leaving the callback unanswered.
            callback?.invoke(false)
            return
        }
        if (
            requestId == activity.networkEventId &&
            outcome.readyForExistingPage
        ) {
            onReadyForExistingPage?.invoke()
        }
        // A newer network event turns even a succeeded outcome into false.
        callback?.invoke(requestId == activity.networkEventId && outcome.succeeded)
    }
}
