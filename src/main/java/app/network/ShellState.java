package app.network;

/**
 * Outcome of the background shell version check: AvailableShellStatus, ShellTooOldStatus,
 * NotConfiguredStatus or DeferredStatus.
 */
public interface ShellState {
}
