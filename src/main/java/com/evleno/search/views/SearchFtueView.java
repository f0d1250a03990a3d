/*
 * Shows two ViewFlippers, one of images and one of text, that cycle while the view is attached to
 * a window. Their in and out animations are set once after inflation. Flipping starts on attach
 * and stops on detach, so a detached view does not keep cycling.
 */
package com.evleno.search.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.ViewFlipper;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.evleno.R;

public class SearchFtueView extends LinearLayout {

  @BindView(R.id.flipper_images)
  ViewFlipper imageFlipper;
  @BindView(R.id.flipper_text)
  ViewFlipper textFlipper;

  public SearchFtueView(Context context) {
    super(context);
    init();
  }

  public SearchFtueView(Context context, AttributeSet attrs) {
    super(context, attrs);
    init();
  }

  public SearchFtueView(Context context,
                        AttributeSet attrs,
                        int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    init();
  }

  private void init() {
    // The two-argument inflate attaches the layout to this view, which lets ButterKnife.bind find
    // both flippers inside it.
    LayoutInflater.from(getContext()).inflate(R.layout.view_ftue_search, this);
    ButterKnife.bind(this);
    imageFlipper.setOutAnimation(getContext(), R.anim.search_ftue_out);
    textFlipper.setOutAnimation(getContext(), R.anim.search_ftue_out_delay);
    imageFlipper.setInAnimation(getContext(), R.anim.search_ftue_in);
    textFlipper.setInAnimation(getContext(), R.anim.search_ftue_in_delay);
  }

  @Override
  protected void onAttachedToWindow() {
    super.onAttachedToWindow();
    imageFlipper.startFlipping();
    textFlipper.startFlipping();
  }

  @Override
  protected void onDetachedFromWindow() {
    super.onDetachedFromWindow();
    imageFlipper.stopFlipping();
    textFlipper.stopFlipping();
  }
}
