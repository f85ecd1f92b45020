package app.network;

/**
 * Outcome of the background web package version check: UpdateAvailable, ShellTooOldOutcome or
 * DeferredOutcome.
 */
public interface UpdateState {
}
