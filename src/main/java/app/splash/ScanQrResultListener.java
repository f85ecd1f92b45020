package app.splash;

import com.lorvevel.club.ui.ScanQRActivity;

/**
 * Only the first non-null scan detail finishes the activity. Null details leave the flag unset, so
 * a later result can still be delivered.
 */
public final class ScanQrResultListener implements v3.a_2 {
    private final ScanQRActivity activity;

    @Override
    public final void a(v3.b_2 result) {
        if (!activity.resultDelivered) {
            String detail = result.a.a;
            if (detail != null) {
                activity.resultDelivered = true;
                activity.finishWithResult(detail);
            }
        }
    }

    public ScanQrResultListener(ScanQRActivity activity) {
        this.activity = activity;
    }
}
