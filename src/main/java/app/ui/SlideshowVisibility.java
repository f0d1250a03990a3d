/*
 * Lets a host show or hide a slideshow page's controls; both shown implementations toggle their
 * player view's controls.
 */
package app.ui;

public interface SlideshowVisibility {
    void show();
    void hide();
}
