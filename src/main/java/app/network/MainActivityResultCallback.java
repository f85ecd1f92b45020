package app.network;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.View;
import android.webkit.PermissionRequest;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.Toast;

import app.bridge.MediaPermissions;
import app.bridge.SessionHolder;
import app.bridge.SessionKey;

import com.funpoker.app.R;
import com.lorvevel.club.MainActivity;
import com.lorvevel.club.ui.ScanQRActivity;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.core.graphics.Insets;
import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.WindowInsetsCompat;
import kotlin.jvm.internal.Intrinsics;

import java.util.Arrays;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;
import platform.Coroutines;
import routing.AppRouting;

/**
 * MainActivity 的 Activity 結果回呼與 WindowInsets 監聽，依 kind 處理不同的結果。
 */
public final class MainActivityResultCallback implements OnApplyWindowInsetsListener, ActivityResultCallback<Object> {
    /**
     * The handler in onActivityResult() depends on kind: 1 QR result, 2 gallery pick, 3 chat camera, 4 camera
     * permission, 5 microphone permission, 6 page permission grants, and any other value the file
     * chooser result.
     */
    public final int kind;
    public final MainActivity activity;

    public MainActivityResultCallback(MainActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    /**
     * The type of p follows kind (activity result, Uri, Boolean or permission map), so a wrong
     * kind fails on the cast.
     */
    @Override
    public final void onActivityResult(Object p) {
        int kind = this.kind;
        int mappedMode = -1;
        int index = 0;
        MainActivity activity = this.activity;
        switch (kind) {
            case 1:
                ActivityResult scanResult = (ActivityResult) p;
                Intrinsics.checkNotNullParameter(activity, "this$0");
                android.content.Intent intent = scanResult.getData();
                // A missing intent or extra becomes an empty string, so the page callback always
                // receives a string.
                String qrText = "";
                if (intent != null) {
                    String stringExtra = intent.getStringExtra("qr_text");
                    qrText = stringExtra == null ? "" : stringExtra;
                }
                WebView webView = activity.webView;
                if (webView == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("webView");
                    throw null;
                }
                // JSONObject.quote turns the text into a JavaScript string literal, so quotes or
                // newlines in the scan cannot break the script. The callback runs only if the page
                // defined it.
                webView.evaluateJavascript("window._NativeQRCallback && window._NativeQRCallback(" + JSONObject.quote(qrText) + ")", null);
                return;
            case 2:
                Uri uri = (Uri) p;
                Intrinsics.checkNotNullParameter(activity, "this$0");
                // A null Uri means nothing was picked, so the picker is cancelled.
                if (uri == null) {
                    activity.clearImageCallback();
                    return;
                } else {
                    activity.dispatchNativeImage(uri, "gallery");
                    return;
                }
            case 3:
                ActivityResult cameraResult = (ActivityResult) p;
                Intrinsics.checkNotNullParameter(activity, "this$0");
                int resultCode = cameraResult.getResultCode();
                // Any result but RESULT_OK discards the camera Uri.
                Uri capturedUri = resultCode == Activity.RESULT_OK ? activity.chatCameraUri : null;
                // The stored Uri is cleared on every result, so a later capture never reuses it.
                activity.chatCameraUri = null;
                if (capturedUri == null) {
                    activity.clearImageCallback();
                    return;
                } else {
                    activity.dispatchNativeImage(capturedUri, "camera");
                    return;
                }
            case 4:
                Boolean cameraGranted = (Boolean) p;
                Intrinsics.checkNotNullParameter(activity, "this$0");
                ScanMode scanMode = activity.fileChooserMode;
                // The mode is taken and cleared before the grant is checked, so each request is
                // acted on only once.
                activity.fileChooserMode = null;
                if (!cameraGranted.booleanValue()) {
                    // The two photo modes get the photo message. Every other mode, including null,
                    // gets the scan message.
                    Toast.makeText(activity,
                            scanMode != ScanMode.FILE_CHOOSER_CAMERA && scanMode != ScanMode.CHAT_CAMERA ? R.string.camera_permission_scan_required
                            : R.string.camera_permission_photo_required, Toast.LENGTH_SHORT).show();
                    // A denied file-chooser camera still answers the WebView callback with null
                    // and drops it, which completes the page's pending file request.
                    if (scanMode == ScanMode.FILE_CHOOSER_CAMERA) {
                        ValueCallback valueCallback = activity.fileChooserCallback;
                        if (valueCallback != null) {
                            valueCallback.onReceiveValue(null);
                        }
                        activity.fileChooserCallback = null;
                    }
                    if (scanMode == ScanMode.CHAT_CAMERA) {
                        activity.clearImageCallback();
                        return;
                    }
                    return;
                }
                if (scanMode != null) {
                    // A null mode leaves -1, which falls to default and does nothing.
                    mappedMode = ScanModeSwitchMap.$SwitchMap$app$network$EntryKind[scanMode.ordinal()];
                }
                switch (mappedMode) {
                    case 1:
                        Intent intent2 = new Intent(activity, ScanQRActivity.class);
                        activity.qrScanLauncher.launch(intent2);
                        return;
                    case 2:
                        activity.launchCamera();
                        return;
                    case 3:
                        activity.launchChatCamera();
                        return;
                    default:
                        return;
                }
            case 5:
                Boolean microphoneGranted = (Boolean) p;
                Intrinsics.checkNotNullParameter(activity, "this$0");
                SessionHolder holder = activity.sessionHolder;
                SessionKey pending = holder.pendingSession;
                // The pending session is consumed once. If it is no longer current, the result is
                // ignored.
                holder.pendingSession = null;
                if (pending != null && !holder.isCurrentSession(pending)) {
                    pending = null;
                }
                if (pending == null) {
                    return;
                }
                boolean canRecord = activity.canRecord(pending);
                String identity = pending.clientId;
                // Recording starts only for an active session with the activity in the foreground
                // and alive. Otherwise the session fails even when permission was granted.
                if (canRecord && !activity.inBackground && !activity.isFinishing() && !activity.isDestroyed()) {
                    Intrinsics.checkNotNull(microphoneGranted);
                    if (microphoneGranted.booleanValue()) {
                        activity.startRecording(pending);
                    } else {
                        activity.cancelVoice(identity);
                        Toast.makeText(activity, R.string.microphone_permission_voice_required, Toast.LENGTH_SHORT).show();
                    }
                } else {
                    activity.cancelVoice(identity);
                }
                return;
            case 6:
                Map<String, Boolean> grants = (Map<String, Boolean>) p;
                Intrinsics.checkNotNullParameter(activity, "this$0");
                PermissionRequest request = activity.pendingPermissionRequest;
                if (request == null) {
                    return;
                }
                // Cleared before answering, so the request is granted or denied only once.
                activity.pendingPermissionRequest = null;
                // The request is denied unless V0 accepts the origin and allPermissionsAllowed
                // accepts every resource.
                if (AppRouting.isAppUri(request.getOrigin())) {
                    String[] resources = request.getResources();
                    Intrinsics.checkNotNullExpressionValue(resources, "getResources(...)");
                    if (MediaPermissions.allPermissionsAllowed(resources)) {
                        String[] resources2 = request.getResources();
                        Intrinsics.checkNotNullExpressionValue(resources2, "getResources(...)");
                        int length = resources2.length;
                        // Each resource must map to a runtime permission that the app holds.
                        // The first unknown resource or missing grant denies the whole request,
                        // and grant is called only after all of them pass.
                        while (true) {
                            if (index >= length) {
                                request.grant(request.getResources());
                                return;
                            }
                            String res = resources2[index];
                            String permission;
                            if (Intrinsics.areEqual(res, "android.webkit.resource.AUDIO_CAPTURE")) {
                                permission = "android.permission.RECORD_AUDIO";
                            } else if (Intrinsics.areEqual(res, "android.webkit.resource.VIDEO_CAPTURE")) {
                                permission = "android.permission.CAMERA";
                            } else {
                                request.deny();
                                return;
                            }
                            // Only the permissions not yet held were asked for: one absent from
                            // the map counts as granted when the app already holds it.
                            if (Intrinsics.areEqual(grants.get(permission), Boolean.TRUE) || Coroutines.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED) {
                                index++;
                            } else {
                                request.deny();
                                return;
                            }
                        }
                    } else {
                        request.deny();
                        return;
                    }
                } else {
                    request.deny();
                    return;
                }
            default:
                ActivityResult chooserResult = (ActivityResult) p;
                Intrinsics.checkNotNullParameter(activity, "this$0");
                ValueCallback chooserCallback = activity.fileChooserCallback;
                if (chooserCallback != null) {
                    // Starts empty. An empty array is sent as null, which tells the WebView
                    // nothing was chosen.
                    Uri[] chosenUris = new Uri[0];
                    if (chooserResult.getResultCode() == Activity.RESULT_OK) {
                        android.content.Intent chooserData = chooserResult.getData();
                        // On RESULT_OK the order is ClipData (multi-select; 3 files give 3 Uris),
                        // then the single data Uri, then the camera Uri stored before launch.
                        if ((chooserData == null ? null : chooserData.getClipData()) != null) {
                            Intrinsics.checkNotNull(chooserData);
                            ClipData clipData = chooserData.getClipData();
                            Intrinsics.checkNotNull(clipData);
                            int itemCount = clipData.getItemCount();
                            Uri[] clipUris = new Uri[itemCount];
                            for (int item = 0; item < itemCount; item++) {
                                ClipData itemClipData = chooserData.getClipData();
                                Intrinsics.checkNotNull(itemClipData);
                                clipUris[item] = itemClipData.getItemAt(item).getUri();
                            }
                            chosenUris = clipUris;
                        } else if ((chooserData == null ? null : chooserData.getData()) != null) {
                            Intrinsics.checkNotNull(chooserData);
                            Uri pickedUri = chooserData.getData();
                            Intrinsics.checkNotNull(pickedUri);
                            chosenUris = new Uri[]{pickedUri};
                        } else {
                            Uri cameraImageUri = activity.nativeImageUri;
                            if (cameraImageUri != null) {
                                chosenUris = new Uri[]{cameraImageUri};
                            }
                        }
                    }
                    chooserCallback.onReceiveValue(chosenUris.length == 0 ? null : chosenUris);
                    // Both are cleared after answering, so the callback is never invoked twice.
                    activity.fileChooserCallback = null;
                    activity.nativeImageUri = null;
                    return;
                }
                return;
        }
    }

    /**
     * Pushes safe-area and keyboard sizes to the page as CSS pixels each time the insets change.
     */
    @Override
    public final WindowInsetsCompat onApplyWindowInsets(View view, WindowInsetsCompat insets) {
        MainActivity activity = this.activity;
        Intrinsics.checkNotNullParameter(activity, "this$0");
        Intrinsics.checkNotNullParameter(view, "<anonymous parameter 0>");
        Insets bars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
        Intrinsics.checkNotNullExpressionValue(bars, "getInsets(...)");
        Insets cutout = insets.getInsets(WindowInsetsCompat.Type.displayCutout());
        Intrinsics.checkNotNullExpressionValue(cutout, "getInsets(...)");
        Insets ime = insets.getInsets(WindowInsetsCompat.Type.ime());
        Intrinsics.checkNotNullExpressionValue(ime, "getInsets(...)");
        float density = activity.getResources().getDisplayMetrics().density;
        // The top uses only the cutout when immersive. Otherwise it uses the larger of bars and
        // cutout.
        int top = activity.immersive ? cutout.top : Math.max(bars.top, cutout.top);
        int barsBottom = Math.max(bars.bottom, cutout.bottom);
        // Pixels divided by density give CSS px. For example, 96 px at density 3.0 gives 32.0.
        float safeTop = top / density;
        float safeBottom = barsBottom / density;
        // bottomClear is the larger of the bar or cutout bottom and the keyboard bottom.
        int bottomClear = Math.max(barsBottom, ime.bottom);
        float bottomClearCss = bottomClear / density;
        boolean imeVisible = insets.isVisible(WindowInsetsCompat.Type.ime());
        int keyboardInset = 0;
        if (imeVisible) {
            // The keyboard inset is the keyboard height above the bottom bars, clamped at 0 and
            // counted only when the keyboard is visible. For example, ime 900 px with bars 120 px
            // at density 3 gives 260.00.
            keyboardInset = Math.max(0, ime.bottom - barsBottom);
        }
        float keyboardInsetCss = keyboardInset / density;
        WebView webView = activity.webView;
        if (webView == null) {
            Intrinsics.throwUninitializedPropertyAccessException("webView");
            throw null;
        }
        // Locale.US keeps a dot as the decimal mark. A comma would break both the CSS values and
        // the JS object literal.
        Locale locale = Locale.US;
        String safeTopText = String.format(locale, "%.1f", Arrays.copyOf(new Object[]{Float.valueOf(safeTop)}, 1));
        Intrinsics.checkNotNullExpressionValue(safeTopText, "format(...)");
        String safeBottomText = String.format(locale, "%.1f", Arrays.copyOf(new Object[]{Float.valueOf(safeBottom)}, 1));
        Intrinsics.checkNotNullExpressionValue(safeBottomText, "format(...)");
        String keyboardInsetText = String.format(locale, "%.2f", Arrays.copyOf(new Object[]{Float.valueOf(keyboardInsetCss)}, 1));
        Intrinsics.checkNotNullExpressionValue(keyboardInsetText, "format(...)");
        String bottomClearText = String.format(locale, "%.2f", Arrays.copyOf(new Object[]{Float.valueOf(bottomClearCss)}, 1));
        Intrinsics.checkNotNullExpressionValue(bottomClearText, "format(...)");
        String keyboardInsetDetail = String.format(locale, "%.2f", Arrays.copyOf(new Object[]{Float.valueOf(keyboardInsetCss)}, 1));
        Intrinsics.checkNotNullExpressionValue(keyboardInsetDetail, "format(...)");
        // Sets --sat, --sab and --keyboard-inset on the root element, then fires
        // native-keyboard-change. keyboardInsetText and keyboardInsetDetail carry the same value.
        StringBuilder sb = new StringBuilder("(function(){var r=document.documentElement.style;r.setProperty('--sat','");
        sb.append(safeTopText);
        sb.append("px');r.setProperty('--sab','");
        sb.append(safeBottomText);
        sb.append("px');r.setProperty('--keyboard-inset','");
        sb.append(keyboardInsetText).append("px');window.dispatchEvent(new CustomEvent('native-keyboard-change',{detail:{bottomClear:")
                .append(bottomClearText).append(",keyboardInset:");
        webView.evaluateJavascript(sb.append(keyboardInsetDetail).append("}}));})();").toString(), null);
        // The insets are returned unchanged, so they are not consumed here.
        return insets;
    }
}
