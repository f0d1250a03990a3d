package app.ui;

import com.rd.animation.type.AnimationType;
import com.rd.draw.data.Orientation;
import com.rd.draw.data.RtlMode;

/** The page indicator's state, read from XML attributes and the pager (PageIndicatorView's Indicator). */
public final class IndicatorSettings {
    public int viewPagerId = -1;
    public boolean autoVisibility;
    public boolean dynamicCount;
    public int count;
    public int selectedPosition;
    public int selectingPosition;
    public int lastSelectedPosition;
    public int unselectedColor;
    public int selectedColor;
    public long animationDuration;
    public boolean interactiveAnimation;
    public AnimationType animationType;
    public RtlMode rtlMode;
    public Orientation orientation;
    public int radius;
    public int padding;
    public float scaleFactor;
    public int stroke;
}
