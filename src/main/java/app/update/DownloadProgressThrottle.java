/*
 * Mutable holder for rate-limiting progress reports: a fixed minimum gap of 150 ms, plus the due
 * time, byte counts and flag of a pending update. It has no logic of its own.
 */
package app.update;

public final class DownloadProgressThrottle {
    private static final long DEFAULT_PROGRESS_INTERVAL_MILLIS = 150;

    public final long minIntervalMs;
    public boolean hasPending;
    public long pendingEmitAtMs;
    public long lastKnownDownloadedBytes;
    public long pendingDownloadedBytes;
    public long pendingTotalBytes;

    public DownloadProgressThrottle() {
        this.minIntervalMs = DEFAULT_PROGRESS_INTERVAL_MILLIS;
    }
}
