/*
 * Checked exception carrying only a fixed message, with no cause or extra fields.
 */
package app.splash;

public final class UpdateCancelledException extends Exception {
    public UpdateCancelledException() {
        super("Update download cancelled by user");
    }
}
