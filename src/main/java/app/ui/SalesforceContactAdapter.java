/*
 * Lists CRM contacts with a name line and a second line. When showOrganisation is set, it groups
 * the contacts under organisation headers instead of the parent adapter's sections. The
 * organisation column index is looked up each time a cursor is swapped in, then reused by the
 * section indexer, header binding and section labels. Each row caches its text views in a
 * ViewHolder created in newView and read back in bindContact.
 */
package app.ui;

import android.content.Context;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evleno.R;
import com.evleno.crm.model.CrmSimpleContact;

public final class SalesforceContactAdapter extends CrmContactCursorAdapter {
    private final Drawable salesforceIcon;
    /**
     * createSectionIndexer, bindHeader and getSectionLabel read this flag to choose between the
     * organisation column and the parent adapter's sections.
     */
    public boolean showOrganisation = false;
    private int organisationColumn;

    public SalesforceContactAdapter(final Context c) {
        super(c);
        salesforceIcon = new SalesforceIconDrawable(c);
    }

    @Override
    public final Cursor swapCursor(final Cursor c) {
        final Cursor old = super.swapCursor(c);
        if (c == null) {
            // -1 marks the column as unavailable; getColumnIndex also returns -1 when the cursor
            // has no contact_organisation column.
            this.organisationColumn = -1;
        } else {
            this.organisationColumn = c.getColumnIndex("contact_organisation");
        }
        return old;
    }

    @Override
    public final OrganisationCursor createSectionIndexer(final Cursor c) {
        if (showOrganisation) {
            return new OrganisationCursor(c, organisationColumn);
        }
        return super.createSectionIndexer(c);
    }

    @Override
    public final void bindContact(final View v, final Context c, final CrmSimpleContact t) {
        final ViewHolder h = (ViewHolder) v.getTag();
        h.contactId = t.getId();
        h.displayName = DisplayNames.join(t.getFirstName(), t.getLastName());
        h.nameView.setText(h.displayName);
        h.organisationView.setText(t.getDisplayName());
        final TextView nv = h.nameView;
        // Only contacts of type 3 get the icon. Every other row clears its compound drawables,
        // because a recycled view would otherwise keep the previous row's icon.
        final boolean drawable = t.type == 3;
        if (drawable) {
            nv.setCompoundDrawablesWithIntrinsicBounds(null, null, salesforceIcon, null);
        } else {
            nv.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        }
    }

    @Override
    public final View newView(final Context c, final Cursor cr, final ViewGroup parent) {
        final View v = LayoutInflater.from(c).inflate(R.layout.listitem_crm_contact_salesforce, parent, false);
        final ViewHolder holder = new ViewHolder();
        holder.nameView = (TextView) v.findViewById(R.id.textview_crm_contacts_name);
        holder.organisationView = (TextView) v.findViewById(R.id.textview_crm_contacts_organisation);
        v.setTag(holder);
        return v;
    }

    public static final class ViewHolder {
        /**
         * Kept on the row so code holding the view can read which contact and name it shows
         * without going back to the cursor.
         */
        public long contactId;

        public String displayName;

        TextView nameView;
        TextView organisationView;
    }

    @Override
    public final void bindHeader(Cursor c, ViewGroup header) {
        TextView view = (TextView) header.findViewById(R.id.textview_header);
        if (showOrganisation) {
            if (organisationColumn >= 0) {
                String organisation = c.getString(organisationColumn);
                // "ÿ" stands for a contact without a company
                if ("ÿ".equals(organisation)) {
                    view.setText(R.string.crm_unknown_company);
                } else {
                    view.setText(organisation);
                }
            } else {
                // Without the column, the header is cleared rather than left showing a recycled
                // view's text.
                view.setText("");
            }
        } else {
            super.bindHeader(c, header);
        }
    }

    @Override
    public final String getSectionLabel(final Cursor c) {
        if (showOrganisation) {
            final String o = c.getString(organisationColumn);
            // A null organisation becomes an empty label.
            return o == null ? "" : o;
        } else return super.getSectionLabel(c);
    }
}
