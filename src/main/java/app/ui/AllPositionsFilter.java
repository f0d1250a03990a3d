package app.ui;

/**
 * Filter that accepts all position requests.
 */
public final class AllPositionsFilter implements PositionFilter {
  /**
   * As a dividerFilter, this draws a divider under every item that has an adapter position.
   */
  @Override
  public final boolean accepts(int position) {
    return true;
  }
}
