package app.network;

/** What the camera permission was asked for; ScanModeSwitchMap maps these in this order. */
public enum ScanMode {
    QR_SCAN,
    FILE_CHOOSER_CAMERA,
    CHAT_CAMERA
}
