package app.ui;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.View;

import com.evleno.R;

/**
 * Draws a rounded shadow behind each run of regular items between header or footer views. When a
 * filter is given, it also draws a divider under each accepted item.
 */
public final class SectionDividerDecoration extends RecyclerView.ItemDecoration {

  public final float density;
  private final int footerViewType;

  private final Drawable divider;
  private final PositionFilter filter;
  private final CardShadowDrawable shadow;
  private final int headerViewType;

  public int dividerInset;
  public boolean drawFirstLine;

  /**
   * Creates a SectionDividerDecoration without dividers, with header view type 0 and no footer view type.
   */
  public SectionDividerDecoration(Context context) {
    this(context, 0, null);
  }

  public SectionDividerDecoration(Context context, int headerViewType, PositionFilter dividerFilter) {
    // A footer type of -1 means no footer view type.
    this(context, headerViewType, -1, dividerFilter);
  }

  public SectionDividerDecoration(Context context, int headerViewType, int footerViewType, PositionFilter dividerFilter) {
    // Cache units
    Resources resources = context.getResources();
    DisplayMetrics displayMetrics = resources.getDisplayMetrics();
    this.density = displayMetrics.density;

    // Cache configuration
    this.headerViewType = headerViewType;
    this.footerViewType = footerViewType;
    this.filter = dividerFilter;
    this.drawFirstLine = false;

    // Only load the divider when a filter is set
    if (this.filter != null) {
      this.divider = ColorCompat.getDrawable(context, R.drawable.seperator_grey_horizontal);
    }
    else {
      this.divider = null;
    }

    // 2dp side inset, for example 4px at density 2.
    this.dividerInset = (int) (2f * density);

    this.shadow = RoundRectFactory.createRoundRect(context, 4f * density, 2f * density, 2f * density);
    // Load default shadow
  }

  @Override
  public final void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
    // Every item gets dividerInset left and right. Top and bottom space is only added when
    // drawFirstLine is set.
    outRect.set(dividerInset, 0, dividerInset, 0);
    // When enabled, add extra space above the first item and below the last item

    if (drawFirstLine) {
      parent.getLayoutManager();
      int pos = ((RecyclerView.LayoutParams) view.getLayoutParams()).getViewLayoutPosition();
      // The first item gets 4dp on top and returns early, so a single-item list gets no bottom
      // space.
      if (pos == 0) {
        outRect.top = (int) (density * 4f);
        return;
      }

      // Find the amount of items in the list
      int itemCount = state.getItemCount();
      if (pos == itemCount - 1) {
        outRect.bottom = (int) (density * 4f);
      }
    }
  }

  @Override
  public final void onDraw(Canvas c, RecyclerView parent) {
    int visibleChildCount = parent.getLayoutManager().getChildCount();

    int paddingStart = parent.getPaddingStart();
    int paddingEnd = c.getWidth() - parent.getPaddingEnd();

    // Integer.MAX_VALUE marks that no section is open.
    int shadeStart = Integer.MAX_VALUE;
    int shadeEnd = Integer.MAX_VALUE;

    int shadowMargin = (int) (4f * density);
    for (int i = 0; i < visibleChildCount; i++) {
      View child = parent.getLayoutManager().getChildAt(i);
      // Get the view holder
      RecyclerView.ViewHolder vh = parent.getChildViewHolder(child);
      // A header or footer closes the open section and draws its shadow.
      if (vh.getItemViewType() == headerViewType || vh.getItemViewType() == footerViewType) {
        // We've found a header / footer, see if we have to draw a section
        if (shadeStart != Integer.MAX_VALUE && shadeEnd != Integer.MAX_VALUE) {
          // We have a valid section, so draw
          int endY = shadeEnd + (int) child.getTranslationY() + shadowMargin;
          shadow.setBounds(paddingStart, shadeStart - shadowMargin, paddingEnd, endY);
          shadow.draw(c);
        }
        // Reset start, end
        shadeStart = Integer.MAX_VALUE;
        shadeEnd = Integer.MAX_VALUE;
      }
      else {
        // Regular item, save top bound (if not already set) and bottom (always overwrite)
        if (shadeStart == Integer.MAX_VALUE) {
          shadeStart = child.getTop() + (int) child.getTranslationY();
        }
        // The bottom is overwritten by each regular item and ignores its translation.
        shadeEnd = child.getBottom();
      }
    }

    // If start, end are still set, we have to draw the last section
    if (shadeStart != Integer.MAX_VALUE && shadeEnd != Integer.MAX_VALUE) {
      // We have a valid section, so draw
      shadow.setBounds(paddingStart, shadeStart - shadowMargin, paddingEnd, shadeEnd + shadowMargin);
      shadow.draw(c);
    }
  }

  @Override
  public final void onDrawOver(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
    if (divider == null) {
      return;
    }

    // Cache start, end
    int left = parent.getPaddingStart() + dividerInset;
    int right = parent.getWidth() - parent.getPaddingEnd() - dividerInset;
    // The larger intrinsic dimension is used as the thickness. For example, a 1x2 drawable gives a
    // 2px line.
    int height = Math.max(divider.getIntrinsicHeight(), divider.getIntrinsicWidth());
    // Cache item count

    int childCount = parent.getChildCount();

    for (int i = 0; i < childCount; i++) {
      View child = parent.getChildAt(i);

      // Draw divider
      // First, see if we're allowed to draw a divider for this item
      // True if we are allowed to draw a divider, false otherwise
      RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();

      // Resolve the adapter position of the item
      final int itemPos = params.getViewAdapterPosition();
      // Items without an adapter position never get a divider.
      boolean allowDividers = itemPos != RecyclerView.NO_POSITION && filter != null ? filter.accepts(itemPos) : false;
      if (allowDividers) {
        // Set bounds
        int top = child.getBottom() + (int) child.getTranslationY() + params.bottomMargin;
        int bottom = top + height;
        divider.setBounds(left, top, right, bottom);
        divider.draw(canvas);
      }
    }
  }
}
