package app.network

import com.lorvevel.club.MainActivity
import kotlinx.coroutines.Deferred
import java.util.concurrent.CancellationException

/** Waits for a ZalroNo refresh outcome and reports it if the network event is still current. */
class ConnectionVerifyCoroutine(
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
            // Cancellation is reported as failure and is not rethrown.
            callback?.invoke(false)
            return
        }
        // Only an outcome for the current network event counts.
        if (
            requestId == activity.networkEventId &&
            outcome.readyForExistingPage
        ) {
            onReadyForExistingPage?.invoke()
        }
        // An outcome for an older network event always reports false, even if it succeeded.
        callback?.invoke(requestId == activity.networkEventId && outcome.succeeded)
    }
}
