/*
 * Single completion callback, onDone, taking no arguments.
 */
package app.ui;

public interface Refreshable {
  void onDone();
}
