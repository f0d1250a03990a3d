/*
 * Builds one child view per animation object, stacked at the centre of a container, and moves them
 * as a ViewPager that has one page per animation frame is swiped. setData creates the views,
 * stores them in viewsById by object id and sets the page count. Each scroll position then flows
 * through onPageScrolled into updateForScroll, which picks the current and next frame, and into
 * applyTransforms, which blends their alpha, scale and position for each view. Until setData
 * receives an animation, scroll and size updates do nothing.
 */
package com.evleno.login.education.views;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.evleno.R;
import com.evleno.login.education.model.AnimationObject;
import com.evleno.login.education.model.EducationAnimation;
import com.evleno.login.education.model.Frame;
import com.evleno.login.education.model.Transform;

import java.util.ArrayList;
import java.util.HashMap;

import app.ui.EducationClickListener;
import app.ui.EducationTextFactory;
import app.ui.EducationViewIndexTask;
import app.ui.EducationViewRefreshTask;
import app.ui.EducationViewStartTask;
import app.ui.Logger;
import app.ui.PageIndicator;
import app.ui.ScalingImageView;
import app.ui.SecondaryButton;
import app.ui.SpacePagerAdapter;
import app.ui.SpaceViewPager;

public class EducationView extends FrameLayout implements ViewPager.OnPageChangeListener
{

    /**
     * Supplies the context, the tablet flag, labels and localized text used when building views.
     */
    private final EducationTextFactory viewFactory;
    /**
     * Maps object id to the created view; applyTransforms finds views here, so objects whose view
     * could not be built are skipped.
     */
    private final HashMap<String, View> viewsById = new HashMap<>();
    private final SpacePagerAdapter pagerAdapter;
    private EducationAnimation educationAnimation;
    private OnEducationViewScrolledListener scrolledListener;
    @BindView(R.id.container)
    FrameLayout container;
    @BindView(R.id.viewpager)
    SpaceViewPager viewPager;

    public EducationView(Context context)
    {
        this(context, null);
    }

