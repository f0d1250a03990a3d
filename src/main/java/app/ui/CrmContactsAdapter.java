package app.ui;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evleno.R;
import com.evleno.crm.model.CrmSimpleContact;
import com.evleno.crm.model.CrmStatus;

/**
 * The local contacts list: name, organisation and a status tag in the status's colour; tapping the
 * tag lets the listener pick another status.
 */
public final class CrmContactsAdapter extends CrmContactCursorAdapter {

    public interface FilterChangeListener {
        void showTagChooser(long clickedObjectId, int currentStatusId);

        /** Shows a changed status and schedules its sync. */
        void refresh();
    }

    /** The statuses by id; contacts whose status isn't here show none. */
    public SparseArray<CrmStatus> statuses = new SparseArray<>();
    private final FilterChangeListener listener;

    public CrmContactsAdapter(Context context, FilterChangeListener listener) {
        super(context);
        this.listener = listener;
    }

    /** The views of one row, kept as the row's tag. */
    public static final class ContactRow {
        TextView nameView;
        TextView organisationView;
        TextView statusView;
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        View view = LayoutInflater.from(context).inflate(R.layout.listitem_crm_contact, parent, false);
        ContactRow row = new ContactRow();
        row.nameView = (TextView) view.findViewById(R.id.textview_crm_contacts_name);
        row.organisationView = (TextView) view.findViewById(R.id.textview_crm_contacts_organisation);
        row.statusView = (TextView) view.findViewById(R.id.textview_crm_contacts_status);
        view.setTag(row);
        return view;
    }

    @Override
    public void bindContact(View view, Context context, final CrmSimpleContact contact) {
        ContactRow row = (ContactRow) view.getTag();
        String name = DisplayNames.join(contact.getFirstName(), contact.getLastName());
        row.nameView.setText(name.isEmpty() ? contact.getEmail() : name);
        row.organisationView.setText(contact.getDisplayName());

        // A contact without a known status shows NONE's tag, in grey.
        CrmStatus status = statuses != null ? statuses.get(contact.status, CrmStatus.NONE) : CrmStatus.NONE;
        row.statusView.setText(status.getLabel());
        GradientDrawable tag = new GradientDrawable();
        tag.setColor(status.getColour() != 0 ? status.getColour() : Color.GRAY);
        tag.setCornerRadius(4 * context.getResources().getDisplayMetrics().density);
        row.statusView.setBackground(tag);
        row.statusView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.showTagChooser(contact.getId(), contact.status);
                }
            }
        });
    }
}
