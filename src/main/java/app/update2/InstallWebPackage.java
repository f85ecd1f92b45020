/*
 * Builds a WebPackageStore on the app files directory and uses the owner's context and JSON
 * instance. The steps run strictly in order: hash check, clean web_temp, unzip, asset check,
 * version.json, activate, preference reset, and each step relies on the one before. The activated
 * flag records whether the store has already swapped directories, and that decides which cleanup
 * the catch block performs.
 */
package app.update2;

import android.content.Context;

import com.lorvevel.club.update.VersionInfo;

import app.webview.WebViewState;
import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.io.FilesKt;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;
import security.ApkChecks;

import java.io.File;
import kotlin.io.FilesKt;
import kotlin.text.Charsets;

/**
 * Suspend body that checks a downloaded web package against expectedHash, stages it in web_temp,
 * writes version.json and activates it, then resets the per-version preference state. Any
 * exception is caught and returned as a failure; WebViewState.storeVerified turns the outcome into
 * a Result.
 */
public final class InstallWebPackage extends SuspendLambda implements Function2<Object, Object, Object> {
    public final WebViewState owner;
    public final VersionInfo versionInfo;
    public final File packageDir;
    public final String expectedHash;

    public InstallWebPackage(WebViewState owner, File packageDir, String expectedHash, VersionInfo versionInfo, Continuation completion) {
        super(2, completion);
        this.owner = owner;
        this.packageDir = packageDir;
        this.expectedHash = expectedHash;
        this.versionInfo = versionInfo;
    }

    @Override public final Continuation create(Object value, Continuation completion) {
        return new InstallWebPackage(this.owner, this.packageDir, this.expectedHash, this.versionInfo, completion);
    }

    @Override public final Object invoke(Object value, Object completion) {
        // invoke returns the body's own result, unlike the install actions, so the caller receives
        // either Unit or the failure value.
        return ((InstallWebPackage) create(value, (Continuation) completion)).invokeSuspend(Unit.INSTANCE);
    }

    @Override public final Object invokeSuspend(Object result) {
        boolean activated = false;
        CoroutineSingletons suspended = CoroutineSingletons.COROUTINE_SUSPENDED;
        ResultKt.throwOnFailure(result);
        Object outcome;
        Object versionJsonPattern = WebPackageStore.VERSION_JSON_PATTERN;
        Context receiver = (Context) owner.context;
        File filesDir = receiver.getFilesDir();

        Intrinsics.checkNotNullExpressionValue(filesDir, "getFilesDir(...)");
        // store.dir is the files directory, so the store's web, web_old and web_temp are the same
        // directories as the web_temp path built from the context below.
        WebPackageStore store = new WebPackageStore(filesDir);
        try {
            String actualHash = ApkChecks.fileHash(packageDir);
            String expected = expectedHash;
            // The compare ignores case, so hashes that differ only in letter case match. On a
            // mismatch the downloaded file is deleted and a SecurityException is returned as a
            // failure value rather than thrown, so the catch-block cleanup does not run.
            if (!StringsKt.equals(actualHash, expected, true)) {
                packageDir.delete();
                String mismatchMessage = "Hash mismatch: expected=" + expected + ", actual=" + actualHash;
                Object failure = ResultKt.createFailure(new SecurityException(mismatchMessage));
                return failure;
            }
            Context appContext = (Context) owner.context;
            File tempDir = new File(appContext.getFilesDir(), "web_temp");
            // Clearing web_temp first keeps files left by an earlier attempt out of the new
            // unpack.
            FilesKt.deleteRecursively(tempDir);
            tempDir.mkdirs();
            File source = packageDir;
            File destination = tempDir;
            WebPackageZip.unzip(source, destination);
            // validatePackage throws when index.html or a referenced asset is missing. That sends
            // control to the catch block before version.json is written or anything is activated.
            HtmlAssetValidator.validatePackage(destination);
            File versionFile = new File(destination, "version.json");
            kotlinx.serialization.json.Json jsonSerializer = (kotlinx.serialization.json.Json) owner.json;
            VersionInfo info = versionInfo;
            String versionJson = jsonSerializer.encodeToString(VersionInfo.Companion.serializer(), info);
            // Written after unzipping, so it replaces any version.json from the archive. activate
            // depends on it, because isValidPackage needs a version value read from this file.
            FilesKt.writeText(versionFile, versionJson, Charsets.UTF_8);
            boolean scheduled = store.activate();
            if (!scheduled) {
                throw new IllegalStateException("Failed to activate resource package");
            }
            // Set only after the directory swap succeeded; from here on, a failure leads to
            // rollback in every case.
            activated = true;
            File apkToInstall = packageDir;
            apkToInstall.delete();
            Context context = (Context) owner.context;
            Intrinsics.checkNotNullParameter(context, "context");
            android.content.SharedPreferences preferences = context.getSharedPreferences("update_prefs", Context.MODE_PRIVATE);
            String targetVersion = versionInfo.getVersion();
            Intrinsics.checkNotNullParameter(targetVersion, "version");
            // Per-version keys are reset only when StringsKt.isBlank returns false for the version, so a
            // fresh install starts with stable=false and launch count 0.
            boolean isValid = StringsKt.isBlank(targetVersion);
            if (!isValid) {
                android.content.SharedPreferences.Editor editor = preferences.edit();
                String stableMsg = "web_version_stable_" + targetVersion;
                editor = editor.putBoolean(stableMsg, false);
                String launchMsg = "web_version_launch_count_" + targetVersion;
                editor = editor.putInt(launchMsg, 0);
                String pendingKey = preferences.getString("web_version_pending_validation", null);
                boolean pendingMatch = Intrinsics.areEqual(pendingKey, targetVersion);
                if (pendingMatch) {
                    editor = editor.remove("web_version_pending_validation");
                }
                // commit writes synchronously, so the preference reset is on disk before Unit is
                // returned.
                editor.commit();
            }
            outcome = Unit.INSTANCE;
        } catch (Exception error) {
            // The staging directory is removed on every failure path.
            File stage = new File(store.dir, "web_temp");
            FilesKt.deleteRecursively(stage);
            // Before activation, rollback runs only when web/index.html is absent, so a live
            // package with an index is left in place. After activation, rollback always runs; it
            // drops web and restores web_old when that is a valid package.
            if (!activated) {
                File webIndex = new File(((Context) owner.context).getFilesDir(), "web/index.html");
                boolean hasWebIndex = webIndex.isFile();
                if (!hasWebIndex) {
                    store.rollback();
                }
            } else {
                store.rollback();
            }
            outcome = ResultKt.createFailure(error);
        }
        return outcome;
    }
}
