package app.network

/** Counts MainActivityRunnable's reload attempts per URL; a URL is exhausted after maxAttempts. */
class ReloadRetryTracker(private val maxAttempts: Int = 3) {
    private val attempts = HashMap<String, Int>()

    fun isExhausted(url: String) = (attempts[url] ?: 0) >= maxAttempts

    fun recordAttempt(url: String) {
        attempts[url] = (attempts[url] ?: 0) + 1
    }
}
