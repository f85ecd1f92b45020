/*
 * Immutable dialog event that reports the bytes downloaded so far and the total. Equality, hashing
 * and the text form all cover both fields, so two events with the same values compare equal.
 */
package app.update;

public final class DownloadProgress extends DialogEvent {
    public final long downloadedBytes;
    public final long totalBytes;

    public DownloadProgress(long downloadedBytes, long totalBytes) {
        this.downloadedBytes = downloadedBytes;
        this.totalBytes = totalBytes;
    }

    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (!(obj instanceof DownloadProgress)) return false;
        DownloadProgress other = (DownloadProgress) obj;
        if (this.downloadedBytes != other.downloadedBytes) return false;
        if (this.totalBytes != other.totalBytes) return false;
        return true;
    }

    public int hashCode() {
        // Combines the fields with a factor of 31: downloaded 1 and total 2 give 1 * 31 + 2 = 33.
        return Long.hashCode(this.totalBytes) + ((Long.hashCode(this.downloadedBytes) * 31));
    }

    public String toString() {
        return "Progress(downloadedBytes=" + this.downloadedBytes + ", totalBytes=" + this.totalBytes + ")";
    }
}
