package app.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

/**
 * Spinner rows of fixed texts led by a hint row (titleText, in hintColor). The hint has id -1;
 * the texts have their index as id.
 */
public final class HintSpinnerAdapter extends BaseAdapter {
    private final String[] items;
    public String titleText;
    public int textColor;
    public int hintColor;

    public HintSpinnerAdapter(String[] items) {
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.length + 1;
    }

    @Override
    public Object getItem(int position) {
        return position == 0 ? titleText : items[position - 1];
    }

    @Override
    public long getItemId(int position) {
        return position - 1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return bind(position, convertView, parent, android.R.layout.simple_spinner_item);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return bind(position, convertView, parent, android.R.layout.simple_spinner_dropdown_item);
    }

    private View bind(int position, View convertView, ViewGroup parent, int layout) {
        TextView view = convertView instanceof TextView ? (TextView) convertView
                : (TextView) LayoutInflater.from(parent.getContext()).inflate(layout, parent, false);
        view.setText((String) getItem(position));
        view.setTextColor(position == 0 ? hintColor : textColor);
        return view;
    }
}
