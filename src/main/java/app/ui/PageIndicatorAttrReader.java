/*
 * Reads PageIndicatorView XML attributes from a TypedArray and writes them, with defaults and
 * clamping, into the IndicatorSettings given to the constructor. Each read method covers one
 * group: count and selection, colors, animation, or size. readSize depends on the animationType
 * already stored, so readAnimation must run first for a fill stroke to be kept; otherwise the type
 * is forced to NONE and the stroke becomes 0.
 */
package app.ui;

import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.TypedValue;

import com.rd.animation.type.AnimationType;
import com.rd.draw.data.Orientation;
import com.rd.draw.data.RtlMode;

public final class PageIndicatorAttrReader {
    /**
     * The settings object is shared with the caller, and every read method writes straight into
     * it.
     */
    private IndicatorSettings indicator;

    public PageIndicatorAttrReader(IndicatorSettings settings) {
        this.indicator = settings;
    }

    public final void readCount(TypedArray typedArray) {
        int viewPagerId = typedArray.getResourceId(com.evleno.R.styleable.PageIndicatorView_piv_viewPager, -1);
        boolean autoVisibility = typedArray.getBoolean(com.evleno.R.styleable.PageIndicatorView_piv_autoVisibility, true);
        boolean dynamicCount = typedArray.getBoolean(com.evleno.R.styleable.PageIndicatorView_piv_dynamicCount, false);
        int count = typedArray.getInt(com.evleno.R.styleable.PageIndicatorView_piv_count, -1);
        // A missing count attribute reads as -1 and becomes 3; an explicit -1 is treated the same
        // way.
        if (count == -1) {
            count = 3;
        }
        int selected = 0;
        // Selection is clamped into 0..count-1, e.g. count 3 with select 5 gives 2 and select -2
        // gives 0; with a count of 0 or below only the lower bound applies.
        if ((selected = typedArray.getInt(com.evleno.R.styleable.PageIndicatorView_piv_select, 0)) < 0) {
            selected = 0;
        } else if (count > 0 && selected > count - 1) {
            selected = count - 1;
        }
        IndicatorSettings settings = this.indicator;
        settings.viewPagerId = viewPagerId;
        settings.autoVisibility = autoVisibility;
        settings.dynamicCount = dynamicCount;
        settings.count = count;
        settings.selectedPosition = selected;
        settings.selectingPosition = selected;
        settings.lastSelectedPosition = selected;
    }

    public final void readColors(TypedArray typedArray) {
        int unselectedColor = typedArray.getColor(com.evleno.R.styleable.PageIndicatorView_piv_unselectedColor, Color.parseColor("#33ffffff"));
        int selectedColor = typedArray.getColor(com.evleno.R.styleable.PageIndicatorView_piv_selectedColor, Color.parseColor("#ffffff"));
        IndicatorSettings settings = this.indicator;
        settings.unselectedColor = unselectedColor;
        settings.selectedColor = selectedColor;
    }

