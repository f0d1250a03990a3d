/*
 * Lays out a popup grid of color swatches in a TableLayout and fills the rows in a serpentine
 * order: even rows run left to right and odd rows run right to left. The public fields configure
 * the grid and must be set before populate is called. populate rebuilds every row from a color
 * array and marks the swatch equal to the selected color. It also gives each swatch a content
 * description numbered by its visible position. A short last row is padded with blank image views
 * so it keeps the full column count.
 */
package app.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TableRow;

import com.evleno.R;

public final class GridTableLayout extends TableLayout
{
    /**
     * Passed to each swatch when populate builds it, so setting it later does not reach swatches
     * already created.
     */
    public ColorSwatchView.OnSwatchSelectedListener listener;
    public int                                     itemSize;
    public int                                     margin;
    public int                                     columns;
    /**
     * Each format string takes the swatch's visual position as its one integer argument. Both must
     * be non-null before a non-empty array is populated, because String.format runs for every
     * swatch.
     */
    public String unselectedDescriptionFormat;
    public String selectedDescriptionFormat;

    public GridTableLayout(Context context)
    {
        super(context);
        setBackground(ColorCompat.getDrawable(getContext(), R.drawable.bt_bg_popupmenu));
    }

    public GridTableLayout(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public final void populate(int[] colors, int selectedColor)
    {
        // A null array leaves the existing swatches in place; only a non-null array clears the
        // grid and rebuilds it.
        if (colors == null) {
            return;
        }
        removeAllViews();
        int col, index, rowIndex;
        col = index = rowIndex = 0;
        TableRow row = new TableRow(getContext());
        row.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT));
        final int columns = this.columns;
        final int size = itemSize;
        final int inset = margin;
        final ColorSwatchView.OnSwatchSelectedListener listener = this.listener;
        for (int color : colors) {
            index++;
            ColorSwatchView swatch =
                new ColorSwatchView(getContext(), color, color == selectedColor, listener);
            TableRow.LayoutParams layoutParams = new TableRow.LayoutParams(size, size);
            layoutParams.setMargins(inset, inset, inset, inset);
            swatch.setLayoutParams(layoutParams);

            boolean isSelected = color == selectedColor;

            // Odd rows are filled right to left
            int itemPosition = rowIndex % 2 == 0 ? index : (rowIndex + 1) * columns - col;

            swatch.setContentDescription(isSelected ? String.format(selectedDescriptionFormat, itemPosition) : String.format(unselectedDescriptionFormat, itemPosition));

            if (rowIndex % 2 == 0) {
                row.addView(swatch);
            } else {
                row.addView(swatch, 0);
            }
            col++;
            if (col == columns) {
                addView(row);
                row = new TableRow(getContext());
                row.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
                col = 0;
                rowIndex++;
            }
        }
        // Pads a partial last row with empty views. On odd rows the padding goes in front, so the
        // real swatches stay at the right end, where that row starts. An empty color array adds no
        // rows at all.
        if (col > 0) {
            while (col != columns) {
                col++;
                ImageView swatch = new ImageView(getContext());
                TableRow.LayoutParams layoutParams = new TableRow.LayoutParams(size, size);
                layoutParams.setMargins(inset, inset, inset, inset);
                swatch.setLayoutParams(layoutParams);
                if (rowIndex % 2 == 0) {
                    row.addView(swatch);
                } else {
                    row.addView(swatch, 0);
                }
            }
            addView(row);
        }
    }
}
