/*
 * Marker result that GetUserDetailsCall lets through; its byte argument is ignored.
 */
package app.ui;

public final class PrivacyAcceptedResult extends CallResult {
    public PrivacyAcceptedResult() {
        super((byte) 0);
    }
}
