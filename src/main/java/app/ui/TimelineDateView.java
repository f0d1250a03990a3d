package app.ui;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.evleno.R;

import java.util.Date;

/**
 * Container for date and events that fall on that date, with a vertical timeline drawn on the left.
 */
public final class TimelineDateView extends FrameLayout {

  private final TextView dateView;
  private final int linePadding;
  private final Paint linePaint;
  private final Date date;

  private boolean showTopLine;

  public TimelineDateView(Context context) {
    this(context, null);
  }

  public TimelineDateView(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public TimelineDateView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);

    // Inflate our own layout over ourselves, since we'll need to always add this
    LayoutInflater layoutInflater = LayoutInflater.from(context);
    // Inflating with this as root attaches the layout's children here. textview_date can only be
    // found afterwards.
    layoutInflater.inflate(R.layout.view_timeline_date, this);

    Resources resources = getResources();
    float density = resources.getDisplayMetrics().density;

    // Init line paint
    setWillNotDraw(false);
    linePaint = new Paint();
    linePaint.setColor(ColorCompat.getColor(context, R.color.si_timeline_color));
    linePaint.setStyle(Paint.Style.STROKE);
    // The line is 1dp wide.
    linePaint.setStrokeWidth(density);
    linePadding = resources.getDimensionPixelSize(R.dimen.si_timeline_left_padding);

    // Setup padding
    int paddingStart = resources.getDimensionPixelSize(R.dimen.si_timeline_left_padding_date);
    // 8dp top and bottom padding, for example 16px at density 2.
    int paddingTopBottom = (int) (8f * density);
    setPadding(paddingStart, paddingTopBottom, 0, paddingTopBottom);

    showTopLine = false;
    dateView = (TextView) findViewById(R.id.textview_date);
    // One Date is reused by every setDate call instead of allocating a new one.
    date = new Date();
  }

  /**
   * showTopLine decides whether the line continues up to the previous entry.
   */
  public final void setDate(long timestamp, boolean showTopLine) {
    // Set date
    date.setTime(timestamp);
    // Show top line?
    this.showTopLine = showTopLine;
    // Update view
    dateView.setText(DateFormats.MONTH_DAY_FORMAT.get().format(date));

    invalidate();
  }

  @Override
  protected final void onDraw(Canvas canvas) {
    super.onDraw(canvas);
    // Draw the timeline
    if (showTopLine) {
      // Draw a line previous to the date line
      canvas.drawLine(linePadding, 0f, linePadding, dateView.getTop(), linePaint);
    }
    // Draw after end of the date line
    canvas.drawLine(linePadding, dateView.getBottom(), linePadding, getHeight(), linePaint);
  }
}
