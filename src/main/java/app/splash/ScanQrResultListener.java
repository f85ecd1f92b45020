/*
 * Takes decoded barcodes from the scanner and passes the first non-null text to
 * ScanQRActivity.finishWithResult. resultDelivered is set first, so later callbacks are ignored.
 */
package app.splash;

import com.journeyapps.barcodescanner.BarcodeCallback;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.lorvevel.club.ui.ScanQRActivity;

public final class ScanQrResultListener implements BarcodeCallback {
    private final ScanQRActivity activity;

    @Override
    public final void barcodeResult(BarcodeResult result) {
        if (!activity.resultDelivered) {
            String detail = result.getText();
            // A result without text leaves the flag unset, so a later scan can still deliver.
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
