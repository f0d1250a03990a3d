/*
 * Builds one drawer row from values gathered through chained setters; each with* method stores one
 * value and returns the same item. createView reads those values and builds a new LinearLayout
 * each time it is called: the icon first, then the name (full mode only), then a badge when badge
 * text is set. In mini mode the row is vertical, centred and has no label. A selected row is
 * tinted with the icon colour.
 */
package app.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.content.ContextCompat;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A drawer entry with an icon, a name and an optional badge.
 */
public final class PrimaryItem extends DrawerItem {
    TextValue name;
    TextValue badge;
    ColorValue badgeTextColor;
    private int icon;
    /**
     * Does two jobs: it tints the icon, and at alpha 0x30 it is the wash behind a selected row.
     * Changing it recolours both.
     */
    private int iconColor = Color.DKGRAY;
    private BadgeAppearance badgeStyle;

    public PrimaryItem withIdentifierNone() {
        identifier = -1L;
        return this;
    }

    public PrimaryItem withIdentifier(long identifier) {
        this.identifier = identifier;
        return this;
    }

    public PrimaryItem withIconColor(int iconColor) {
        this.iconColor = iconColor;
        return this;
    }

    public PrimaryItem withBadge(BadgeAppearance badgeStyle) {
        this.badgeStyle = badgeStyle;
        return this;
    }

    public PrimaryItem withIcon(int icon) {
        this.icon = icon;
        return this;
    }

    public PrimaryItem withSelectable(boolean selectable) {
        this.selectable = selectable;
        return this;
    }

    public PrimaryItem withTag(Object tag) {
        this.tag = tag;
        return this;
    }

    @Override
    View createView(Context context, boolean selected, boolean mini) {
        // Mini rows get tighter padding. For example, at density 2.0 the padding is 24 px in mini
        // mode and 32 px in full mode.
        int padding = dp(context, mini ? 12 : 16);
        LinearLayout row = new LinearLayout(context);
        row.setOrientation(mini ? LinearLayout.VERTICAL : LinearLayout.HORIZONTAL);
        // Mini mode stacks the row's children and centres them across the width; full mode keeps
        // them in a vertically centred line from the start edge.
        row.setGravity(Gravity.CENTER_VERTICAL | (mini ? Gravity.CENTER_HORIZONTAL : Gravity.START));
        row.setPadding(padding, padding, padding, padding);
        if (selected) {
            // The selected row is marked with a light wash of the icon colour.
            row.setBackgroundColor(Color.argb(0x30, Color.red(iconColor), Color.green(iconColor), Color.blue(iconColor)));
        }

        ImageView iconView = new ImageView(context);
        // 0 is not a valid resource id, so an item without an icon keeps an empty ImageView
        // instead of asking for a drawable that cannot be found.
        if (icon != 0) {
            iconView.setImageDrawable(ContextCompat.getDrawable(context, icon));
        }
        // The 24dp icon slot is added even when there is no icon, so labels stay lined up across
        // rows.
        iconView.setColorFilter(iconColor);
        row.addView(iconView, new LinearLayout.LayoutParams(dp(context, 24), dp(context, 24)));

        if (!mini && name != null) {
            TextView label = new TextView(context);
            label.setText(name.getText(context));
            label.setTextColor(Color.BLACK);
            // A width of 0 with weight 1 lets the label fill all the space the icon and badge
            // leave, which pushes the badge to the row's end.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f);
            params.leftMargin = dp(context, 32);
            row.addView(label, params);
        }

        if (badge != null) {
            TextView badgeView = new TextView(context);
            badgeView.setText(badge.getText(context));
            badgeView.setGravity(Gravity.CENTER);
            // Badge text is white unless badgeTextColor is set.
            badgeView.setTextColor(badgeTextColor != null ? badgeTextColor.colorInt : Color.WHITE);
            // Without a badgeStyle, the badge has no background and keeps the default text size.
            if (badgeStyle != null) {
                GradientDrawable background = new GradientDrawable();
                background.setColor(badgeStyle.color);
                background.setCornerRadius(dp(context, 8));
                badgeView.setBackground(background);
                if (badgeStyle.textStyle != null) {
                    badgeView.setTextSize(TypedValue.COMPLEX_UNIT_SP, badgeStyle.textStyle.textSize);
                }
            }
            badgeView.setPadding(dp(context, 4), 0, dp(context, 4), 0);
            row.addView(badgeView);
        }
        return row;
    }

    private static int dp(Context context, int value) {
        // applyDimension returns a float and the cast drops the fraction. For example, 12dp at
        // density 1.33 gives 15.96, stored as 15.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, context.getResources().getDisplayMetrics());
    }
}