    public final void readAnimation(TypedArray typedArray) {
        boolean interactiveAnimation = typedArray.getBoolean(com.evleno.R.styleable.PageIndicatorView_piv_interactiveAnimation, false);
        int duration = 0;
        // Duration defaults to 350 when absent, and a negative value is raised to 0.
        if ((duration = typedArray.getInt(com.evleno.R.styleable.PageIndicatorView_piv_animationDuration, 350)) < 0) {
            duration = 0;
        }
        AnimationType animationType = AnimationType.NONE;
        // The stored integer is mapped case by case to an AnimationType; any value outside 0..8
        // leaves NONE.
        switch (typedArray.getInt(com.evleno.R.styleable.PageIndicatorView_piv_animationType, AnimationType.NONE.ordinal())) {
            default: {
                break;
            }
            case 8: {
                animationType = AnimationType.SWAP;
                break;
            }
            case 7: {
                animationType = AnimationType.DROP;
                break;
            }
            case 6: {
                animationType = AnimationType.THIN_WORM;
                break;
            }
            case 5: {
                animationType = AnimationType.FILL;
                break;
            }
            case 4: {
                animationType = AnimationType.SLIDE;
                break;
            }
            case 3: {
                animationType = AnimationType.WORM;
                break;
            }
            case 2: {
                animationType = AnimationType.SCALE;
                break;
            }
            case 1: {
                animationType = AnimationType.COLOR;
                break;
            }
            case 0: {
                animationType = AnimationType.NONE;
            }
        }
        RtlMode rtlMode = RtlMode.Auto;
        // The default for an absent attribute is RtlMode.Off.ordinal(), which then goes through
        // the same 0/1/2 table below; any value outside that table leaves the starting Auto.
        switch (typedArray.getInt(com.evleno.R.styleable.PageIndicatorView_piv_rtl_mode, RtlMode.Off.ordinal())) {
            default: {
                break;
            }
            case 2: {
                rtlMode = RtlMode.Auto;
                break;
            }
            case 1: {
                rtlMode = RtlMode.Off;
                break;
            }
            case 0: {
                rtlMode = RtlMode.On;
            }
        }
        IndicatorSettings settings = this.indicator;
        settings.animationDuration = duration;
        settings.interactiveAnimation = interactiveAnimation;
        settings.animationType = animationType;
        settings.rtlMode = rtlMode;
    }

    public final void readSize(TypedArray typedArray) {
        int radius;
        int padding;
        float scaleFactor;
        int strokeWidth;
        Orientation orientation = Orientation.HORIZONTAL;
        // Any nonzero orientation value, not just 1, selects VERTICAL.
        if (typedArray.getInt(com.evleno.R.styleable.PageIndicatorView_piv_orientation, orientation.ordinal()) != 0) {
            orientation = Orientation.VERTICAL;
        }
        // Default dimensions are density-independent pixels converted with the system display
        // metrics, e.g. 6 dp becomes 12 px at density 2. getDimension's float result is truncated
        // to int, and negative values are raised to 0.
        if ((radius = (int)typedArray.getDimension(com.evleno.R.styleable.PageIndicatorView_piv_radius, (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6.0f, Resources.getSystem().getDisplayMetrics()))) < 0) {
            radius = 0;
        }
        if ((padding = (int)typedArray.getDimension(com.evleno.R.styleable.PageIndicatorView_piv_padding, (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8.0f, Resources.getSystem().getDisplayMetrics()))) < 0) {
            padding = 0;
        }
        // The scale factor is clamped to 0.3..1.0, so 0.1 becomes 0.3 and 1.5 becomes 1.0.
        if ((scaleFactor = typedArray.getFloat(com.evleno.R.styleable.PageIndicatorView_piv_scaleFactor, 0.7f)) < 0.3f) {
            scaleFactor = 0.3f;
        } else if (scaleFactor > 1.0f) {
            scaleFactor = 1.0f;
        }
        // The stroke width is capped at the radius, e.g. a radius of 4 px with a stroke of 6 px
        // gives 4.
        if ((strokeWidth = (int)typedArray.getDimension(com.evleno.R.styleable.PageIndicatorView_piv_strokeWidth, (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1.0f, Resources.getSystem().getDisplayMetrics()))) > radius) {
            strokeWidth = radius;
        }
        IndicatorSettings settings = this.indicator;
        // A null type here means readAnimation has not run; it is defaulted so that the FILL
        // comparison below sees NONE.
        if (settings.animationType == null) {
            settings.animationType = AnimationType.NONE;
        }
        // The stroke only applies to the fill animation
        int stroke = this.indicator.animationType == AnimationType.FILL ? strokeWidth : 0;
        IndicatorSettings target = this.indicator;
        target.radius = radius;
        target.orientation = orientation;
        target.padding = padding;
        target.scaleFactor = scaleFactor;
        target.stroke = stroke;
    }
}
