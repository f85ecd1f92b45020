package app.update;

/**
 * A stage of an update download as the progress dialog shows it: ConnectingState, RetryingState or
 * DownloadProgress.
 */
public abstract class DialogEvent {
}
