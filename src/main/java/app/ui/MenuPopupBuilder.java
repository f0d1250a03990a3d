/*
 * Builds and immediately shows a popup menu anchored in the activity. Callers set anchorId,
 * menuResId and menuItemListener as public fields, then call buildMenu, which creates, inflates,
 * themes and shows the menu and returns it.
 */
package app.ui;

import android.support.v7.widget.PopupMenu;
import android.view.Gravity;
import android.view.View;

import com.evleno.R;

import java.util.ArrayList;

public final class MenuPopupBuilder {

    public int anchorId;

    public int menuResId;

    public PopupMenu.OnMenuItemClickListener menuItemListener;

    private final BaseActivity activity;
    private final ArrayList<Object> items;

    public MenuPopupBuilder(BaseActivity activity) {
        this.activity = activity;
        items = new ArrayList();
    }

    public final PopupMenu buildMenu() {
        PopupMenu holder = new PopupMenu(
                activity, resolveAnchorView(), Gravity.END, R.attr.actionOverflowMenuStyle, 0);

        // 0 means no menu resource, so the popup is shown without inflated items.
        if (menuResId != 0) {
            holder.inflate(menuResId);
        }

        holder.setOnMenuItemClickListener(menuItemListener);

        AppHelper.showPopupIcons(holder);
        ThemeTinter.tintPopupMenu(activity, holder, null);

        holder.show();
        return holder;
    }

    private View resolveAnchorView() {
        View anchor = null;

        // Anchors fall back in order: the view with anchorId, the action menu view, the toolbar,
        // and finally the window's decor view.
        if (anchorId != 0) {
            anchor = activity.findViewById(anchorId);
        }
        if (anchor == null) {
            anchor = ViewUtils.getActionMenuView(activity);
        }
        if (anchor == null) {
            anchor = activity.toolbar;
        }
        if (anchor == null) {
            anchor = activity.getWindow().getDecorView();
        }

        return anchor;
    }

}
