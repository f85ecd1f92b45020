/*
 * Value object built by ContentRangeParser.planFromResponse that says how to treat a response
 * body: whether to append, how many bytes were already present, the overall total, and how many
 * body bytes to expect. Equality and hashing cover all four fields.
 */
package app.update;

import kotlin.jvm.internal.Intrinsics;

public final class DownloadResponsePlan {
    /**
     * True only for a 206 response that resumes at a positive offset.
     */
    public final boolean append;
    /**
     * 0 for a non-206 response; otherwise the requested offset, which the Content-Range start must
     * equal.
     */
    public final long downloadedBeforeResponse;
    /**
     * The expected package size when it is positive, otherwise the header total or the response
     * length; 0 when none of these is known.
     */
    public final long totalBytes;
    /**
     * Null only when a non-206 response has an unknown length; for a 206 it is end - start + 1.
     */
    public final Long expectedResponseBytes;

    public DownloadResponsePlan(boolean append, long downloadedBeforeResponse, long totalBytes, Long expectedResponseBytes) {
        this.append = append;
        this.downloadedBeforeResponse = downloadedBeforeResponse;
        this.totalBytes = totalBytes;
        this.expectedResponseBytes = expectedResponseBytes;
    }

    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (!(obj instanceof DownloadResponsePlan)) return false;
        DownloadResponsePlan other = (DownloadResponsePlan) obj;
        if (this.append != other.append) return false;
        if (this.downloadedBeforeResponse != other.downloadedBeforeResponse) return false;
        if (this.totalBytes != other.totalBytes) return false;
        if (!Intrinsics.areEqual(this.expectedResponseBytes, other.expectedResponseBytes)) return false;
        return true;
    }

    public int hashCode() {
        int appendHash = Boolean.hashCode(this.append);
        int hash = (((((appendHash * 31) + Long.hashCode(this.downloadedBeforeResponse)) * 31) + Long.hashCode(this.totalBytes)) * 31);
        Long expectedResponseBytes = this.expectedResponseBytes;
        // A null expected count adds 0, which matches equals treating two nulls as equal.
        int result = hash + (expectedResponseBytes == null ? 0 : expectedResponseBytes.hashCode());

        return result;
    }

    public String toString() {
        return "DownloadResponsePlan(append=" + this.append + ", downloadedBeforeResponse=" + this.downloadedBeforeResponse + ", totalBytes=" + this.totalBytes + ", expectedResponseBytes=" + this.expectedResponseBytes + ")";
    }
}
