package app.update;

/**
 * State for throttling progress reports; the minimum interval defaults to 150 ms.
 */
public final class DownloadProgressThrottle {
    private static final BooleanArrayAdapter Companion = new BooleanArrayAdapter();
    private static final long DEFAULT_PROGRESS_INTERVAL_MILLIS = 150;

    public final long minIntervalMillis;
    public boolean hasPending;
    public long lastEmitMillis;
    public long lastDownloadedBytes;
    public long pendingDownloadedBytes;
    public long pendingTotalBytes;

    public DownloadProgressThrottle() {
        this.minIntervalMillis = DEFAULT_PROGRESS_INTERVAL_MILLIS;
    }
}
