/*
 * Shows a single row of tag views built from three lists that callers fill, plus an ellipsis view
 * shown when the row does not fit. Callers add entries to plainTags, styledTags and
 * highlightedTags (the last through addHighlightedTag) and then call refresh. refresh hides the
 * whole layout when all three lists are empty; otherwise it rebuilds the tag views in the order
 * styled, highlighted, plain. onMeasure caps the row width to leave room for the ellipsis, and a
 * check posted by refresh toggles the ellipsis from the last tag view's visibility.
 */
package com.evleno.search.views;

import android.content.Context;
import android.content.res.Resources;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.evleno.R;

import java.util.LinkedList;
import java.util.List;

import app.ui.DrawableLoader;
import app.ui.TextHelper;
import app.ui.WidthFilterLinearLayout;

public class TagsLayout extends RelativeLayout {

  @BindView(R.id.container_tags)
  WidthFilterLinearLayout tagContainer;

  @BindView(R.id.ellipsize)
  View ellipsisView;

  public List<String> plainTags;
  public List<SpannableStringBuilder> styledTags;
  public List<SpannableStringBuilder> highlightedTags;

  private int tagSpacing;

  public TagsLayout(Context context) {
    super(context);
    init();
  }

  public TagsLayout(Context context, AttributeSet attrs) {
    super(context, attrs);
    init();
  }

  public TagsLayout(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    init();
  }

  private void init() {
    LayoutInflater.from(getContext()).inflate(R.layout.view_tags_layout, this, true);
    ButterKnife.bind(this);
    plainTags = new LinkedList<>();
    styledTags = new LinkedList<>();
    highlightedTags = new LinkedList<>();
    // This is 4dp in pixels, using the system display density; at density 2.0 it is 8.
    tagSpacing = (int)(Resources.getSystem().getDisplayMetrics().density * 4);
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    // Uses the ellipsis width from its previous measure pass, since the row is measured before
    // super.onMeasure measures the children. For a 400px width, a 40px ellipsis and 8px spacing,
    // the row gets at most 352px.
    int ellipseWidth = ellipsisView.getMeasuredWidth();
    int maxTagsWidth = MeasureSpec.getSize(widthMeasureSpec) - ellipseWidth - tagSpacing;
    tagContainer.measure(
        MeasureSpec.makeMeasureSpec(maxTagsWidth, MeasureSpec.AT_MOST), heightMeasureSpec);
    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
  }

  /**
   * Bolds every occurrence of each keyword in the tag text. keywords must be non-null, because
   * iterating a null array throws.
   */
  public final void addHighlightedTag(String tag, String[] keywords) {
    SpannableStringBuilder stringBuilder = new SpannableStringBuilder(tag);
    for (String keyword : keywords) {
      TextHelper.boldAllOccurrences(stringBuilder, keyword);
    }
    highlightedTags.add(stringBuilder);
  }

  /**
   * The lists are not cleared here, so each refresh redraws whatever they currently hold.
   */
  public final void refresh() {
    if (styledTags.isEmpty() && highlightedTags.isEmpty() && plainTags.isEmpty()) {
      if (getVisibility() != GONE) {
        setVisibility(GONE);
      }
      return;
    }
    if (getVisibility() != VISIBLE) {
      setVisibility(VISIBLE);
    }
    tagContainer.removeAllViews();
    for (CharSequence tag : styledTags) {
      addTagView(tag);
    }
    for (CharSequence tag : highlightedTags) {
      addTagView(tag);
    }
    for (String tag : plainTags) {
      addTagView(tag);
    }
    final TagsLayout layout = this;
    // Posting defers the check until the new tag views have gone through layout, and the
    // requestLayout call then measures again with the updated ellipsis visibility.
    layout.post(new Runnable() {
      @Override
      public final void run() {
        View lastChild = layout.tagContainer.getChildAt(layout.tagContainer.getChildCount() - 1);
        if (lastChild == null) {
          return;
        }
        // Show the ellipsis when the last tag did not fit
        if (lastChild.getVisibility() == View.GONE) {
          View ellipsisView = layout.ellipsisView;
          if (ellipsisView != null && ellipsisView.getVisibility() != View.VISIBLE) {
            ellipsisView.setVisibility(View.VISIBLE);
          }
        } else {
          View ellipsisView = layout.ellipsisView;
          if (ellipsisView != null && ellipsisView.getVisibility() != View.GONE) {
            ellipsisView.setVisibility(View.GONE);
          }
        }
        layout.requestLayout();
      }
    });
  }

  /**
   * Inflates with this layout as the parent but without attaching, then adds the view to
   * tagContainer, so each tag lands in the width-limited row.
   */
  private void addTagView(CharSequence text) {
    TextView tag = (TextView) LayoutInflater.from(getContext()).inflate(
        R.layout.view_search_result_tag, TagsLayout.this, false);
    tag.setSingleLine();
    tag.setBackgroundColor(DrawableLoader.getColor(getContext(), R.color.bg_grey_light));
    tag.setText(text);
    tag.setSingleLine(true);
    tag.setMaxLines(1);
    tag.setEllipsize(TextUtils.TruncateAt.END);
    tagContainer.addView(tag);
  }
}
