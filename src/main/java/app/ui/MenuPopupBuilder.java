package app.ui;

import android.view.Gravity;
import android.view.View;

import com.evleno.R;

import java.util.ArrayList;

public final class MenuPopupBuilder {

    public int anchorId;

    public int menuResId;

    public MenuPopupHolder.OnMenuItemClickListener menuItemListener;

    private final BaseActivity activity;
    private final ArrayList<Object> items;

    public MenuPopupBuilder(BaseActivity activity) {
        this.activity = activity;
        items = new ArrayList();
    }

    /**
     * Set anchorId, menuResId and menuItemListener before calling; the popup is shown at once and
     * returned. A zero menuResId leaves the menu empty.
     */
    public final MenuPopupHolder buildMenu() {
        MenuPopupHolder holder = new MenuPopupHolder(
                activity, resolveAnchorView(), Gravity.END, R.attr.actionOverflowMenuStyle);

        if (menuResId != 0) {
            new MenuResourceInflater(holder.context).inflate(menuResId, holder.menu);
        }

        holder.itemListener = menuItemListener;

        UriFragmentFactory.showPopupIcons(holder);
        ThemeTinter.tintPopupMenu(activity, holder, null);

        holder.popupMenu.show();
        return holder;
    }

    /**
     * Falls back from the view with anchorId to the action menu view, the toolbar and finally the
     * decor view.
     */
    private View resolveAnchorView() {
        View anchor = null;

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
