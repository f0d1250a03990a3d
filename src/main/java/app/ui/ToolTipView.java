/*
 * Draws a callout bubble, a text view plus an arrow image, above an activity's content next to an
 * anchor view. The Builder turns START/END into LEFT/RIGHT and rejects other gravities. Sending
 * MSG_SHOW to handler shows it: handleMessage wraps the view in a ToolTipOverlay added to the
 * decor view and registers a pre-draw listener. Once sizes are known, onPreDraw positions bubble
 * and arrow against the anchor, clamped to the parent, stores a pivot at the arrow, and animates
 * in from zero scale. hide cancels a pending show, shrinks toward that pivot, then remove detaches
 * and notifies the listener.
 */
package app.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Tooltip view that can be shown as a cloud next to some {@link View}.
 */
@SuppressLint({"ViewConstructor", "RtlHardcoded"})
public final class ToolTipView extends LinearLayout implements ViewTreeObserver.OnPreDrawListener, View.OnClickListener,
		Handler.Callback
{
	/**
	 * {@link ToolTipView.Builder builder} for {@link ToolTipView}.
	 */
	public static final class Builder
	{
		private final Activity activity;
		/**
		 * Must be set before build; the START/END check and later positioning read it.
		 */
		public View anchor;
		public int gravity = Gravity.BOTTOM;
		/**
		 * Must be set before build; the constructor reads its fields directly, so null fails
		 * there.
		 */
		public TextStyle style;

		public Builder(final Activity activity)
		{
			this.activity = activity;
		}

		public ToolTipView build()
		{
			// Under an RTL anchor START becomes RIGHT and END becomes LEFT. Otherwise the
			// horizontal mask strips the relative-direction bit, leaving LEFT for START and RIGHT
			// for END.
			if (gravity == Gravity.START || gravity == Gravity.END)
			{
				if (anchor.getLayoutDirection() == LAYOUT_DIRECTION_RTL)
				{
					gravity = gravity == Gravity.START ? Gravity.RIGHT : Gravity.LEFT;
				}
				else
				{
					gravity = gravity & Gravity.HORIZONTAL_GRAVITY_MASK;
				}
			}
			switch (gravity)
			{
				case Gravity.TOP:
				case Gravity.BOTTOM:
				case Gravity.LEFT:
				case Gravity.RIGHT:
					break;
				// Any other value, including combinations such as TOP|LEFT, is rejected.
				default:
					throw new IllegalArgumentException("Unsupported gravity - " + gravity);
			}

			return new ToolTipView(activity, anchor, gravity, style);
		}
	}

	private static final int MSG_SHOW = 1;
	private final ViewGroup decorView;
	private final TextView textView;
	private final ImageView arrowView;
	public View anchorView;
	private final int gravity;
	private ToolTipListener listener;
	// Bound to the creating thread's looper. hide removes pending MSG_SHOW messages from it, so a
	// hide that arrives before the show is handled cancels the show.
	public Handler handler = new Handler(this);
	// Stops the overlay from being added twice, and makes hide a no-op when nothing is shown.
	private boolean showing = false;
	// Computed in onPreDraw at the arrow, and reused by hide so the bubble shrinks toward the
	// point it grew from.
	private float pivotX;
	private float pivotY;

	private ToolTipView(final Activity activity, final View anchor, final int gravity, final TextStyle textStyle)
	{
		super(activity);
		this.anchorView = anchor;
		this.decorView = (ViewGroup) activity.getWindow().getDecorView().getRootView();
		this.gravity = gravity;
		setOnClickListener(this);

		// color of the text background and the arrow
		final int backgroundColor = textStyle.backgroundColor;

		// create the text view
		this.textView = new TextView(activity);
		textView.setPadding(textStyle.paddingLeft, textStyle.paddingTop, textStyle.paddingRight, textStyle.paddingBottom);
		textView.setGravity(Gravity.NO_GRAVITY);
		textView.setTextColor(textStyle.textColor);
		textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textStyle.textSize);

		// Reference comparison: only a typeface other than the default instance is applied.
		if (textStyle.typeface != Typeface.DEFAULT)
		{
			textView.setTypeface(textStyle.typeface, Typeface.NORMAL);
		}

		// no explicit text is given, so the style's text is used
		if (TextUtils.isEmpty(null))
		{
			textView.setText(textStyle.label);
		}
		else
		{
			textView.setText(null);
		}

		// add the corner radius if needed
		final float cornerRadius = textStyle.cornerRadius;
		// Rounded corners need a GradientDrawable; with no radius a flat colour is enough.
		if (cornerRadius > 0)
		{
			final GradientDrawable background = new GradientDrawable();
			background.setColor(backgroundColor);
			background.setCornerRadius(cornerRadius);
			textView.setBackgroundDrawable(background);
		}
		else
		{
			textView.setBackgroundColor(backgroundColor);
		}

		// create the arrow
		arrowView = new ImageView(activity);
		// Tints the arrow with the bubble's background colour so the two read as one shape.
		arrowView.setColorFilter(new PorterDuffColorFilter(backgroundColor, PorterDuff.Mode.MULTIPLY));

		// The arrow always sits between the text and the anchor and points toward the anchor. For
		// BOTTOM, the bubble is below the anchor, with the up arrow first.
		switch (gravity)
		{
			case Gravity.LEFT:
				setOrientation(HORIZONTAL);
				addView(textView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
				arrowView.setImageResource(com.evleno.R.drawable.ic_arrow_right);
				addView(arrowView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
				break;
			case Gravity.RIGHT:
				setOrientation(HORIZONTAL);
				arrowView.setImageResource(com.evleno.R.drawable.ic_arrow_left);
				addView(arrowView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
				addView(textView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
				break;
			case Gravity.TOP:
				setOrientation(VERTICAL);
				addView(textView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
				arrowView.setImageResource(com.evleno.R.drawable.ic_arrow_down);
				addView(arrowView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
				break;
			case Gravity.BOTTOM:
				setOrientation(VERTICAL);
				arrowView.setImageResource(com.evleno.R.drawable.ic_arrow_up);
				addView(arrowView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
				addView(textView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
				break;
		}
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
		{
			// The 10dp elevation is converted to pixels, e.g. 20px at density 2.0; it is set only
			// where elevation exists, from Lollipop on.
			final float eightFloat = 10 * activity.getResources().getDisplayMetrics().density;
			this.setElevation(eightFloat);
		}
	}

	/**
	 * Sets listener to handle ToolTip dismiss event
	 */
	public void setToolTipListener(final ToolTipListener toolTipListener)
	{
		this.listener = toolTipListener;
	}

	/**
	 * Shows this ToolTip
	 */
	public boolean handleMessage(final Message msg)
	{
		if (msg.what == MSG_SHOW)
		{
			if (!showing)
			{
				showing = true;
				// add message view to overlay view
				final ToolTipOverlay overlayView = new ToolTipOverlay(this, getContext());
				overlayView.setBackgroundColor(Color.TRANSPARENT);
				// Wrap-content margin params; onPreDraw later fills in the margins that place the
				// bubble.
				overlayView.addView(ToolTipView.this, new MarginLayoutParams(LayoutParams.WRAP_CONTENT,
						LayoutParams.WRAP_CONTENT));
				// add overlay view to decor view
				final MarginLayoutParams params = new MarginLayoutParams(LayoutParams.MATCH_PARENT,
						LayoutParams.MATCH_PARENT);
				decorView.addView(overlayView, params);
				// Positioning waits for the pre-draw pass, when this view's measured size is
				// known.
				getViewTreeObserver().addOnPreDrawListener(this);
			}
			// MSG_SHOW counts as handled even when the tooltip is already showing.
			return true;
		}
		return false;
	}

	/**
	 * Hides ToolTip
	 *
	 * @param animated hide with animation
	 */
	public void hide(final boolean animated)
	{
		handler.removeMessages(MSG_SHOW);
		if (showing)
		{
			if (animated)
			{
				this.setPivotX(pivotX);
				this.setPivotY(pivotY);
				animate()
						.setDuration(300L)
						.alpha(0.0f)
						.scaleX(0.0f)
						.scaleY(0.0f)
						.setListener(new AnimatorListenerAdapter()
						{
							@Override
							public void onAnimationEnd(final Animator animator)
							{
								remove();
							}
						});
			}
			else
			{
				remove();
			}
			// Cleared at once, not when the hide animation ends.
			showing = false;
		}
	}

	// Runs after the hide animation, or directly. It detaches this view from the overlay, removes
	// the overlay from the decor view if it is still attached, then notifies the listener.
	void remove()
	{
		ViewParent parent = getParent();
		if (parent != null)
		{
			ViewGroup group = (ViewGroup) parent;
			group.removeView(ToolTipView.this);
			final ViewParent tooltipParent = group.getParent();
			if (tooltipParent != null)
			{
				decorView.removeView(group);
			}
		}
		if (listener != null)
		{
			listener.onHidden(ToolTipView.this);
		}
	}

	@Override
	public boolean onPreDraw()
	{
		// Unregistered first so positioning happens once. Returning false below skips this frame,
		// so the next pass draws with the new margins.
		getViewTreeObserver().removeOnPreDrawListener(this);
		final View superParent = (View) getParent();
		if (superParent == null)
		{
			return false;
		}
		final int parentWidth = superParent.getWidth();
		final int parentHeight = superParent.getHeight();

		final int[] coords = new int[2];
		// Window coordinates of the anchor are used directly as margins inside the overlay, which
		// fills the window.
		anchorView.getLocationInWindow(coords);

		final int anchorX = coords[0];
		final int anchorY = coords[1];
		final int anchorWidth = anchorView.getWidth();
		final int anchorHeight = anchorView.getHeight();
		final int toolTipWidth = getWidth();
		final int toolTipHeight = getHeight();

		if (gravity == Gravity.TOP || gravity == Gravity.BOTTOM)
		{
			final MarginLayoutParams toolTipParams = (MarginLayoutParams) getLayoutParams();
			if (gravity == Gravity.TOP)
			{
				toolTipParams.topMargin = anchorY - toolTipHeight;
			}
			else
			{
				toolTipParams.topMargin = anchorY + anchorHeight;
			}
			// Centred under or over the anchor, then clamped into the parent. For example, parent
			// 1080, anchorX 1000, anchor width 40, bubble 300: 1020 - 150 = 870, and 870 + 300
			// exceeds 1080, so the margin becomes 780.
			int leftMargin = anchorX + (anchorWidth / 2) - (toolTipWidth / 2);
			if (leftMargin + toolTipWidth > parentWidth)
			{
				leftMargin = parentWidth - toolTipWidth;
			}
			leftMargin = Math.max(0, leftMargin);
			toolTipParams.leftMargin = leftMargin;
			setLayoutParams(toolTipParams);

			final MarginLayoutParams arrowParams = (MarginLayoutParams) arrowView.getLayoutParams();
			// Relative to the bubble, so the arrow stays on the anchor's centre after clamping.
			// Continuing the example with a 20px arrow: 1020 - 780 - 10 = 230.
			int arrowLeftMargin = anchorX + (anchorWidth / 2) - leftMargin;
			arrowLeftMargin -= (arrowView.getWidth() / 2);
			arrowParams.leftMargin = arrowLeftMargin;
			arrowView.setLayoutParams(arrowParams);

			pivotX = (arrowLeftMargin + arrowView.getWidth() / 2);
			// For TOP the arrow is at the bottom, so pivotY is the arrow's top edge; for BOTTOM it
			// is the top edge, 0.
			pivotY = (gravity == Gravity.TOP) ? (toolTipHeight - arrowView.getHeight()) : 0;
		}
		else
		{
			final MarginLayoutParams tooltipParams = (MarginLayoutParams) getLayoutParams();
			if (gravity == Gravity.LEFT)
			{
				// LEFT: the bubble ends at the anchor's left edge. Its left margin is clamped at
				// 0, and the text width is capped to the space left of the anchor minus the arrow.
				// With anchorX 200 and a 300px bubble, the margin is 0 and the cap is 200 minus
				// the arrow width.
				tooltipParams.rightMargin = parentWidth - anchorX;
				tooltipParams.leftMargin = Math.max(0, anchorX - toolTipWidth);
				textView.setMaxWidth(anchorX - tooltipParams.leftMargin - arrowView.getWidth());
			}
			else
			{
				// RIGHT: the bubble starts at the anchor's right edge, and the text is capped to
				// the remaining width minus the arrow.
				tooltipParams.leftMargin = anchorX + anchorWidth;
				textView.setMaxWidth(parentWidth - tooltipParams.leftMargin - arrowView.getWidth());
			}
			// Vertical centring and clamping mirror the top/bottom case.
			int topMargin = anchorY + (anchorHeight / 2) - (toolTipHeight / 2);
			if (topMargin + toolTipHeight > parentHeight)
			{
				topMargin = parentHeight - toolTipHeight;
			}
			topMargin = Math.max(0, topMargin);
			tooltipParams.topMargin = topMargin;
			setLayoutParams(tooltipParams);

			final MarginLayoutParams arrowParams = (MarginLayoutParams) arrowView.getLayoutParams();
			int arrowTopMargin = anchorY + (anchorHeight / 2) - topMargin;
			arrowTopMargin -= (arrowView.getHeight() / 2);
			arrowParams.topMargin = arrowTopMargin;
			arrowView.setLayoutParams(arrowParams);

			pivotX = (gravity == Gravity.LEFT) ? (toolTipWidth - arrowView.getWidth()) : 0;
			pivotY = (arrowTopMargin + arrowView.getHeight() / 2);
		}

		// Grows from invisible and zero scale to full size over 300ms around the pivot. Clearing
		// the listener drops one left by an earlier hide animation, which would otherwise call
		// remove when this show ends.
		setAlpha(0.0f);
		setPivotX(pivotX);
		setPivotY(pivotY);
		setScaleX(0.0f);
		setScaleY(0.0f);
		animate()
				.setDuration(300L)
				.alpha(1.0f)
				.scaleX(1.0f)
				.scaleY(1.0f)
				.setListener(null);
		return false;
	}

	// Tapping the bubble itself hides it with animation.
	public void onClick(final View v)
	{
		hide(true);
	}

	// Abstract with an empty default, so a subclass overrides only what it needs.
	public static abstract class ToolTipListener
	{

		/**
		 * Called when ToolTip is dismissed
		 *
		 * @param toolTipView dismissed ToolTip
		 */
		public void onHidden(final ToolTipView toolTipView)
		{

		}
	}
}
