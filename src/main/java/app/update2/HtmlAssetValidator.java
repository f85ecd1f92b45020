/*
 * Checks that an unpacked web package directory can start: it needs a readable index.html, and
 * each local asset that page references through src or href must canonicalise to a readable
 * regular file inside the directory. Regex matches pass through a chain of UrlFilter steps that
 * reduce them to plain relative paths. Each path is then checked, and the first failure throws
 * IllegalStateException.
 */
package app.update2;

import java.io.File;
import java.io.IOException;
import java.util.Iterator;
import kotlin.jvm.internal.Intrinsics;
import kotlin.sequences.FilteringSequence;
import kotlin.sequences.Sequence;
import kotlin.sequences.SequencesKt;
import kotlin.sequences.TransformingSequence;
import kotlin.text.Charsets;
import kotlin.text.Regex;
import kotlin.text.StringsKt;
import kotlin.io.FilesKt;

public abstract class HtmlAssetValidator {
    /**
     * Group 1 is the quoted value of a src or href attribute, with either quote style and optional
     * spaces around the equals sign; for example src = 'js/app.js?v=2' yields js/app.js?v=2.
     */
    public static final Regex ASSET_PATTERN;

    static {
        ASSET_PATTERN = new Regex("(?:src|href)\\s*=\\s*[\"']([^\"']+)[\"']");
    }

    public static final void validatePackage(File dir) throws IOException {
        File index;
        index = new File(dir, "index.html");
        boolean isFile = index.isFile();
        boolean canRead = index.canRead();
        if (!isFile || !canRead) {
            throw new IllegalStateException("Invalid package: missing index.html");
        }

        // The root is made canonical so the containment test below compares resolved paths, with
        // .. segments and symlinks already followed.
        File rootPath = dir.getCanonicalFile();
        String content = FilesKt.readText(index, Charsets.UTF_8);
        Regex regex = ASSET_PATTERN;
        if (content.length() < 0) {
            throw new IndexOutOfBoundsException("Start index out of bounds: 0, input length: " + content.length());
        }
        // Local asset paths referenced by src/href attributes, without fragment, query and leading slash
        Sequence matches = regex.findAll(content, 0);
        UrlFilter cleanFilter = UrlFilter.CLEAN_URL;
        TransformingSequence cleanedSequence = new TransformingSequence(matches, cleanFilter);
        UrlFilter relativePredicate = UrlFilter.IS_RELATIVE_PATH;
        Sequence relativeSequence = SequencesKt.filter(cleanedSequence, relativePredicate);
        UrlFilter externalPredicate = UrlFilter.IS_EXTERNAL;
        boolean emptyPredicate = false;
        // FilteringSequence with false keeps only items for which IS_EXTERNAL is false. This drops
        // values starting with // or data: and any value containing :// anywhere.
        FilteringSequence externalSequence = new FilteringSequence(relativeSequence, emptyPredicate, externalPredicate);
        UrlFilter slashFilter = UrlFilter.ADD_LEADING_SLASH;
        TransformingSequence assetSequence = new TransformingSequence(externalSequence, slashFilter);
        UrlFilter neText = UrlFilter.IS_NOT_EMPTY;
        Sequence trimmedSequence = SequencesKt.filter(assetSequence, neText);
        Iterator iterator = trimmedSequence.iterator();
        while (iterator.hasNext()) {
            Object rawObject = iterator.next();
            String rawPath = (String) rawObject;
            File assetFile = new File(rootPath, rawPath).getCanonicalFile();
            // A path that canonicalises to the root itself, such as a bare dot, counts as inside.
            // Any other path must start with the root plus a separator, so /data/web2/x is
            // rejected for root /data/web.
            boolean sameRoot = assetFile.equals(rootPath);
            boolean allowedRoot;
            if (sameRoot) {
                allowedRoot = true;
            } else {
                String childPath = assetFile.getPath();
                Intrinsics.checkNotNullExpressionValue(childPath, "getPath(...)");
                String rootChildPath = rootPath.getPath();
                String separatorChar = File.separator;
                rootChildPath = rootChildPath + separatorChar;
                allowedRoot = StringsKt.startsWith(childPath, rootChildPath, false);
            }

            boolean fileRegular = assetFile.isFile();
            boolean fileReadable = assetFile.canRead();
            boolean isValidAsset = allowedRoot && fileRegular && fileReadable;

            if (isValidAsset) {
            } else {
                String missingMessage = "Invalid package: missing startup asset " + rawPath;
                throw new IllegalStateException(missingMessage);
            }

        }
    }
}
