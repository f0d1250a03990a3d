/*
 * Shows one account name per cursor row in a simple list item layout, such as the grouped rows
 * that ContactProvider returns for its accounts URI.
 */
package app.ui;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evleno.R;

public final class AccountNameAdapter extends CursorListAdapter {

    public AccountNameAdapter(Context context) {
        super(context);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        return LayoutInflater.from(context).inflate(R.layout.listitem_simple, parent, false);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        // The inflated layout's root must itself be a TextView, because the row view is cast to
        // TextView directly.
        final String name = CursorUtils.getString(cursor, "crm_account_name");
        ((TextView) view).setText(name);
    }

}
