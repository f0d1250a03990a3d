package app.ui;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import java.lang.ref.WeakReference;

/**
 * A {@link ScrollablePager} for slideshows that reports taps and can settle on a slide
 * programmatically through a fake drag.
 */
public class SlideshowPager extends ScrollablePager {
	private final Handler handler;
	SlideshowPager.OnTapListener tapListener;
	private boolean tapCandidate = false;

	private final ViewPager.PageTransformer transformer;
	private float touchStartX;
	private float touchStartY;
	private float touchSlop;
	public int slideshowType;

	public SlideshowPager(Context context) {
		this(context, null);
	}

	public SlideshowPager(Context context, AttributeSet attrs) {
		super(context, attrs);

		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();

		// Transition 2 stays the transformer for backward swipes and snapping. Forward swipes use
		// the one for slideshowType.
		transformer = TransitionFactory.getTransition(2);
		setSlowSettlingDuration(600);
		setSlideshowType(1);
		setPageTransformer(false, transformer);

		handler = new TapHandler(this);
	}

	/**
	 * The class is static and holds the pager weakly, so a pending delayed tap message does not
	 * keep the pager alive.
	 */
	static final class TapHandler extends Handler{
		private final WeakReference<SlideshowPager> ownerRef;

		public TapHandler(SlideshowPager pager){
			ownerRef = new WeakReference<>(pager);
		}

		@Override
		public final void handleMessage(Message msg) {
			// If the pager has been collected, the message is dropped.
			if (ownerRef.get() != null) {
				switch (msg.what) {
					// Message 1 is the delayed tap queued from onTouchEvent.
					case 1:
						SlideshowPager pager = ownerRef.get();
						if (pager.tapListener != null) {
							pager.tapListener.onTap();
						}
						break;
					default: break;
				}
				super.handleMessage(msg);
			}
		}
	}

	public interface OnTapListener {
		void onTap();
	}

	public void setSlideshowType(int slideshowType) {
		this.slideshowType = slideshowType;
	}

	public final void applySlideshowTransformer(boolean swipeBackwards) {
		if (swipeBackwards) {
			setPageTransformer(false, transformer);
		}
		else {
			final ViewPager.PageTransformer fwdTransformer = TransitionFactory.getTransition(slideshowType);
			// With no transition for the type, the transformer already set stays in place.
			if (fwdTransformer != null) {
				setPageTransformer(false, fwdTransformer);
			}
		}
	}

	public void setOnTapListener(SlideshowPager.OnTapListener tapListener) {
		this.tapListener = tapListener;
	}

	/**
	 * Detects taps and reports them to the tap listener after a short delay.
	 */
	@Override public boolean onTouchEvent(MotionEvent event) {
		// The pager handles the event first and its result is returned unchanged. Tap tracking
		// only observes.
		final boolean processed = super.onTouchEvent(event);

		final int action = event.getActionMasked();
		switch (action) {
			case MotionEvent.ACTION_DOWN:
				tapCandidate = true;
				touchStartX = event.getX();
				touchStartY = event.getY();
				break;
			case MotionEvent.ACTION_MOVE:
				if (tapCandidate) {
					// The larger axis offset counts. For example, dx 3 and dy 10 with a slop of 8
					// gives 10, so it is no longer a tap.
					final float moveAmount = Math.max(Math.abs(touchStartX - event.getX()), Math.abs(touchStartY - event.getY()));
					if (moveAmount < touchSlop) {
						// Moved less than the touch slop: still a tap candidate
					}
					else {
						// Moved beyond the touch slop: no tap
						tapCandidate = false;
						touchStartX = touchStartY = 0;
					}
				}
				break;
			case MotionEvent.ACTION_UP:
				if (tapCandidate) {
					final boolean shortMovement = Math.max(Math.abs(touchStartX - event.getX()), Math.abs(touchStartY - event.getY())) < touchSlop;
					if (shortMovement) {
						// The tap is reported 300 ms later. A second pointer or a cancel in that
						// window removes it.
						handler.sendEmptyMessageDelayed(1, 300);
					}
					tapCandidate = false;
					touchStartX = touchStartY = 0;
				}
				break;
			// A second finger or a cancel voids the tap and drops any pending tap message.
			case MotionEvent.ACTION_POINTER_DOWN:
			case MotionEvent.ACTION_CANCEL:
				tapCandidate = false;
				touchStartX = touchStartY = 0;
				handler.removeMessages(1);
				break;
		}

		return processed;
	}

	// Begins a fake drag, drags by zero and ends it, so the pager settles on the page for the current scroll position
	private void runFakeDrag() {
		if (beginFakeDrag()) {
			fakeDragBy(0);
			endFakeDrag();
		}
	}

	/**
	 * Disables slow settling, restores the default transformer and settles on the current slide.
	 */
	public final void snapToSlide() {
		// Slow settling stays off after this call; nothing here turns it back on.
		setSlowSettlingEnabled(false);
		setPageTransformer(false, transformer);
		runFakeDrag();
	}
}
