/*
 * Contract for items that expose a title as a CharSequence.
 */
package app.ui;

public interface TitledItem {
    CharSequence getTitle();
}
