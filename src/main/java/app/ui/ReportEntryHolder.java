/*
 * Wraps either a report entry or an entry id, leaving the other at null or 0, with position
 * starting at -1.
 */
package app.ui;

import com.evleno.showcasereports.model.ShowcaseActivityReportEntry;

public final class ReportEntryHolder {
  public ShowcaseActivityReportEntry entry = null;
  public long entryId = 0;
  public int position = -1;

  private ReportEntryHolder() {

  }

  public ReportEntryHolder(ShowcaseActivityReportEntry entry) {
    this();
    this.entry = entry;
  }

  public ReportEntryHolder(long entryId) {
    this();
    this.entryId = entryId;
  }
}
