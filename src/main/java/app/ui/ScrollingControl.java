/*
 * Lets a view's scrolling be switched on or off.
 */
package app.ui;

public interface ScrollingControl {
	void setScrollingEnabled(boolean enabled);
}
