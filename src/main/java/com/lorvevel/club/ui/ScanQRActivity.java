/*
 * Runs a camera scanner limited to QR codes and returns the decoded text to the caller. onCreate
 * gives the DecoratedBarcodeView a QR-only decoder and starts continuous decoding into
 * ScanQrResultListener. The buttons btn_back and btn_album share ScanQrClickListener and are told
 * apart by the index 0 or 1. An image-picker launcher registered at construction feeds
 * ScanQrAlbumListener. finishWithResult sets RESULT_OK with the text and closes the activity, and
 * onPause and onResume stop and restart the scanner with the activity lifecycle.
 */
package com.lorvevel.club.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.activity.ComponentActivity;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;

import com.google.zxing.BarcodeFormat;

import java.util.Collections;

import com.funpoker.app.R;
import com.journeyapps.barcodescanner.BarcodeView;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;
import com.journeyapps.barcodescanner.DefaultDecoderFactory;

import kotlin.jvm.internal.Intrinsics;

import app.splash.ScanQrAlbumListener;
import app.splash.ScanQrClickListener;
import app.splash.ScanQrResultListener;

import java.util.List;

public final class ScanQRActivity extends ComponentActivity {

    /**
     * Registered in the constructor because result launchers must be registered before the
     * activity is started; GetContent takes a MIME type string as its input when launched.
     */
    public final ActivityResultLauncher<String> albumLauncher;
    /**
     * Assigned in onCreate; the lifecycle methods below stop with an uninitialized-property error
     * if it is still null.
     */
    public DecoratedBarcodeView barcodeView;
    public boolean resultDelivered;

    public ScanQRActivity() {
        ActivityResultContracts.GetContent contract = new ActivityResultContracts.GetContent();
        this.albumLauncher = registerForActivityResult(contract, new ScanQrAlbumListener(this));
    }

    /**
     * RESULT_OK, and the caller reads the text from the "qr_text" extra. finish closes the
     * scanner straight away.
     */
    public final void finishWithResult(String text) {
        Intent intent = new Intent();
        intent.putExtra("qr_text", text);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scan_qr);
        View scannerView = findViewById(R.id.barcode_scanner);
        Intrinsics.checkNotNullExpressionValue(scannerView, "findViewById(...)");
        DecoratedBarcodeView decoratedBarcodeView = (DecoratedBarcodeView) scannerView;
        this.barcodeView = decoratedBarcodeView;
        decoratedBarcodeView.setStatusText(getString(R.string.scan_qr_guide));
        DecoratedBarcodeView decoratedBarcodeView2 = this.barcodeView;
        if (decoratedBarcodeView2 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("barcodeView");
            throw null;
        }
        BarcodeView barcodeView = decoratedBarcodeView2.getBarcodeView();
        // Limiting decoding to QR_CODE keeps other barcode formats from being reported.
        List formats = Collections.singletonList(BarcodeFormat.QR_CODE);
        barcodeView.setDecoderFactory(new DefaultDecoderFactory(formats));
        DecoratedBarcodeView decoratedBarcodeView3 = this.barcodeView;
        if (decoratedBarcodeView3 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("barcodeView");
            throw null;
        }
        ScanQrResultListener scanQrResultListener = new ScanQrResultListener(this);
        // Continuous mode keeps passing decoded results to the listener for each hit instead of
        // stopping after the first.
        decoratedBarcodeView3.decodeContinuous(scanQrResultListener);
        // The second argument picks the action: 0 for btn_back and 1 for btn_album.
        findViewById(R.id.btn_back).setOnClickListener(new ScanQrClickListener(this, 0));
        findViewById(R.id.btn_album).setOnClickListener(new ScanQrClickListener(this, 1));
    }

    @Override
    public final void onPause() {
        super.onPause();
        DecoratedBarcodeView decoratedBarcodeView = this.barcodeView;
        if (decoratedBarcodeView == null) {
            Intrinsics.throwUninitializedPropertyAccessException("barcodeView");
            throw null;
        }
        // Releases the camera while the activity is not in the foreground; onResume reopens it.
        decoratedBarcodeView.pause();
    }

    @Override
    public final void onResume() {
        super.onResume();
        DecoratedBarcodeView decoratedBarcodeView = this.barcodeView;
        if (decoratedBarcodeView == null) {
            Intrinsics.throwUninitializedPropertyAccessException("barcodeView");
            throw null;
        }
        decoratedBarcodeView.resume();
    }
}
