/*
 * Shows a horizontally scrollable row of breadcrumb labels: an optional title first, then one
 * label for each entry of the attached activity's fragment back stack. A title change and a
 * back-stack change both call rebuildItems. That method keeps existing labels whose tagged
 * BreadcrumbItem still matches, re-inflates the rest, and then scrolls to the right end. Labels
 * appear only after setActivity has been given a non-null activity. Tapping an earlier label pops
 * the back stack back to that entry.
 */
package com.evleno.navigation.views;

import android.content.Context;
import android.os.Parcel;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.TextView;

import com.evleno.R;
import com.evleno.utils.ITPParcelable;

import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.widget.LinearLayout;

import app.ui.ColorCompat;
import app.ui.NavUtils;
import app.ui.ParcelableCreator;
import app.ui.ThemeTinter;

public final class BreadcrumbView extends HorizontalScrollView implements FragmentManager.OnBackStackChangedListener, Runnable, View.OnClickListener
{
  private String                    title;
  private FragmentActivity          activity;
  private final LayoutInflater      inflater;
  public final LinearLayout         container;
  /**
   * Private and never reassigned, so addItemView gives every label this view as its listener and
   * onClick receives the tapped label.
   */
  private View.OnClickListener      itemClickListener = this;

  /**
   * Read only when a label is inflated, so changing it later affects only labels added afterwards.
   */
  public int headerTextColor;

// ---- Constructors ----