    public EducationView(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    public EducationView(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        viewFactory = new EducationTextFactory(context);
        LayoutInflater.from(context).inflate(R.layout.view_education, this);
        ButterKnife.bind(this);

        // Runs after ButterKnife.bind, so viewPager is already set when the adapter is attached.
        pagerAdapter = new SpacePagerAdapter();
        viewPager.setAdapter(pagerAdapter);
    }

    public void setOnEducationViewScrolledListener(OnEducationViewScrolledListener scrolledListener)
    {
        this.scrolledListener = scrolledListener;
    }

    /**
     * Called when the view size changes.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh)
    {
        super.onSizeChanged(w, h, oldw, oldh);

        // The first sizing, when the old width or height is 0, is skipped. Later size changes run
        // the transforms again because translations scale with the view's smaller side.
        if (oldw > 0 && oldh > 0)
        {
            updateForScroll(viewPager.position);
        }
    }

    public void setData(EducationAnimation educationAnimation, boolean enableGesture, boolean setActiveView)
    {
        this.educationAnimation = educationAnimation;
        container.removeAllViews();

        if (this.educationAnimation != null)
        {
            for (AnimationObject object : educationAnimation.getObjects())
            {
                View view = null;
                String type = object.getType();
                if (!TextUtils.isEmpty(type))
                {
                    switch (type)
                    {
                        case "image":
                        {
                            String src = object.getSrc();
                            if (!TextUtils.isEmpty(src))
                            {
                                // The src string is treated as a drawable resource name in this
                                // app's package. getIdentifier returns 0 when no such drawable
                                // exists, and then no view is created.
                                int identifier = viewFactory.context.getResources()
                                        .getIdentifier(src, "drawable", viewFactory.context.getPackageName());
                                if (identifier != 0)
                                {
                                    ScalingImageView imageView = new ScalingImageView(viewFactory.context);
                                    imageView.setImageResource(identifier);
                                    view = imageView;
                                }
                            }
                            break;
                        }
                        case "label":
                            // Labels use size 22 on tablets and 14 otherwise, and titles below use
                            // 35 and 22; both pass the id, default value and width.
                            view = viewFactory.createLabel(object.getId(), object.getDefaultValue(),
                                    viewFactory.isTablet ? 22 : 14, object.getWidth());
                            break;
                        case "title":
                            view = viewFactory.createLabel(object.getId(), object.getDefaultValue(),
                                    viewFactory.isTablet ? 35 : 22, object.getWidth());
                            break;
                        case "button":
                        {
                            SecondaryButton button = new SecondaryButton(viewFactory.context);
                            // The object id and default value are passed to getLocalizedText to
                            // get the button caption.
                            button.setText(viewFactory.getLocalizedText(object.getId(), object.getDefaultValue()));
                            view = button;
                            break;
                        }
                        case "page_indicator":
                            // Inflated without a parent; the layout root must be a PageIndicator
                            // for the cast further down to work.
                            view = LayoutInflater.from(viewFactory.context).inflate(R.layout.view_education_pageindicator, null);
                            break;
                        // Unknown types leave view null and lead to the warning below.
                        default:
                            break;
                    }
                }

                if (view != null)
                {
                    // Starts invisible until the first updateForScroll sets its real alpha.
                    view.setAlpha(0f);
                    viewsById.put(object.getId(), view);

                    FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                            FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                    // Because the layout is centred, the translations set later are offsets from
                    // the container's centre.
                    layoutParams.gravity = Gravity.CENTER;
                    container.addView(view, layoutParams);
                    // This id gets a fixed string in place of its default text and a click
                    // listener; the cast needs its view to be a TextView.
                    if ("button_start_frame_1".equals(object.getId()))
                    {
                        ((TextView) view).setText(R.string.si_ftue_continue);
                        view.setOnClickListener(new EducationClickListener(this));
                    }
                    else if ("page_indicator".equals(object.getId()))
                    {
                        ViewPager pager = viewPager;
                        // Removing the listener before adding it keeps this view registered only
                        // once when setData runs again.
                        pager.removeOnPageChangeListener(this);
                        pager.addOnPageChangeListener(this);
                        ((PageIndicator) view).setViewPager(viewPager);
                    }
                }
                else
                {
                    Logger.warning("Education", "Could not create view: " + object.getId());
                }
            }
        }

        // One pager page per frame; with no animation the pager has no pages.
        pagerAdapter.count = this.educationAnimation != null ? this.educationAnimation.getFrames().size() : 0;
        pagerAdapter.notifyDataSetChanged();

        // Either task is posted, so it runs later from the view's message queue and not during
        // this call.
        if (enableGesture)
        {
            post(new EducationViewStartTask(this));
        }
        else
        {
            // Without gestures the pager goes to the last frame when setActiveView is true (5
            // frames gives index 4), and to frame 0 otherwise.
            int index = setActiveView && this.educationAnimation != null
                    ? this.educationAnimation.getFrames().size() - 1 : 0;
            post(new EducationViewIndexTask(this, index));
        }
    }

    @Override
    public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
    {
        // Combines page and offset into one fractional page; page 2 scrolled 30% toward page 3
        // gives 2.3.
        updateForScroll(position + positionOffset);
    }

    @Override
    public final void onPageSelected(int position)
    {
        // Not used.
    }

    @Override
    public final void onPageScrollStateChanged(int state)
    {
     // Not used.
    }

    private void updateForScroll(float currentPage)
    {
        if (educationAnimation == null)
        {
            return;
        }
        ArrayList<Frame> frames = educationAnimation.getFrames();
        ArrayList<AnimationObject> objects = educationAnimation.getObjects();

        // Splits the fractional page into a frame index and a progress; 2.3 gives index 2 and an
        // offset of about 0.3.
        int index = (int) Math.floor(currentPage);
        float offset = currentPage - index;

        // 1 = first frame, 2 = second to last frame, 3 = last frame, 0 = any other frame
        int position = 0;
        // The checks run in this order, so the first frame always reports 1, even in a two-frame
        // animation where it is also second to last.
        if (index == 0)
        {
            position = 1;
        }
        else if (index == frames.size() - 2)
        {
            position = 2;
        }
        else if (index == frames.size() - 1)
        {
            position = 3;
        }

        // The listener is told before the range check, so it still fires when index falls outside
        // the frames.
        if (scrolledListener != null)
        {
            scrolledListener.onScrolled(position, offset);
        }

        Frame currentFrame = index >= 0 && index < frames.size() ? frames.get(index) : null;
        // On the last frame there is no next frame, so each view blends toward the values used for
        // a missing transform.
        Frame nextFrame = index + 1 >= 0 && index + 1 < frames.size() ? frames.get(index + 1) : null;
        if (currentFrame == null)
        {
            return;
        }

        for (AnimationObject object : objects)
        {
            Transform currentTransform = currentFrame.getTransformForObjectId(object.getId());
            Transform nextTransform = nextFrame == null ? null : nextFrame.getTransformForObjectId(object.getId());

            // Each object is visited; objects with no view in viewsById pass null, and
            // applyTransforms ignores them.
            applyTransforms(viewsById.get(object.getId()), currentTransform, nextTransform, offset);
        }
    }

    private void applyTransforms(View view, Transform currentTransform, Transform nextTransform, float progress)
    {
        if (view == null)
        {
            return;
        }

        // These defaults stand for a missing transform: fully transparent, unscaled and centred.
        float currentAlpha = 0f;
        float currentScale = 1f;
        float currentX = 0.0f;
        float currentY = 0.0f;
        float nextAlpha = 0f;
        float nextScale = 1f;
        float nextX = 0.0f;
        float nextY = 0.0f;

        // Positions are given in 1024 units and scaled to the view's smaller side below
        if (currentTransform != null)
        {
            currentAlpha = currentTransform.getAlpha() != null ? currentTransform.getAlpha() : 0f;
            currentScale = currentTransform.getScale() != null ? currentTransform.getScale() : 1f;
            currentX = currentTransform.getPositionWrapper().getPosition().getX() / 1024f;
            currentY = currentTransform.getPositionWrapper().getPosition().getY() / 1024f;
        }

        if (nextTransform != null)
        {
            nextAlpha = nextTransform.getAlpha() != null ? nextTransform.getAlpha() : 0f;
            nextScale = nextTransform.getScale() != null ? nextTransform.getScale() : 1f;
            nextX = nextTransform.getPositionWrapper().getPosition().getX() / 1024f;
            nextY = nextTransform.getPositionWrapper().getPosition().getY() / 1024f;
        }

        // Linear blend by progress; an alpha going from 1 to 0 at progress 0.25 gives 0.75.
        float alpha = currentAlpha * (1f - progress) + nextAlpha * progress;
        float scale = currentScale * (1f - progress) + nextScale * progress;
        float x = currentX * (1f - progress) + nextX * progress;
        float y = currentY * (1f - progress) + nextY * progress;

        // Both axes scale by the smaller side; x = 512 on a 1080 by 1920 view gives 0.5 × 1080 =
        // 540 pixels from the centre.
        int size = Math.min(getWidth(), getHeight());

        view.setAlpha(alpha);
        view.setScaleX(scale);
        view.setScaleY(scale);
        view.setTranslationX(size * x);
        view.setTranslationY(size * y);
    }

    /**
     * Queues a refresh task on the view's message queue instead of refreshing at once.
     */
    public static void postRefresh(EducationView view)
    {
        view.post(new EducationViewRefreshTask(view));
    }

    /**
     * Applies the transforms again for the pager's current position without needing a scroll
     * event.
     */
    public static void refresh(EducationView view)
    {
        view.updateForScroll(view.viewPager.position);
    }

    public static void showPage(EducationView view, int page)
    {
        // Passing false turns off smooth scrolling, so the page changes in one step.
        view.viewPager.setCurrentItem(page, false);
    }

    public static void showLastPage(EducationView view)
    {
        // The last page index is the adapter count minus 1; 5 frames gives page 4.
        view.viewPager.setCurrentItem(view.pagerAdapter.count - 1, false);
    }

    /**
     * position is 1 for the first frame, 2 for the second to last, 3 for the last and 0 otherwise;
     * percentage is the offset within that page, from 0 up to but not including 1.
     */
    public interface OnEducationViewScrolledListener
    {
        void onScrolled(int position, float percentage);
    }
}
