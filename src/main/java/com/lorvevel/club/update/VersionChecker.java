/*
 * Reads version records from two places, the app assets and files/web/version.json. It compares
 * them so callers get the newest one. Both loaders return null on any read or parse error.
 * loadLatestVersion uses isAtLeast to choose between them, and falls back to a zero version when
 * neither can be read.
 */
package com.lorvevel.club.update;

import android.content.Context;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

import kotlin.text.Charsets;
import kotlin.text.StringsKt;

import kotlinx.serialization.KSerializer;

import kotlin.collections.CollectionsKt;

import kotlin.io.TextStreamsKt;
import kotlin.jvm.internal.Intrinsics;
import kotlinx.serialization.builtins.BuiltinSerializersKt;

import kotlinx.serialization.json.Json;
import kotlin.io.FilesKt;

public final class VersionChecker {

    // Compares dotted version numbers part by part, then falls back to the build number.
    public static boolean isAtLeast(VersionInfo info, VersionInfo baseline) {
        Intrinsics.checkNotNullParameter(baseline, "baseline");
        String version = info.getVersion();
        String baselineVersion = baseline.getVersion();
        // Splits on '.', '-' and '_'. A part that toIntOrNull returns null for counts as 0, so
        // "1.2.beta" compares like "1.2.0".
        Iterable parts = StringsKt.split(version, new char[]{'.', '-', '_'}, false, 0);
        // Each part becomes an Integer, with 0 for a part that is not numeric, so both lists are
        // as long as their split results.
        ArrayList<Integer> numbers = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(parts, 10));
        for (String part : (Iterable<String>) parts) {
            Integer parsed = StringsKt.toIntOrNull(part);
            numbers.add(Integer.valueOf(parsed != null ? parsed.intValue() : 0));
        }
        Iterable baselineParts = StringsKt.split(baselineVersion, new char[]{'.', '-', '_'}, false, 0);
        ArrayList<Integer> baselineNumbers = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(baselineParts, 10));
        for (String part : (Iterable<String>) baselineParts) {
            Integer parsed = StringsKt.toIntOrNull(part);
            baselineNumbers.add(Integer.valueOf(parsed != null ? parsed.intValue() : 0));
        }
        // The shorter list is padded with zeros by the bounds checks below, so "1.2" and "1.2.0"
        // compare as equal.
        int max = Math.max(numbers.size(), baselineNumbers.size());
        int i = 0;
        while (true) {
            if (i >= max) {
                // The variable i is reused as the comparison result, and 0 here means every part
                // matched.
                i = 0;
                break;
            }
            int number = ((Number) (i >= 0 && i <= CollectionsKt.getLastIndex(numbers) ? numbers.get(i) : Integer.valueOf(0))).intValue();
            int baselineNumber = ((Number) (i >= 0 && i <= CollectionsKt.getLastIndex(baselineNumbers) ? baselineNumbers.get(i) : Integer.valueOf(0))).intValue();
            if (number != baselineNumber) {
                // For "1.10" against "1.9" the parts are [1,10] and [1,9]. At index 1, compare(10,
                // 9) is positive, so isAtLeast returns true.
                i = Intrinsics.compare(number, baselineNumber);
                break;
            }
            i++;
        }
        if (i != 0) {
            return i > 0;
        }
        // Equal versions are settled by build number, and an equal build counts as at least the
        // baseline.
        return info.getBuildNumber() >= baseline.getBuildNumber();
    }

    public static VersionInfo loadBundledVersion(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        try {
            // Opening and closing web/index.html checks that the asset exists. If it is missing,
            // open throws and the method returns null without reading version.json.
            context.getAssets().open("web/index.html").close();
            InputStream input = context.getAssets().open("version.json");
            Intrinsics.checkNotNullExpressionValue(input, "open(...)");
            String text = TextStreamsKt.readText(new BufferedReader(new InputStreamReader(input, Charsets.UTF_8), 8192));
            Json json = VersionInfo.json;
            json.getClass();
            // The nullable serializer lets a JSON null decode to null. Malformed JSON throws and
            // is caught below.
            return (VersionInfo) json.decodeFromString(BuiltinSerializersKt.getNullable(VersionInfo.Companion.serializer()), text);
        } catch (Exception unused) {
            return null;
        }
    }

    public static VersionInfo loadLatestVersion(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        VersionInfo installed = loadInstalledVersion(context);
        VersionInfo bundled = loadBundledVersion(context);
        if (installed == null) {
            // With no installed record, the bundled one is used, or a "0.0.0" version with build
            // 0.
            return bundled == null ? new VersionInfo("0.0.0", 0, null) : bundled;
        }
        // The bundled record wins only when the installed one is strictly older. On a tie
        // isAtLeast is true, so the installed record is kept.
        if (bundled != null && !isAtLeast(installed, bundled)) {
            return bundled;
        }
        return installed;
    }

    public static VersionInfo loadInstalledVersion(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        // This path lies under the app's private files directory, not in the assets.
        File file = new File(context.getFilesDir(), "web/version.json");
        if (!file.exists()) {
            return null;
        }
        try {
            Json json = VersionInfo.json;
            String text = FilesKt.readText(file, Charsets.UTF_8);
            json.getClass();
            return (VersionInfo) json.decodeFromString(BuiltinSerializersKt.getNullable(VersionInfo.Companion.serializer()), text);
        } catch (Exception unused) {
            return null;
        }
    }

    /**
     * Delegates to VersionInfo's companion serializer.
     */
    public final KSerializer serializer() {
        return VersionInfo.Companion.serializer();
    }
}
