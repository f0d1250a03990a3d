package app.ui;

import android.app.Activity;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.util.List;

import drawer.DrawerHolder;

/**
 * Builds the header of the home drawer: a coloured band with an optional tinted image, and the
 * active profile, restored from the saved state's "bundle_selection_header" position.
 */
public final class HeaderBuilder {
    Activity activity;
    boolean fullscreen;
    boolean translucentStatusBar;
    boolean directionalInset;
    boolean phoneStyle;
    boolean tablet;
    ColorValue backgroundColor;
    List<HeaderProfile> profiles;
    Bundle savedInstance;
    HeaderImage headerBackground;
    HeaderProfile activeProfile;
    ImageView headerImageView;

    public HeaderBuilder withTablet(boolean tablet) {
        this.tablet = tablet;
        return this;
    }

    public DrawerHolder build() {
        FrameLayout header = new FrameLayout(activity);
        if (backgroundColor != null) {
            header.setBackgroundColor(backgroundColor.colorInt);
        }
        if (translucentStatusBar) {
            int id = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
            header.setPadding(0, id > 0 ? activity.getResources().getDimensionPixelSize(id) : 0, 0, 0);
        }
        headerImageView = new ImageView(activity);
        headerImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        if (headerBackground != null) {
            headerImageView.setImageDrawable(headerBackground.drawable);
        }
        // The phone drawer shows a tall image header; the tablet menu only a toolbar-high band.
        int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, phoneStyle ? 148 : 56,
                activity.getResources().getDisplayMetrics());
        header.addView(headerImageView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));

        if (profiles != null && !profiles.isEmpty()) {
            int selection = savedInstance != null ? savedInstance.getInt("bundle_selection_header", 0) : 0;
            activeProfile = profiles.get(selection >= 0 && selection < profiles.size() ? selection : 0);
        }

        DrawerHolder holder = new DrawerHolder();
        holder.builder = this;
        holder.view = header;
        return holder;
    }
}
