package app.splash;

/**
 * Timestamps start at 0 and active starts false.
 */
public final class TimingConfig {
    private static final TimingConfigCompanion Companion = new TimingConfigCompanion();
    public boolean active;
    public long lastCheckedAt;
    public long lastUpdatedAt;
    public long nextCheckAt;
    public final long timeoutMs;

    public TimingConfig() {
        // Fixed at 300 ms for every instance.
        timeoutMs = 300L;
    }
}
