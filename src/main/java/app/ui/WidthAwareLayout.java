/*
 * Frame layout that always measures itself at an exact width: the width the parent offers, or the
 * collection preview width resource when asked to use it or when no width is given. The height
 * spec is passed through unchanged.
 */
package app.ui;

import android.content.Context;
import android.util.AttributeSet;

import com.evleno.R;

public class WidthAwareLayout extends ConstrainedFrameLayout {

	private boolean useDefaultWidth;
	
	public WidthAwareLayout(Context context) {
		super(context);
		useDefaultWidth = false;
	}

	public WidthAwareLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		useDefaultWidth = false;
	}

	public WidthAwareLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		useDefaultWidth = false;
	}
	
	public void setUseDefaultWidth(boolean useDefaultWidth) {
		this.useDefaultWidth = useDefaultWidth;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		final int specMode = MeasureSpec.getMode(widthMeasureSpec);
		int desiredWidth = 0;

		switch (specMode) {
			case MeasureSpec.EXACTLY:
			case MeasureSpec.AT_MOST:
				desiredWidth = MeasureSpec.getSize(widthMeasureSpec);
				break;
		}
		
		// An UNSPECIFIED spec or a size of 0 falls back to the dimension resource, while AT_MOST
		// 600 becomes EXACTLY 600 unless useDefaultWidth is set.
		final int finalWidth = (useDefaultWidth || desiredWidth == 0) ? getResources().getDimensionPixelSize(R.dimen.collection_preview_width) : desiredWidth;
		super.onMeasure(MeasureSpec.makeMeasureSpec(finalWidth, MeasureSpec.EXACTLY), heightMeasureSpec);
	}
}
