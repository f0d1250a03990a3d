/*
 * Implemented by fragments that ScrubberPresenter can direct to a page.
 */
package app.ui;

public interface PageSetter
{
    void setPage(int page);
}
