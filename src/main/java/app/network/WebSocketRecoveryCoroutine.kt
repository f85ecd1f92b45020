/*
 * Asks MainActivity to start recovery for a stalled WebSocket and waits for it; failures are only
 * logged.
 */
package app.network

import android.util.Log
import com.zalrono.sdk.ZalronoRecoveryReason
import com.lorvevel.club.MainActivity
import java.util.concurrent.CancellationException

/** Reports a stalled WebSocket to ZalroNo recovery. */
class WebSocketRecoveryCoroutine(val activity: MainActivity) {
    suspend fun run() {
        try {
            activity.startRecovery(
                ZalronoRecoveryReason.WEBSOCKET_STALLED,
            ).await()
        } catch (error: CancellationException) {
            // Cancellation is rethrown so the coroutine stops instead of logging it as a failure.
            throw error
        } catch (error: Exception) {
            Log.w(
                "ZalroNoProxyManager",
                "ZalroNo WebSocket recovery report failed",
                error,
            )
        }
    }
}
