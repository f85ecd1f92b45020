/*
 * Holds a suspending block and runs it again on each invoke.
 */
package app.splash

class ResumableBlock(
    private val block: suspend () -> Result<Unit>
) {
    suspend fun invoke(): Result<Unit> = block()
}
