/*
 * Drives a modal download-progress dialog over the splash activity. show inflates the layout,
 * keeps references to its views, resets the speed sampler and shows an AlertDialog. updateProgress
 * then refreshes the bar, percent, byte counts and speed from byte totals. showConnecting puts the
 * views back into a waiting state. Speed is sampled through the shared speedTracker, and progress
 * is held in currentProgress, which each method keeps at 2 or above. dismiss closes the dialog and
 * drops every view reference; after that the update methods still run but change no view.
 */
package app.splash;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.funpoker.app.R;
import com.lorvevel.club.ui.SplashActivity;
import kotlin.collections.ArraysKt;
import kotlin.ranges.RangesKt;
import kotlin.text.StringsKt;

import java.util.Arrays;
import java.util.Locale;

public final class UpdateProgressDialog {
    public final Activity activity;
    public AlertDialog dialog;
    public TextView titleView;
    public TextView notesView;
    public ProgressBar progressBar;
    public TextView percentView;
    public TextView speedView;
    public TextView bytesView;
    public TextView installButton;
    /**
     * Last speed sample: whether sampling has started, the byte count and elapsedRealtime time of
     * that sample, and the speed derived from it.
     */
    public final TimingConfig speedTracker = new TimingConfig();
    /**
     * Last percent shown on the bar. It starts at 2 and is reused whenever the total size is
     * unknown.
     */
    public int currentProgress = 2;

    public UpdateProgressDialog(SplashActivity activity) {
        this.activity = activity;
    }

    /**
     * Must run before the update methods can change any view, because the view fields are only set
     * here. Calling it again builds a new dialog and view set in place of the old references.
     */
    public final void show(String title, String notes, boolean cancelable, kotlin.jvm.functions.Function0 cancelCallback) {
        Context context = activity;
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_update_progress, null);
        titleView = (TextView) view.findViewById(R.id.update_title);
        notesView = (TextView) view.findViewById(R.id.update_notes);
        progressBar = (ProgressBar) view.findViewById(R.id.update_progress);
        percentView = (TextView) view.findViewById(R.id.update_percent);
        speedView = (TextView) view.findViewById(R.id.update_speed);
        bytesView = (TextView) view.findViewById(R.id.update_bytes);
        installButton = (TextView) view.findViewById(R.id.update_install_button);
        // Clearing the sampler makes the first updateProgress call seed a new sample instead of
        // comparing against an earlier download.
        TimingConfig tracker = speedTracker;
        tracker.started = false;
        tracker.lastBytes = 0L;
        tracker.lastTimeMs = 0L;
        tracker.speedBytesPerSecond = 0L;
        TextView titleText = titleView;
        if (titleText != null) {
            titleText.setText(title);
        }

        TextView notesText = notesView;
        if (notesText != null) {
            notesText.setText(notes);
        }

        TextView notesVisibility = notesView;
        if (notesVisibility != null) {
            // Notes that are empty or only whitespace hide the view instead of leaving a blank
            // gap.
            notesVisibility.setVisibility(StringsKt.isBlank(notes) ? View.GONE : View.VISIBLE);
        }

        currentProgress = 2;
        ProgressBar bar = progressBar;
        if (bar != null) {
            bar.setIndeterminate(false);
        }

        bar = progressBar;
        if (bar != null) {
            bar.setProgress(currentProgress);
        }

        TextView percentText = percentView;
        if (percentText != null) {
            percentText.setText(context.getString(R.string.progress_percent, new Object[]{currentProgress}));
        }

        TextView speedText = speedView;
        if (speedText != null) {
            speedText.setText(context.getString(R.string.download_speed_waiting));
        }

        TextView bytesText = bytesView;
        if (bytesText != null) {
            bytesText.setText(context.getString(R.string.download_bytes_waiting));
        }

        View button = installButton;
        if (button != null) {
            button.setVisibility(View.GONE);
        }

        // The cancelable flag goes both to the dialog and to the cancel listener, which also
        // receives cancelCallback.
        AlertDialog created = new AlertDialog.Builder(context).setView(view).setCancelable(cancelable).create();
        dialog = created;
        if (created != null) {
            created.setOnCancelListener(new CancelDismissListener(cancelable, cancelCallback));
        }

        Dialog current = dialog;
        if (current != null) {
            current.show();
        }

