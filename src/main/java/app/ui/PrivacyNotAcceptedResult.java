/*
 * Marker result that makes GetUserDetailsCall throw PrivacyNotAcceptedException; its byte is
 * ignored.
 */
package app.ui;

public final class PrivacyNotAcceptedResult extends CallResult {
    public PrivacyNotAcceptedResult() {
        super((byte) 0);
    }
}
