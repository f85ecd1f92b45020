/*
 * Tests ScanQRActivity's two ways of reading a QR code, the album picker and the camera listener,
 * plus its back button. The activity runs under a plain Application, so the app's own startup is
 * left out. Album tests click the album button, check the picker intent, and answer it through the
 * shadow with a generated PNG or with a cancel. Every successful path ends with the activity
 * finishing with RESULT_OK and the text in the "qr_text" extra, which resultText reads.
 */
package com.lorvevel.club.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.net.Uri;

import com.funpoker.app.R;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.journeyapps.barcodescanner.BarcodeResult;

import app.splash.ScanQrResultListener;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ScanQRActivityTest {

    /**
     * Fails unless the activity is finishing with RESULT_OK, so a caller gets the text only from a
     * completed scan.
     */
    private static String resultText(ScanQRActivity activity) {
        ShadowActivity shadow = shadowOf(activity);
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        return shadow.getResultIntent().getStringExtra("qr_text");
    }

    /** Clicks the album button and answers the picker with the given image file (null: nothing picked). */
    private static void pickImage(ScanQRActivity activity, File image) {
        activity.findViewById(R.id.btn_album).performClick();
        ShadowActivity shadow = shadowOf(activity);
        // Takes the pending picker request, which also clears it, so each call answers the request
        // made by its own click.
        Intent picker = shadow.getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());
        assertEquals("image/*", picker.getType());
        Intent data = image == null ? null : new Intent().setData(Uri.fromFile(image));
        // With no image the picker is answered as cancelled with null data, as a user backing out
        // of it would be.
        shadow.receiveResult(picker, image == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK, data);
    }

    /** A PNG with a QR code of the text, or a blank one when text is null. */
    private static File png(ScanQRActivity activity, String text) throws Exception {
        // 240 by 240 pixels, the same size passed to the encoder, so each matrix cell maps to
        // exactly one pixel.
        int size = 240;
        BufferedImage image = new BufferedImage(size, size, BufferedImage.TYPE_INT_RGB);
        BitMatrix matrix = text == null ? null : new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size, size);
        for (int y = 0; y < size; y++) {
            for (int x = 0; x < size; x++) {
                // Set bits become black on a white ground; with a null matrix every pixel is
                // white, giving an image with no code.
                image.setRGB(x, y, matrix != null && matrix.get(x, y) ? 0x000000 : 0xFFFFFF);
            }
        }
        // The same cache file is overwritten on each call, so a test that picks twice reads the
        // second image.
        File file = new File(activity.getCacheDir(), "pick.png");
        ImageIO.write(image, "png", file);
        return file;
    }

    @Test
    public void albumImageReturnsItsQrText() throws Exception {
        ScanQRActivity activity = Robolectric.setupActivity(ScanQRActivity.class);
        pickImage(activity, png(activity, "https://example.org/join?code=42"));
        assertEquals("https://example.org/join?code=42", resultText(activity));
    }

    @Test
    public void albumWithoutCodeSaysSoAndNoPickKeepsScanning() throws Exception {
        ScanQRActivity activity = Robolectric.setupActivity(ScanQRActivity.class);
        pickImage(activity, null);
        // A cancelled pick shows no toast and leaves the scanner running.
        assertNull(ShadowToast.getLatestToast());
        pickImage(activity, png(activity, null));
        // A blank image is picked, but no code is found: a toast says so and the screen stays
        // open.
        assertEquals(activity.getString(R.string.scan_qr_no_code), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void backReturnsEmptyText() {
        ScanQRActivity activity = Robolectric.setupActivity(ScanQRActivity.class);
        activity.findViewById(R.id.btn_back).performClick();
        // Back still returns RESULT_OK, but with an empty string, so callers must treat "" as
        // nothing scanned.
        assertEquals("", resultText(activity));
    }

    @Test
    public void cameraScanReturnsTheFirstText() {
        ScanQRActivity activity = Robolectric.setupActivity(ScanQRActivity.class);
        ScanQrResultListener listener = new ScanQrResultListener(activity);
        listener.barcodeResult(new BarcodeResult(new Result("first", null, null, BarcodeFormat.QR_CODE), null));
        // A second result arrives after the first has finished the activity and does not replace
        // the returned text.
        listener.barcodeResult(new BarcodeResult(new Result("second", null, null, BarcodeFormat.QR_CODE), null));
        assertEquals("first", resultText(activity));
    }

    @Test
    public void cameraFollowsTheScreen() {
        // Registers camera 0 so the barcode view has a camera to open under Robolectric.
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        ActivityController<ScanQRActivity> controller = Robolectric.buildActivity(ScanQRActivity.class).setup();
        assertNotNull(controller.get().barcodeView.getBarcodeView().getCameraInstance());
        // Pausing the activity releases the camera, and resuming opens it again.
        controller.pause();
        assertNull(controller.get().barcodeView.getBarcodeView().getCameraInstance());
        controller.resume();
        assertNotNull(controller.get().barcodeView.getBarcodeView().getCameraInstance());
    }
}