        // The window background is cleared after show, so only the inflated layout's own
        // background is drawn.
        current = dialog;
        if (current != null) {
            Window window = current.getWindow();
            if (window != null) {
                window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            }
        }
    }

    /**
     * Resets the sampler and shows the connecting text in the bytes view. Progress keeps its last
     * value but is raised to 2 if it is lower, so the bar never moves back here.
     */
    public final void showConnecting() {
        TimingConfig tracker = speedTracker;
        tracker.started = false;
        tracker.lastBytes = 0L;
        tracker.lastTimeMs = 0L;
        tracker.speedBytesPerSecond = 0L;
        currentProgress = Math.max(currentProgress, 2);
        ProgressBar bar = progressBar;
        if (bar != null) {
            bar.setIndeterminate(false);
        }

        bar = progressBar;
        if (bar != null) {
            // The true argument animates the move to the new value.
            bar.setProgress(currentProgress, true);
        }

        TextView percentText = percentView;
        Context context = activity;
        if (percentText != null) {
            percentText.setText(context.getString(R.string.progress_percent, new Object[]{currentProgress}));
        }

        TextView statusText = speedView;
        if (statusText != null) {
            statusText.setText(context.getString(R.string.download_speed_waiting));
        }

        statusText = bytesView;
        if (statusText != null) {
            statusText.setText(context.getString(R.string.connecting_update_server));
        }

    }

    /**
     * Views are nulled after dismiss, so later update calls skip all view work. The sampler and
     * currentProgress keep their values until the next show.
     */
    public final void dismiss() {
        Dialog current = dialog;
        if (current != null) {
            current.dismiss();
        }

        dialog = null;
        titleView = null;
        notesView = null;
        progressBar = null;
        percentView = null;
        speedView = null;
        bytesView = null;
        installButton = null;
    }

    /**
     * Negative inputs are treated as 0. A total of 0 or less means the size is unknown.
     */
    public final void updateProgress(final long downloadedBytes, final long totalBytes) {
        final long downloaded = RangesKt.coerceAtLeast(downloadedBytes, 0L);
        final long total = RangesKt.coerceAtLeast(totalBytes, 0L);
        final long nowMs = SystemClock.elapsedRealtime();
        final long downloadedClamped = RangesKt.coerceAtLeast(downloaded, 0L);
        TimingConfig sampler = speedTracker;
        long speedBytesPerSecond;
        // Recompute the speed only once the sampling interval has passed; otherwise reuse the last value.
        if (sampler.started && downloadedClamped >= sampler.lastBytes && nowMs >= sampler.lastTimeMs) {
            long elapsedMs = nowMs - sampler.lastTimeMs;
            if (elapsedMs >= sampler.sampleIntervalMs) {
                // Example: 512000 new bytes over 500 ms gives 512000 * 1000 / 500 = 1024000 bytes
                // per second, before coerceAtLeast is applied.
                sampler.speedBytesPerSecond = RangesKt.coerceAtLeast((downloadedClamped - sampler.lastBytes) * 1000L / elapsedMs, 0L);
                sampler.lastBytes = downloadedClamped;
                sampler.lastTimeMs = nowMs;
            }

            speedBytesPerSecond = sampler.speedBytesPerSecond;
        } else {
            // This is either the first call or a call where the count or clock went backwards. A
            // new sample starts and no speed is reported yet, so the label shows the waiting text.
            sampler.started = true;
            sampler.lastBytes = downloadedClamped;
            sampler.lastTimeMs = nowMs;
            sampler.speedBytesPerSecond = 0L;
            speedBytesPerSecond = 0L;
        }

        Context context = activity;
        if (total > 0L) {
            // Percent is downloaded * 100 / total, passed through coerceIn with 2 and 100. For 3 MB of 12
            // MB this is 25.
            int percent = (int) RangesKt.coerceIn(downloaded * 100L / total, 2L, 100L);
            currentProgress = percent;
            ProgressBar bar = progressBar;
            if (bar != null) {
                bar.setIndeterminate(false);
            }

            bar = progressBar;
            if (bar != null) {
                bar.setProgress(percent, true);
            }

            TextView percentText = percentView;
            if (percentText != null) {
                percentText.setText(context.getString(R.string.progress_percent, new Object[]{percent}));
            }

            TextView bytesText = bytesView;
            if (bytesText != null) {
                bytesText.setText(context.getString(R.string.download_bytes_progress, new Object[]{formatBytes(downloaded), formatBytes(total)}));
            }
        } else {
            // With an unknown total, the bar and percent stay at currentProgress and the bytes
            // view shows only the downloaded amount; for example, 5242880 shows as 5.0 MB.
            ProgressBar bar = progressBar;
            if (bar != null) {
                bar.setIndeterminate(false);
            }

            bar = progressBar;
            if (bar != null) {
                bar.setProgress(currentProgress, true);
            }

            TextView percentText = percentView;
            if (percentText != null) {
                percentText.setText(context.getString(R.string.progress_percent, new Object[]{currentProgress}));
            }

            TextView downloadText = bytesView;
            if (downloadText != null) {
                downloadText.setText(formatBytes(downloaded));
            }
        }

        TextView speedText = speedView;
        if (speedText != null) {
            String speedLabel;
            // Zero speed, as on the first sample or when no bytes arrived in the last interval,
            // shows the waiting text instead of 0 B/s.
            if (speedBytesPerSecond <= 0L) {
                speedLabel = context.getString(R.string.download_speed_waiting);
            } else {
                speedLabel = formatBytes(speedBytesPerSecond) + "/s";
            }

            speedText.setText(speedLabel);
        }

    }

    /**
     * Divides by 1024 until the value is below 1024 or the unit is GB, the largest. So 512 gives
     * 512 B, 1536 gives 1.5 KB, and 2199023255552 stays in GB as 2048.0 GB.
     */
    public static String formatBytes(long value) {
        double size = (double) RangesKt.coerceAtLeast(value, 0L);
        String[] units = new String[]{"B", "KB", "MB", "GB"};
        int unitIndex = 0;

        while (size >= 1024.0 && unitIndex < ArraysKt.getLastIndex(units)) {
            size /= 1024.0;
            ++unitIndex;
        }

        // Plain bytes print as a whole number. Larger units use one decimal and Locale.US, so the
        // decimal separator is always a dot.
        String result = unitIndex == 0 ? ((long) size) + " " + units[unitIndex] : String.format(Locale.US, "%.1f %s", Arrays.copyOf(new Object[]{size, units[unitIndex]}, 2));
        return result;
    }
}
