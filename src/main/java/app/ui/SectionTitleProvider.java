package app.ui;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

/**
 * A list adapter whose rows fall into titled sections, shown as sticky headers.
 */
public interface SectionTitleProvider extends StickyListHeadersAdapter {
    /** The title of the section holding the row at position. */
    String titleForPosition(int position);
}
