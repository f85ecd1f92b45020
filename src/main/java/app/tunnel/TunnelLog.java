package app.tunnel;

import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.ConcurrentLinkedDeque;

/**
 * Simple in-memory + Logcat logging for tunnel debugging.
 *
 * Logs are stored in a concurrent deque and can be accessed via
 * the debug endpoint at /__debug. Also outputs to Android Logcat.
 */
public abstract class TunnelLog {
    public static final ConcurrentLinkedDeque logBuffer = new ConcurrentLinkedDeque();
    public static final SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss.SSS", Locale.US);

    /**
     * Logs a message with the given tag.
     *
     * @param tag The log tag (e.g., "TunnelLocalProxy")
     * @param message The message to log
     */
    public static void log(String tag, String message) {
        String timestamp;
        // SimpleDateFormat is not thread-safe, and relay coroutines and handler threads log at once.
        synchronized (timeFormat) {
            timestamp = timeFormat.format(new Date());
        }
        String logEntry = timestamp + " [" + tag + "] " + message;

        // New entries go to the tail and the oldest leave from the head, so the /__debug dump
        // lists oldest first. Other threads can briefly see more than 200.
        logBuffer.addLast(logEntry);

        // Keep last 200 entries
        while (logBuffer.size() > 200) {
            logBuffer.pollFirst();
        }

        // Logcat gets the message without the timestamp, which only the buffer keeps.
        Log.d(tag, message);
    }
}
