/*
 * Lets a caller ask a report screen to reload its data.
 */
package app.ui;

public interface ReportRefreshable {

	void refresh();
}
