/*
 * Adapter that feeds a select field's options to a list or spinner, with one TextView per option
 * showing its label. Callers fill the public options list directly, and each row's id is its
 * position.
 */
package app.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evleno.R;
import com.evleno.crm.model.CrmSelectOption;

import java.util.ArrayList;

/**
 * Adapter for the options inside of a select field
 *
 */
public final class CrmSelectOptionAdapter extends SimpleBaseAdapter {

    public ArrayList<CrmSelectOption> options = new ArrayList<>();

    @Override
    public Object getItem(int position) {
        return options.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getCount() {
        return options.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final TextView view;
        // A recycled view is reused only if it is a TextView; any other view is replaced by a
        // newly inflated row.
        if (convertView != null && convertView instanceof TextView) {
            view = (TextView) convertView;
        } else {
            view = (TextView) LayoutInflater.from(parent.getContext()).inflate(R.layout.listitem_crm_selectoption, parent, false);
        }

        // The label is set on every bind, because a recycled view still holds the previous
        // option's text.
        view.setText(options.get(position).label);
        return view;
    }
}
