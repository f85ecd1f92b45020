/*
 * Manages three sibling directories under one base: web for the live package, web_old for the
 * previous one and web_temp for a staged one. A directory counts as a package only when it holds
 * an index.html file and a version.json with a non-blank version value. activate moves web_temp
 * into web while parking a package in web_old, and rollback and restorePrevious move web_old back
 * into web.
 */
package app.update2;

import java.io.File;
import java.util.List;
import kotlin.ResultKt;
import kotlin.collections.CollectionsKt;
import kotlin.io.FilesKt;
import kotlin.text.Charsets;
import kotlin.text.MatchResult;
import kotlin.text.Regex;
import kotlin.text.StringsKt;

public final class WebPackageStore {
    /**
     * Captures the first "version" string value by text matching, so {"version": "2.1.0"} gives
     * 2.1.0 regardless of where the key sits in the JSON structure.
     */
    public static final Regex VERSION_JSON_PATTERN = new Regex("\\\"version\\\"\\s*:\\s*\\\"([^\\\"]+)\\\"");
    public final File dir;

    public WebPackageStore(File dir) {
        this.dir = dir;
    }

    public static final boolean isValidPackage(File directory) {
        File indexFile = FilesKt.resolve(directory, "index.html");
        boolean hasIndex = indexFile.isFile();
        File resolvedIndex = hasIndex ? indexFile : null;
        if (resolvedIndex == null) {
            return false;
        }
        String version = readVersion(directory);
        boolean hasVersion = version != null;
        return hasVersion;
    }

    /**
     * Returns null for a missing file, a read error, no match or a blank value; read errors are
     * caught rather than thrown.
     */
    public static final String readVersion(File directory) {
        File versionFile = FilesKt.resolve(directory, "version.json");
        boolean hasVersionFile = versionFile.isFile();
        if (!hasVersionFile) {
            return null;
        }
        Object result;
        try {
            result = FilesKt.readText(versionFile, Charsets.UTF_8);
        } catch (Throwable readError) {
            result = ResultKt.createFailure(readError);
        }
        Object json = result;
        boolean isFailure = result instanceof kotlin.Result.Failure;
        if (isFailure) {
            json = null;
        }
        if (json == null) {
            return null;
        }
        MatchResult match = VERSION_JSON_PATTERN.find((String) json, 0);
        if (match == null) {
            return null;
        }
        List list = match.getGroupValues();
        int index = 1;
        boolean hasGroup = index <= CollectionsKt.getLastIndex(list);
        String group = hasGroup ? (String) list.get(1) : null;
        return group == null ? null : StringsKt.isBlank(group) ? null : group;
    }

    /**
     * Returns false without changes when web_temp is not a valid package. A valid web_old first
     * replaces web, and an invalid web_old is deleted. An invalid web is then deleted, any
     * remaining web is renamed to web_old, and web_temp is renamed to web. If that final rename
     * fails, web is cleared and web_old is moved back.
     */
    public final boolean activate() {
        boolean restored;
        boolean isValid;
        boolean webExists;
        File webTempDir = new File(this.dir, "web_temp");
        boolean newValid = isValidPackage(webTempDir);
        if (!newValid) {
            return false;
        }
        File oldDir = getOldDir();
        boolean oldValid = isValidPackage(oldDir);
        if (oldValid) {
            File webDir = getWebDir();
            FilesKt.deleteRecursively(webDir);
            File oldPackageDir = getOldDir();
            File webDirForMove = getWebDir();
            boolean movedOld = oldPackageDir.renameTo(webDirForMove);
            if (!movedOld) {
                return false;
            }
        } else {
            File oldDirForDelete = getOldDir();
            FilesKt.deleteRecursively(oldDirForDelete);
        }
        File webDir = getWebDir();
        webExists = webDir.exists();
        if (webExists) {
            webDir = getWebDir();
            isValid = isValidPackage(webDir);
            if (!isValid) {
                File invalidWebDir = getWebDir();
                FilesKt.deleteRecursively(invalidWebDir);
            }
        }
        File currentWebDir = getWebDir();
        webExists = currentWebDir.exists();
        if (webExists) {
            oldDir = getWebDir();
            File archivedDir = getOldDir();
            boolean archived = oldDir.renameTo(archivedDir);
            if (!archived) {
                return false;
            }
        }
        boolean promoted = webTempDir.renameTo(getWebDir());
        if (promoted) {
            return true;
        }
        File failedWebDir = getWebDir();
        FilesKt.deleteRecursively(failedWebDir);
        // The restore outcome is ignored; activate still reports failure.
        restored = this.restorePrevious();
        return false;
    }

    public final File getOldDir() {
        return new File(this.dir, "web_old");
    }

    public final File getWebDir() {
        return new File(this.dir, "web");
    }

    /**
     * Returns true only when web_old is a valid package, the rename to web succeeds and the moved
     * directory still validates.
     */
    public final boolean restorePrevious() {
        boolean isValid;
        boolean moved;
        File currentDir = this.getOldDir();
        if (!isValidPackage(currentDir)) {
            return false;
        }
        File from = this.getOldDir();
        File to = this.getWebDir();
        moved = from.renameTo(to);
        if (moved) {
            File restoredDir = this.getWebDir();
            isValid = isValidPackage(restoredDir);
            if (isValid) {
                return true;
            } else {
                return false;
            }
        }
        return false;
    }

    /**
     * web_temp is always deleted, but web is deleted only when web_old is a valid package that can
     * replace it, so a lone live package is kept.
     */
    public final boolean rollback() {
        File stageDir = new File(this.dir, "web_temp");
        FilesKt.deleteRecursively(stageDir);
        boolean oldValid = isValidPackage(this.getOldDir());
        if (!oldValid) {
            return false;
        }
        File webDir = this.getWebDir();
        FilesKt.deleteRecursively(webDir);
        return this.restorePrevious();
    }
}
