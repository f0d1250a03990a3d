/*
 * Marker result that makes GetUserDetailsCall throw PrivacyUpdatedException; its byte is ignored.
 */
package app.ui;

public final class PrivacyUpdatedResult extends CallResult {
    public PrivacyUpdatedResult() {
        super((byte) 0);
    }
}
