package app.network;

import android.content.Intent;
import android.webkit.PermissionRequest;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import app.bridge.MediaPermissions;
import kotlin.text.StringsKt;
import platform.Coroutines;
import com.lorvevel.club.MainActivity;
import kotlin.collections.ArraysKt;
import kotlin.collections.CollectionsKt;
import kotlin.collections.EmptyList;
import kotlin.jvm.internal.Intrinsics;
import routing.AppRouting;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Routes file-chooser and media-permission requests from the WebView to MainActivity.
 */
public final class ShellChromeClient extends WebChromeClient {
    public final MainActivity activity;

    public ShellChromeClient(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final boolean onShowFileChooser(WebView webView, ValueCallback valueCallback, WebChromeClient.FileChooserParams fileChooserParams) {
        MainActivity mainActivity = this.activity;
        // Only one chooser callback is kept at a time. A previous pending one is answered with
        // null so its page stops waiting.
        ValueCallback previousCallback = mainActivity.fileChooserCallback;
        if (previousCallback != null) {
            previousCallback.onReceiveValue((Object) null);
        }
        mainActivity.fileChooserCallback = valueCallback;
        List acceptTypes;
        // Blank accept types are dropped. Null params or a null type array give an empty list.
        String[] acceptTypeArray = fileChooserParams != null ? fileChooserParams.getAcceptTypes() : null;
        if (acceptTypeArray != null) {
            ArrayList arrayList = new ArrayList();
            for (String type : acceptTypeArray) {
                Intrinsics.checkNotNull(type);
                if (!StringsKt.isBlank(type)) {
                    arrayList.add(type);
                }
            }
            acceptTypes = arrayList;
        } else {
            acceptTypes = EmptyList.INSTANCE;
        }
        // acceptsImages stays true when the list is empty or any type starts with "image". It
        // becomes false only when every remaining type is non-image.
        boolean acceptsImages = true;
        if (acceptTypes.isEmpty()) {
            acceptsImages = true;
        } else {
            acceptsImages = true;
            if (!acceptTypes.isEmpty()) {
                Iterator it = acceptTypes.iterator();
                while (true) {
                    if (!it.hasNext()) {
                        acceptsImages = false;
                        break;
                    }
                    String acceptType = (String) it.next();
                    Intrinsics.checkNotNull(acceptType);
                    if (StringsKt.startsWith(acceptType, "image", false)) {
                        break;
                    }
                }
            }
        }
        boolean isCaptureEnabled = fileChooserParams != null ? fileChooserParams.isCaptureEnabled() : false;
        // The camera opens only when images are acceptable and capture was requested. Otherwise a
        // system content picker is used.
        if (acceptsImages && isCaptureEnabled) {
            mainActivity.launchCamera();
        } else {
            Intent intent = new Intent("android.intent.action.GET_CONTENT");
            intent.addCategory("android.intent.category.OPENABLE");
            intent.setType(acceptsImages ? "image/*" : "*/*");
            boolean allowMultiple = false;
            // Mode 1 is FileChooserParams.MODE_OPEN_MULTIPLE, so the picker allows several files.
            if (fileChooserParams != null && fileChooserParams.getMode() == WebChromeClient.FileChooserParams.MODE_OPEN_MULTIPLE) {
                allowMultiple = true;
            }
            intent.putExtra("android.intent.extra.ALLOW_MULTIPLE", allowMultiple);
            // This path takes no camera photo, so nativeImageUri is reset.
            mainActivity.nativeImageUri = null;
            mainActivity.fileChooserLauncher.launch(intent);
        }
        return true;
    }

    @Override
    public final void onPermissionRequest(PermissionRequest permissionRequest) {
        Intrinsics.checkNotNullParameter(permissionRequest, "request");
        // A request from any other origin, or one asking for resources outside the allowed set,
        // falls through to deny().
        if (AppRouting.isAppUri(permissionRequest.getOrigin())) {
            String[] resources = permissionRequest.getResources();
            Intrinsics.checkNotNullExpressionValue(resources, "getResources(...)");
            if (MediaPermissions.allPermissionsAllowed(resources)) {
                ArrayList arrayList = new ArrayList();
                String[] resources2 = permissionRequest.getResources();
                Intrinsics.checkNotNullExpressionValue(resources2, "getResources(...)");
                boolean wantsAudio = ArraysKt.contains(resources2, "android.webkit.resource.AUDIO_CAPTURE");
                MainActivity mainActivity = this.activity;
                // A non-zero result means the Android permission is not yet granted and must be
                // asked for.
                if (wantsAudio && Coroutines.checkSelfPermission(mainActivity, "android.permission.RECORD_AUDIO") != 0) {
                    arrayList.add("android.permission.RECORD_AUDIO");
                }
                String[] resources3 = permissionRequest.getResources();
                Intrinsics.checkNotNullExpressionValue(resources3, "getResources(...)");
                if (ArraysKt.contains(resources3, "android.webkit.resource.VIDEO_CAPTURE") && Coroutines.checkSelfPermission(mainActivity, "android.permission.CAMERA") != 0) {
                    arrayList.add("android.permission.CAMERA");
                }
                // All required Android permissions are already held, so the web request is granted
                // at once.
                if (arrayList.isEmpty()) {
                    permissionRequest.grant(permissionRequest.getResources());
                    return;
                }
                // Only one request waits at a time. An older pending request is denied before this
                // one replaces it.
                PermissionRequest previousRequest = mainActivity.pendingPermissionRequest;
                if (previousRequest != null) {
                    previousRequest.deny();
                }
                mainActivity.pendingPermissionRequest = permissionRequest;
                // Duplicates are removed before the runtime permission dialog is launched.
                Object[] array = CollectionsKt.distinct(CollectionsKt.toList(arrayList)).toArray(new String[0]);
                mainActivity.webPermissionLauncher.launch((String[]) array);
                return;
            }
        }
        permissionRequest.deny();
    }

    @Override
    public final void onPermissionRequestCanceled(PermissionRequest permissionRequest) {
        Intrinsics.checkNotNullParameter(permissionRequest, "request");
        MainActivity mainActivity = this.activity;
        // The field is cleared only if the cancelled request is the one waiting, so a newer
        // pending request is kept.
        if (mainActivity.pendingPermissionRequest == permissionRequest) {
            mainActivity.pendingPermissionRequest = null;
        }
    }
}
