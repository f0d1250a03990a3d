package app.ui;

public interface OnPageSelectedListener
{
    /**
     * Informs the listener that a single page has been selected.
     * The parameter is a single page number.
     */
    void onPageSelected(int page);
}
