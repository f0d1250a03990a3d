/*
 * Controls status and navigation bar tinting, the inset foreground color and system UI visibility,
 * and exposes the content view.
 */
package app.ui;

import android.view.ViewGroup;

public interface SystemBarsController {

    void setTintStatusBar(boolean tintStatusBar);

    void setTintNavigationBar(boolean tintNavigationBar);

    void setInsetForeground(int color);

    ViewGroup getContentView();

    void setSystemUIVisible(boolean visible);

}
