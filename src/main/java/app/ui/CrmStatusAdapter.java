/*
 * Shows a SparseArray of CRM statuses in a list and its drop-down, each status as a TextView with
 * its label, its text colour and a tinted left-hand shape. Positions follow SparseArray index
 * order, which is ascending key order. The NONE status stands for the all-statuses choice.
 */
package app.ui;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evleno.R;
import com.evleno.crm.model.CrmStatus;

public class CrmStatusAdapter extends SimpleBaseAdapter
{
    public SparseArray<CrmStatus> statuses = new SparseArray<>();

    /**
     * Protected so a subclass can supply its own drop-down row layout and all-statuses label.
     */
    protected int getDropDownLayout()
    {
        return R.layout.listitem_crm_status_dropdown;
    }

    protected int getAllStatusesLabel()
    {
        return R.string.crm_all_statuses;
    }

    @Override
    public Object getItem(int position)
    {
        return statuses.valueAt(position);
    }

    @Override
    public int getCount()
    {
        return statuses.size();
    }

    @Override
    public long getItemId(int position)
    {
        // The item id is the status's own id, not its SparseArray key.
        return statuses.valueAt(position).getId();
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent)
    {
        TextView common = null;
        // A recycled view is reused only when it is a TextView; anything else gets a freshly
        // inflated row.
        if (convertView != null && (convertView instanceof TextView))
            common = (TextView)convertView;
        else
            common = (TextView)LayoutInflater.from(parent.getContext()).inflate(getDropDownLayout(), parent, false);
        return bindStatusView(position, common);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        TextView common = null;
        if (convertView != null && (convertView instanceof TextView))
            common = (TextView)convertView;
        else
            common = (TextView)LayoutInflater.from(parent.getContext()).inflate(R.layout.listitem_crm_status, parent, false);
        return bindStatusView(position, common);
    }

    private View bindStatusView(int position, TextView view)
    {
        CrmStatus status = statuses.valueAt(position);
        // NONE is matched by id. It shows the all-statuses string in the default text colour and
        // sets the shape fill to 0, which is fully transparent.
        if (status.getId() == CrmStatus.NONE.getId())
        {
            view.setText(getAllStatusesLabel());
            view.setTextColor(ColorCompat.getColor(view.getContext(), R.color.evleno_text_default));
            Drawable[] drawables = view.getCompoundDrawables();
            // Index 0 of getCompoundDrawables is the left drawable; it is tinted only when it is a
            // GradientDrawable.
            if (drawables[0] != null && (drawables[0] instanceof GradientDrawable))
                ((GradientDrawable)drawables[0]).setColor(0);
        }
        else
        {
            view.setText(status.getLabel());
            view.setTextColor(status.getColour());
            int color = status.getColour();
            Drawable[] drawables = view.getCompoundDrawables();
            if (drawables[0] != null && (drawables[0] instanceof GradientDrawable))
                ((GradientDrawable)drawables[0]).setColor(color);
        }
        return view;
    }
}
