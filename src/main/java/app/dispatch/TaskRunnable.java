package app.dispatch;

import android.util.Log;
import android.webkit.WebView;

/** Runnables posted to the UI thread, chosen by kind; target and arg depend on kind. */
public final class TaskRunnable implements Runnable {
    public final Object target;
    public final int kind;
    public final Object arg;

    public TaskRunnable(Object target, int kind, Object arg) {
        this.target = target;
        this.kind = kind;
        this.arg = arg;
    }

    @Override
    public void run() {
        switch (kind) {
            case 6:
                // Debug builds: the page's state some seconds after it finished, under the
                // endpoint's debug key.
                WebView view = (WebView) target;
                Log.d("WebViewDebug", arg + " url=" + view.getUrl() + " title=" + view.getTitle() + " progress=" + view.getProgress());
                return;
            case 7:
                // A download stage on the update dialog: a (re)connect shows the connecting texts;
                // progress reaches the dialog through the download's progress callback.
                if (!(target instanceof app.update.DownloadProgress)) {
                    ((app.splash.UpdateProgressDialog) arg).showConnecting();
                }
                return;
            default:
                throw new IllegalArgumentException("Unknown task kind " + kind);
        }
    }
}
