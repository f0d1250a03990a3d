package drawer;

import android.view.View;

import app.ui.HeaderBuilder;

/**
 * The built drawer header: its view and the builder that holds its settings and active profile.
 */
public final class DrawerHolder {
    public HeaderBuilder builder;
    public View view;
}
