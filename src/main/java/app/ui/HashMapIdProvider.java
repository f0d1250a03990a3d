/*
 * Supplies one string identifier through getHashMapId.
 */
package app.ui;

public interface HashMapIdProvider {
  String getHashMapId();
}
