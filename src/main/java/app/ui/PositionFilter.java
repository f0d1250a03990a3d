/*
 * Tests a list position; SeparatorItemDecoration draws a divider only where this returns true.
 */
package app.ui;

public interface PositionFilter {
    boolean accepts(int position);
}
