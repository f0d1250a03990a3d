/*
 * Inflates the no-search-result layout into this frame and tints one of its images with the theme
 * color. All three constructors run the same setup.
 */
package com.evleno.search.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.evleno.R;

import app.ui.ThemeTinter;

public class NoSearchResultView extends FrameLayout {

  @BindView(R.id.iv_no_search_result_tint)
  ImageView tintedPart;

  public NoSearchResultView(Context context) {
    super(context);
    init();
  }

  public NoSearchResultView(Context context, AttributeSet attrs) {
    super(context, attrs);
    init();
  }

  public NoSearchResultView(Context context,
                            AttributeSet attrs,
                            int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    init();
  }

  /**
   * Binding must run before the tint call, because tintedPart is assigned only by ButterKnife.bind
   * and the tint call reads its drawable.
   */
  private void init() {
    LayoutInflater.from(getContext()).inflate(R.layout.view_no_search_result, this, true);
    ButterKnife.bind(this);
    ThemeTinter.tintDrawableWithThemeColor(getContext(), tintedPart.getDrawable());
  }
}
