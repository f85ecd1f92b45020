/*
 * Click handler for ScanQRActivity whose type picks the action. Type 0 finishes the scan with an
 * empty result, and any other type opens the album launcher to pick an image.
 */
package app.splash;

import android.view.View;

import com.lorvevel.club.ui.ScanQRActivity;

public final class ScanQrClickListener implements View.OnClickListener {
    private final int type;
    private final ScanQRActivity activity;

    public ScanQrClickListener(ScanQRActivity activity, int type) {
        this.type = type;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        switch (this.type) {
            case 0:
                activity.finishWithResult("");
                break;
            default:
                activity.albumLauncher.launch("image/*");
                break;
        }
    }
}