  public BreadcrumbView(Context context)                                            { this(context, null);}
  public BreadcrumbView(Context context, AttributeSet attrs)                        { this(context, attrs, 0); }
  public BreadcrumbView(Context context, AttributeSet attrs, int defaultStyleResId)
  {
    super(context, attrs, defaultStyleResId);
    this.inflater   = LayoutInflater.from(context);
    // Inflated without attaching, then added once with wrap-content size, so the row can grow
    // wider than the scroll view.
    this.container  = (LinearLayout)inflater.inflate(R.layout.breadcrumb_container, this, false);
    this.addView(this.container, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

    this.headerTextColor = ColorCompat.getColor(this.getContext(), R.color.evleno_text_page_header);
    ThemeTinter.tintDrawableWithColor(this.container.getDividerDrawable(), ColorCompat.getColor(getContext(), R.color.evleno_text_secondary));
    this.setHorizontalFadingEdgeEnabled(true);
  }

  /**
   * Moves the back-stack listener from the old fragment manager to the new one, so only one
   * manager triggers rebuilds. Passing null only detaches and leaves the current labels in place.
   */
  public final void setActivity(FragmentActivity value)
  {
    if (this.activity != null)
        this.activity.getSupportFragmentManager().removeOnBackStackChangedListener(this);
    this.activity = value;
    if (this.activity != null)
    {
      this.activity.getSupportFragmentManager().addOnBackStackChangedListener(this);
      this.rebuildItems();
    }
  }

  public final void setTitle(String value)
  {
    this.title = value;
    this.rebuildItems();
  }

  @Override
  public final void onBackStackChanged() { this.rebuildItems(); }

  /**
   * The expected count is the back-stack size, plus one when a title is set, so a title with two
   * entries gives three labels. Children are compared in order with new items. From the first
   * mismatch on, they are dropped and re-inflated, and any extra trailing children left by a
   * shrunk stack are removed.
   */
  private void rebuildItems()
  {
    if (this.activity == null)
      return;

    int expectedCount = this.activity.getSupportFragmentManager().getBackStackEntryCount();
    if (!TextUtils.isEmpty(this.title))
      expectedCount++;
    if (expectedCount == 0)
    {
      this.container.removeAllViews();
      return;
    }

    BreadcrumbItem item;
    int initialCount = this.container.getChildCount();
    for (int i=0;i<expectedCount;i++)
    {
      item = this.createItem(i);
      if (item == null)
          continue;
      if (i < initialCount)
      {
        Object child = this.container.getChildAt(i).getTag();
        if (!item.equals(child))
        {
          // Drop this child and everything after it; they are rebuilt below
          for (int j=i;j<initialCount;j++)
              this.container.removeViewAt(i);
          // After truncation this index and all later ones are at or past initialCount, so the
          // check below appends them.
          initialCount = i;
        }
      }
      if (i >= initialCount)
          this.addItemView(item);
    }

    initialCount = this.container.getChildCount();
    if (expectedCount > 0)
    {
      while (initialCount > expectedCount)
      {
        this.container.removeViewAt(initialCount-1);
        initialCount--;
      }
    }

    // Only the last crumb is disabled, so the earlier ones can be clicked
    if (initialCount > 1)
    {
      // This loop runs only for two or more labels, so a single label keeps whatever enabled state
      // it already had.
      for (int j=0;j<initialCount;j++)
      {
        View child = this.container.getChildAt(j);
        child.setEnabled(j < initialCount -1);
      }
    }
    // Posted so the scroll to the right end, done in run, happens after the new labels are laid
    // out.
    this.container.post(this);
  }

  /**
   * With a title, index 0 is the title and index i is back-stack entry i-1. Without one, the index
   * is shifted up first, so index 0 maps to entry 0. Any result outside 1 to the entry count gives
   * null.
   */
  private BreadcrumbItem createItem(int position)
  {
    if (position == 0 && !TextUtils.isEmpty(this.title))
      return new BreadcrumbItem(position, this.title);
    if (TextUtils.isEmpty(this.title))
      position++;

    FragmentManager stack = this.activity.getSupportFragmentManager();
    return (position <= stack.getBackStackEntryCount() && position > 0) ? new BreadcrumbItem(position, stack.getBackStackEntryAt(position-1)) : null;
  }

  private void addItemView(BreadcrumbItem item)
  {
    TextView tempView = (TextView)this.inflater.inflate(R.layout.view_breadcrumb_item, this.container, false);
    // The tag is what rebuildItems compares and what onClick resolves.
    tempView.setTag(item);
    tempView.setText(item.text);
    tempView.setTextColor(this.headerTextColor);
    tempView.setOnClickListener(this.itemClickListener);
    this.container.addView(tempView);
  }

  @Override
  public final void run() { this.fullScroll(View.FOCUS_RIGHT); }

  @Override
  public final void onClick(View v)
  {
    // This checks the breadcrumb view's own enabled state, not the tapped label's.
    if (this.isEnabled())
    {
      if (!(v.getTag() instanceof BreadcrumbItem))
          return;

      BreadcrumbItem item = (BreadcrumbItem)v.getTag();
      FragmentManager stack = this.activity.getSupportFragmentManager();
      if (item.source != null)
      {
        // Back-stack labels look up their entry again by position. Popping with flags 0 removes
        // everything above that entry and leaves it on top.
        if (item.position <= 0 || item.position > stack.getBackStackEntryCount())
            return;
        FragmentManager.BackStackEntry e = stack.getBackStackEntryAt((item.position-1));
        stack.popBackStack(e.getId(), 0);
      }
      else if (item.source == null && stack.getBackStackEntryCount() > 0)
          NavUtils.popBackStackTo(stack, item.position-1);
    }
  }

// ---- Nested Classes ----

public static class BreadcrumbItem implements ITPParcelable
{
  public static final ParcelableCreator<BreadcrumbItem> CREATOR = new ParcelableCreator<>(BreadcrumbItem.class);
  /**
   * Only the back-stack constructor sets this; title items leave it null, which is how onClick
   * tells the two kinds apart. It is not parcelled, so a restored item has a null source.
   */
  FragmentManager.BackStackEntry source;
  private String text;
  private int    position;

  public BreadcrumbItem() { super(); }
  public BreadcrumbItem(int itemPosition, String title)
  {
    super();
    this.text     = title;
    this.position = itemPosition;
  }

  public BreadcrumbItem(int position, FragmentManager.BackStackEntry backStackEntry)
  {
    super();
    this.source   = backStackEntry;
    this.position = position;
    this.text     = "";
    if (backStackEntry != null && backStackEntry.getBreadCrumbTitle() != null)
        this.text = backStackEntry.getBreadCrumbTitle().toString();
  }

  @Override
  public int describeContents() { return 0; }
  @Override
  public void writeToParcel(Parcel dest, int flags)
  {
    // readFromParcel reads text and then position, matching this order.
    dest.writeString(this.text);
    dest.writeInt(this.position);
  }

  @Override
  public void readFromParcel(Parcel source)
  {
    this.text     = source.readString();
    this.position = source.readInt();
  }

  @Override
  public boolean equals(Object o)
  {
    // Non-items fall back to identity comparison. Otherwise equality ignores source, so a label
    // stays when its slot and text are unchanged.
    if (!(o instanceof BreadcrumbItem))
      return super.equals(o);
    BreadcrumbItem item = (BreadcrumbItem)o;
    return item.position == this.position && TextUtils.equals(item.text, this.text);
  }
}
}
