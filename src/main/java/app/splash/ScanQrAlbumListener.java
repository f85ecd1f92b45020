package app.splash;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.widget.Toast;

import androidx.activity.result.ActivityResultCallback;

import com.funpoker.app.R;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.lorvevel.club.ui.ScanQRActivity;

import java.io.IOException;
import java.io.InputStream;

/**
 * The album result of ScanQRActivity: decodes a QR code from the picked image and finishes with its text, as a camera scan does. No pick leaves the
 * scanner open; an image without a readable QR code says so and the scanner stays.
 */
public final class ScanQrAlbumListener implements ActivityResultCallback<Uri> {
    private final ScanQRActivity activity;

    public ScanQrAlbumListener(ScanQRActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onActivityResult(Uri uri) {
        if (uri == null || activity.resultDelivered) {
            return;
        }
        String text = decode(uri);
        if (text == null) {
            Toast.makeText(activity, R.string.scan_qr_no_code, Toast.LENGTH_SHORT).show();
            return;
        }
        activity.resultDelivered = true;
        activity.finishWithResult(text);
    }

    /** Returns the text of the QR code in the image, or null when it can't be read or holds none. */
    private String decode(Uri uri) {
        Bitmap bitmap;
        try (InputStream input = activity.getContentResolver().openInputStream(uri)) {
            bitmap = BitmapFactory.decodeStream(input);
        } catch (IOException | SecurityException e) {
            return null;
        }
        if (bitmap == null) {
            return null;
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        BinaryBitmap image = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(width, height, pixels)));
        try {
            return new QRCodeReader().decode(image).getText();
        } catch (ReaderException e) {
            return null;
        }
    }
}
