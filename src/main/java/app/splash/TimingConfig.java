package app.splash;

/**
 * Timestamps start at 0 and started starts false.
 */
public final class TimingConfig {
    public boolean started;
    public long lastBytes;
    public long lastTimeMs;
    public long speedBytesPerSecond;
    public final long sampleIntervalMs;

    public TimingConfig() {
        // Fixed at 300 ms for every instance.
        sampleIntervalMs = 300L;
    }
}
