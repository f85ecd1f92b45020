package app.update2;

import java.io.File;
import java.io.IOException;

/**
 * Checks a staged package: index.html must be a readable file, and every local src/href it
 * references must be a readable file inside the package.
 */
public abstract class HtmlAssetValidator {
    public static final k5.h_2 ASSET_PATTERN;

    static {
        kotlin.text.RegexOption[] options = kotlin.text.RegexOption.values();
        // Captures the quoted value of src= or href= in single or double quotes. For example,
        // src="js/app.js" gives js/app.js.
        ASSET_PATTERN = new k5.h_2("(?:src|href)\\s*=\\s*[\"']([^\"']+)[\"']", 0);
    }

    public static final void validatePackage(File dir) throws IOException {
        File index;
        index = new File(dir, "index.html");
        boolean isFile = index.isFile();
        boolean canRead = index.canRead();
        if (!isFile || !canRead) {
            throw new IllegalStateException("Invalid package: missing index.html");
        }

        // The root is canonical so that canonical asset paths can be compared with it after ".."
        // and symlinks are resolved.
        File rootPath = dir.getCanonicalFile();
        String content = b7.a_2.l1(index, k5.a_2.a);
        k5.h_2 regex = ASSET_PATTERN;
        if (content.length() < 0) {
            throw new IndexOutOfBoundsException("Start index out of bounds: 0, input length: " + content.length());
        }
        // Local asset paths referenced by src/href attributes, without fragment, query and leading slash
        k5.f_2 firstMatch = new k5.f_2(regex, content, 0);
        j5.h_2 matches = new j5.h_2(firstMatch, k5.g_2.k);
        UrlFilter cleanFilter = UrlFilter.CLEAN_URL;
        j5.h_2 cleanedSequence = new j5.h_2(matches, cleanFilter);
        UrlFilter relativePredicate = UrlFilter.IS_RELATIVE_PATH;
        j5.f_2 relativeSequence = j5.j_2.S(cleanedSequence, relativePredicate);
        UrlFilter externalPredicate = UrlFilter.IS_EXTERNAL;
        boolean emptyPredicate = false;
        j5.f_2 externalSequence = new j5.f_2(relativeSequence, emptyPredicate, externalPredicate);
        UrlFilter slashFilter = UrlFilter.ADD_LEADING_SLASH;
        j5.h_2 assetSequence = new j5.h_2(externalSequence, slashFilter);
        UrlFilter neText = UrlFilter.IS_NOT_EMPTY;
        j5.f_2 trimmedSequence = j5.j_2.S(assetSequence, neText);
        j5.e_2 iterator = new j5.e_2(trimmedSequence);
        while (iterator.hasNext()) {
            Object rawObject = iterator.next();
            String rawPath = (String) rawObject;
            // Canonicalizing first means a path such as "../x" that leaves the root fails the
            // prefix check instead of passing as a child.
            File assetFile = new File(rootPath, rawPath).getCanonicalFile();
            boolean sameRoot = assetFile.equals(rootPath);
            boolean allowedRoot;
            if (sameRoot) {
                allowedRoot = true;
            } else {
                String childPath = assetFile.getPath();
                y4.b_2.Q("getPath(...)", childPath);
                String rootChildPath = rootPath.getPath();
                String separatorChar = File.separator;
                // The separator is appended so that a sibling such as /data/web2 is not treated as
                // inside /data/web.
                rootChildPath = rootChildPath + separatorChar;
                allowedRoot = k5.n_2.B0(childPath, rootChildPath, false);
            }

            boolean fileRegular = assetFile.isFile();
            boolean fileReadable = assetFile.canRead();
            // A path that escapes the root, names a directory or cannot be read fails the whole
            // package with IllegalStateException.
            boolean isValidAsset = allowedRoot && fileRegular && fileReadable;

            if (isValidAsset) {
            } else {
                String missingMessage = androidx.lifecycle.y_2.y("Invalid package: missing startup asset ", rawPath);
                throw new IllegalStateException(missingMessage);
            }

        }
    }
}
