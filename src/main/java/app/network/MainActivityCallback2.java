package app.network;

import android.content.ClipData;
import android.content.Intent;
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
import java.util.Set;

import org.json.JSONObject;
import platform.Coroutines;
import routing.AppRouting;

/**
 * MainActivity 的 Activity 結果回呼與 WindowInsets 監聽，依 kind 處理不同的結果。
 */
public final class MainActivityCallback2 implements OnApplyWindowInsetsListener, ActivityResultCallback<Object> {
    /**
     * The handler in a() depends on kind: 1 QR result, 2 gallery pick, 3 chat camera, 4 camera
     * permission, 5 microphone permission, 6 page permission grants, and any other value the file
     * chooser result.
     */
    public final int kind;
    public final MainActivity activity;

    public MainActivityCallback2(MainActivity activity, int kind) {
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
        int i = 0;
        SessionKey session = null;
        MainActivity activity = this.activity;
        switch (kind) {
            case 1:
                ActivityResult activityResult = (ActivityResult) p;
                MainActivityCompanion companion = MainActivity.Companion;
                Intrinsics.checkNotNullParameter(activity, "this$0");
                android.content.Intent intent = activityResult.getData();
                // A missing intent or extra becomes an empty string, so the page callback always
                // receives a string.
                String str = "";
                if (intent != null) {
                    String stringExtra = intent.getStringExtra("qr_text");
                    str = stringExtra == null ? "" : stringExtra;
                }
                WebView webView = activity.webView;
                if (webView == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("webView");
                    throw null;
                }
                // JSONObject.quote turns the text into a JavaScript string literal, so quotes or
                // newlines in the scan cannot break the script. The callback runs only if the page
                // defined it.
                webView.evaluateJavascript("window._NativeQRCallback && window._NativeQRCallback(" + JSONObject.quote(str) + ")", null);
                return;
            case 2:
                Uri uri = (Uri) p;
                MainActivityCompanion companion2 = MainActivity.Companion;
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
                ActivityResult activityResult2 = (ActivityResult) p;
                MainActivityCompanion companion3 = MainActivity.Companion;
                Intrinsics.checkNotNullParameter(activity, "this$0");
                int i2 = activityResult2.getResultCode();
                // -1 is RESULT_OK. Any other result discards the camera Uri.
                Uri uri2 = i2 == -1 ? activity.chatCameraUri : null;
                // The stored Uri is cleared on every result, so a later capture never reuses it.
                activity.chatCameraUri = null;
                if (uri2 == null) {
                    activity.clearImageCallback();
                    return;
                } else {
                    activity.dispatchNativeImage(uri2, "camera");
                    return;
                }
            case 4:
                Boolean bool = (Boolean) p;
                MainActivityCompanion companion4 = MainActivity.Companion;
                Intrinsics.checkNotNullParameter(activity, "this$0");
                ScanMode scanMode = activity.fileChooserMode;
                // The mode is taken and cleared before the grant is checked, so each request is
                // acted on only once.
                activity.fileChooserMode = null;
                if (!bool.booleanValue()) {
                    ScanMode fileChooserCamera = ScanMode.FILE_CHOOSER_CAMERA;
                    // The two photo modes get the photo message. Every other mode, including null,
                    // gets the scan message.
                    Toast.makeText(activity,
                            scanMode != fileChooserCamera && scanMode != ScanMode.CHAT_CAMERA ? R.string.camera_permission_scan_required
                            : R.string.camera_permission_photo_required, 0).show();
                    // A denied file-chooser camera still answers the WebView callback with null
                    // and drops it, which completes the page's pending file request.
                    if (scanMode == fileChooserCamera) {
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
                    mappedMode = CloudRefreshSwitchMap.$SwitchMap$app$network$EntryKind[scanMode.ordinal()];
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
                Boolean bool2 = (Boolean) p;
                MainActivityCompanion companion5 = MainActivity.Companion;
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
                boolean fileChooser = activity.canRecord(pending);
                String identity = pending.clientId;
                // Recording starts only for an active session with the activity in the foreground
                // and alive. Otherwise the session fails even when permission was granted.
                if (fileChooser && !activity.inBackground && !activity.isFinishing() && !activity.isDestroyed()) {
                    Intrinsics.checkNotNull(bool2);
                    if (bool2.booleanValue()) {
                        activity.startRecording(pending);
                    } else {
                        activity.cancelVoice(identity);
                        Toast.makeText(activity, R.string.microphone_permission_voice_required, 0).show();
                    }
                } else {
                    activity.cancelVoice(identity);
                }
                return;
            case 6:
                Map<String, Boolean> grants = (Map<String, Boolean>) p;
                MainActivityCompanion companion6 = MainActivity.Companion;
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
                    Set supportedResources = MediaPermissions.allowedResources;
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
                            if (i >= length) {
                                request.grant(request.getResources());
                                return;
                            }
                            String res = resources2[i];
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
                            if (Intrinsics.areEqual(grants.get(permission), Boolean.TRUE) || Coroutines.checkSelfPermission(activity, permission) == 0) {
                                i++;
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
                ActivityResult activityResult4 = (ActivityResult) p;
                MainActivityCompanion companion8 = MainActivity.Companion;
                Intrinsics.checkNotNullParameter(activity, "this$0");
                ValueCallback valueCallback3 = activity.fileChooserCallback;
                if (valueCallback3 != null) {
                    // Starts empty. An empty array is sent as null, which tells the WebView
                    // nothing was chosen.
                    Uri[] uriArr3 = new Uri[0];
                    if (activityResult4.getResultCode() == -1) {
                        android.content.Intent intent4 = activityResult4.getData();
                        // On RESULT_OK the order is ClipData (multi-select; 3 files give 3 Uris),
                        // then the single data Uri, then the camera Uri stored before launch.
                        if ((intent4 == null ? null : intent4.getClipData()) != null) {
                            Intrinsics.checkNotNull(intent4);
                            ClipData clipData3 = intent4.getClipData();
                            Intrinsics.checkNotNull(clipData3);
                            int itemCount2 = clipData3.getItemCount();
                            Uri[] uriArr4 = new Uri[itemCount2];
                            for (int i3 = 0; i3 < itemCount2; i3++) {
                                ClipData clipData4 = intent4.getClipData();
                                Intrinsics.checkNotNull(clipData4);
                                uriArr4[i3] = clipData4.getItemAt(i3).getUri();
                            }
                            uriArr3 = uriArr4;
                        } else if ((intent4 == null ? null : intent4.getData()) != null) {
                            Intrinsics.checkNotNull(intent4);
                            Uri data2 = intent4.getData();
                            Intrinsics.checkNotNull(data2);
                            uriArr3 = new Uri[]{data2};
                        } else {
                            Uri uri4 = activity.nativeImageUri;
                            if (uri4 != null) {
                                uriArr3 = new Uri[]{uri4};
                            }
                        }
                    }
                    valueCallback3.onReceiveValue(uriArr3.length == 0 ? null : uriArr3);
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
        MainActivityCompanion companion = MainActivity.Companion;
        MainActivity activity = this.activity;
        Intrinsics.checkNotNullParameter(activity, "this$0");
        Intrinsics.checkNotNullParameter(view, "<anonymous parameter 0>");
        WindowInsetsCompat windowInsetsCompat = insets;
        Insets bars = windowInsetsCompat.getInsets(7);
        Intrinsics.checkNotNullExpressionValue(bars, "getInsets(...)");
        Insets cutout = windowInsetsCompat.getInsets(128);
        Intrinsics.checkNotNullExpressionValue(cutout, "getInsets(...)");
        Insets ime = windowInsetsCompat.getInsets(8);
        Intrinsics.checkNotNullExpressionValue(ime, "getInsets(...)");
        float f = activity.getResources().getDisplayMetrics().density;
        // The top uses only the cutout when immersive. Otherwise it uses the larger of bars and
        // cutout.
        int i = activity.immersive ? cutout.top : Math.max(bars.top, cutout.top);
        int iMax = Math.max(bars.bottom, cutout.bottom);
        // Pixels divided by density give CSS px. For example, 96 px at density 3.0 gives 32.0.
        float f2 = i / f;
        float f3 = iMax / f;
        // bottomClear is the larger of the bar or cutout bottom and the keyboard bottom.
        int iMax2 = Math.max(iMax, ime.bottom);
        float f4 = iMax2 / f;
        boolean z = windowInsetsCompat.isVisible(8);
        int i2 = 0;
        if (z) {
            // The keyboard inset is the keyboard height above the bottom bars, clamped at 0 and
            // counted only when o(8) holds. For example, ime 900 px with bars 120 px at density 3
            // gives 260.00.
            int iMax3 = Math.max(0, ime.bottom - iMax);
            i2 = iMax3;
        }
        float f5 = i2 / f;
        WebView webView = activity.webView;
        if (webView == null) {
            Intrinsics.throwUninitializedPropertyAccessException("webView");
            throw null;
        }
        // Locale.US keeps a dot as the decimal mark. A comma would break both the CSS values and
        // the JS object literal.
        Locale locale = Locale.US;
        String str = String.format(locale, "%.1f", Arrays.copyOf(new Object[]{Float.valueOf(f2)}, 1));
        Intrinsics.checkNotNullExpressionValue(str, "format(...)");
        String str2 = String.format(locale, "%.1f", Arrays.copyOf(new Object[]{Float.valueOf(f3)}, 1));
        Intrinsics.checkNotNullExpressionValue(str2, "format(...)");
        String str3 = String.format(locale, "%.2f", Arrays.copyOf(new Object[]{Float.valueOf(f5)}, 1));
        Intrinsics.checkNotNullExpressionValue(str3, "format(...)");
        String str4 = String.format(locale, "%.2f", Arrays.copyOf(new Object[]{Float.valueOf(f4)}, 1));
        Intrinsics.checkNotNullExpressionValue(str4, "format(...)");
        String str5 = String.format(locale, "%.2f", Arrays.copyOf(new Object[]{Float.valueOf(f5)}, 1));
        Intrinsics.checkNotNullExpressionValue(str5, "format(...)");
        // Sets --sat, --sab and --keyboard-inset on the root element, then fires
        // native-keyboard-change. str3 and str5 carry the same value.
        StringBuilder sb = new StringBuilder("(function(){var r=document.documentElement.style;r.setProperty('--sat','");
        sb.append(str);
        sb.append("px');r.setProperty('--sab','");
        sb.append(str2);
        sb.append("px');r.setProperty('--keyboard-inset','");
        sb.append(str3).append("px');window.dispatchEvent(new CustomEvent('native-keyboard-change',{detail:{bottomClear:")
                .append(str4).append(",keyboardInset:");
        webView.evaluateJavascript(sb.append(str5).append("}}));})();").toString(), null);
        // The insets are returned unchanged, so they are not consumed here.
        return insets;
    }
}
