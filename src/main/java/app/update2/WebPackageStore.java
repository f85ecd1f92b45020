package app.update2;

import java.io.File;
import java.util.List;
import java.util.regex.Matcher;

/**
 * Works on three dirs under dir: web_temp (staged), web (promoted) and web_old (previous).
 */
public final class WebPackageStore {
    public static final k5.h_2 VERSION_JSON_PATTERN = new k5.h_2("\\\"version\\\"\\s*:\\s*\\\"([^\\\"]+)\\\"");
    public final File dir;

    public WebPackageStore(File dir) {
        this.dir = dir;
    }

    /**
     * A directory counts as a package only if index.html is a file and readVersion returns a
     * non-null version.
     */
    public static final boolean isValidPackage(File directory) {
        File indexFile = c5.l_2.D1(directory, "index.html");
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
     * Returns the version from version.json, or null if the file is missing, cannot be read, or
     * has no "version" entry. The first "version": "..." pair is matched as text, so {"version":
     * "1.4"} gives "1.4".
     */
    public static final String readVersion(File directory) {
        File versionFile = c5.l_2.D1(directory, "version.json");
        boolean hasVersionFile = versionFile.isFile();
        if (!hasVersionFile) {
            return null;
        }
        Object result;
        try {
            result = b7.a_2.l1(versionFile, k5.a_2.a);
        } catch (Throwable readError) {
            result = y4.b_2.k0(readError);
        }
        Object json = result;
        boolean isFailure = result instanceof kotlin.Result.Failure;
        if (isFailure) {
            json = null;
        }
        if (json == null) {
            return null;
        }
        Matcher matcher = VERSION_JSON_PATTERN.c.matcher((String) json);
        y4.b_2.Q("matcher(...)", matcher);
        k5.e_2 match = matcher.find(0) ? new k5.e_2(matcher, (String) json) : null;
        if (match == null) {
            return null;
        }
        List list = match.a();
        int index = 1;
        boolean hasGroup = index <= h1.a_2.h(list);
        String group = hasGroup ? (String) ((k5.d_2) list).get(1) : null;
        return group == null ? null : k5.n_2.j0(group) ? null : group;
    }

    /**
     * Returns false without throwing when staging is invalid or any rename fails. Order: settle
     * web_old, archive web into web_old, then promote web_temp to web.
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
        // A valid web_old wins over the current web: web is deleted and web_old moved back, so the
        // package archived below is the older one.
        if (oldValid) {
            File webDir = getWebDir();
            c5.l_2.C1(webDir);
            File oldPackageDir = getOldDir();
            File webDirForMove = getWebDir();
            boolean movedOld = oldPackageDir.renameTo(webDirForMove);
            if (!movedOld) {
                return false;
            }
        } else {
            // An invalid web_old is removed so that web can be renamed onto that path below.
            File oldDirForDelete = getOldDir();
            c5.l_2.C1(oldDirForDelete);
        }
        File webDir = getWebDir();
        webExists = webDir.exists();
        if (webExists) {
            webDir = getWebDir();
            isValid = isValidPackage(webDir);
            // An invalid web is deleted instead of archived, so web_old only receives a package
            // that passed isValidPackage.
            if (!isValid) {
                File invalidWebDir = getWebDir();
                c5.l_2.C1(invalidWebDir);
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
        // If promotion fails, the partial web is removed and web_old is moved back.
        boolean promoted = webTempDir.renameTo(getWebDir());
        if (promoted) {
            return true;
        }
        File failedWebDir = getWebDir();
        c5.l_2.C1(failedWebDir);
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
     * Moves a valid web_old back to web. Returns true only if the moved directory also passes
     * isValidPackage; an invalid web_old is left untouched.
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
     * Staging is always cleared. web is deleted only when web_old is valid, so without a good
     * backup the current web stays in place.
     */
    public final boolean rollback() {
        File stageDir = new File(this.dir, "web_temp");
        c5.l_2.C1(stageDir);
        boolean oldValid = isValidPackage(this.getOldDir());
        if (!oldValid) {
            return false;
        }
        File webDir = this.getWebDir();
        c5.l_2.C1(webDir);
        return this.restorePrevious();
    }
}
