/*
 * Download failure for a response that cannot be used, with a shared INVALID_RESPONSE instance.
 * equals ignores the message, so any two instances compare equal, and hashCode is a fixed constant
 * to match.
 */
package app.update;

public final class InvalidResponseException extends DownloadException {
    public static final InvalidResponseException INVALID_RESPONSE = new InvalidResponseException("invalid response");

    public InvalidResponseException(String message) {
        super(message);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (!(obj instanceof InvalidResponseException)) return false;
        InvalidResponseException other = (InvalidResponseException) obj;
        return true;
    }

    @Override
    public int hashCode() {
        return -1891065499;
    }

    @Override
    public String toString() {
        return "InvalidResponse";
    }
}
