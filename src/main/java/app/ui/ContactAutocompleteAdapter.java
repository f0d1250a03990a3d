/*
 * Dropdown adapter for contact suggestions in the recipient field. Its contacts list is replaced
 * from outside by the loader callbacks of the token text view, which then call
 * notifyDataSetChanged. The filter does no matching: it reports the current list size, and
 * publishResults is empty, so the dropdown shows whatever list was last assigned. Each row shows
 * an optional CRM label, a primary line and a secondary line. When a suggestion is picked, its
 * email becomes the token text.
 */
package app.ui;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.evleno.R;
import com.evleno.share.contacts.ShareContact;

import java.util.ArrayList;
import java.util.List;

public final class ContactAutocompleteAdapter extends SimpleBaseAdapter implements Filterable
{
    /**
     * Built once in the constructor and returned by every getFilter call.
     */
    private final Filter filter;

    /**
     * Package-private so the loader callbacks can swap in a new list. After assigning it,
     * notifyDataSetChanged must be called for the dropdown to refresh.
     */
    List<ShareContact> contacts;


    /**
     * Caches the three text views of a row and is stored as the row's tag, so recycled rows skip
     * findViewById.
     */
    private static final class ContactViewHolder {
        TextView label;
        TextView primary;
        TextView secondary;
    }



    ContactAutocompleteAdapter() {
        final ContactAutocompleteAdapter adp = this;

        this.filter = new Filter() {
            @Override
            @NonNull
            protected final FilterResults performFiltering(@NonNull final CharSequence constraint) {
                final FilterResults results = new FilterResults();
                // Only the size of the current list is reported. values stays null because
                // publishResults never reads it.
                results.count = adp.getCount();
                results.values = null;

                return results;
            }

            @Override
            protected final void publishResults(@NonNull final CharSequence constraint, @NonNull final FilterResults results) {
            }

            @Override
            @NonNull
            public final CharSequence convertResultToString(@NonNull final Object resultValue) {
                if (resultValue instanceof ShareContact) {
                    final ShareContact contact = (ShareContact) resultValue;
                    return contact.getEmail();
                }

                return super.convertResultToString(resultValue);
            }
        };

        //noinspection Convert2Diamond
        this.contacts = new ArrayList<ShareContact>();
    }

    @Override
    public final int getCount() {
        return this.contacts.size();
    }

    @Override
    @NonNull
    public final Object getItem(final int position) {
        return this.contacts.get(position);
    }

    @Override
    public final long getItemId(final int position) {
        // The position doubles as the id, so ids change whenever the list is replaced.
        return position;
    }

    @Override @NonNull
    public final View getView(final int position, @Nullable final View convertView, @NonNull final ViewGroup parent) {
        final View                    returnView;
        final ContactViewHolder holder;

        // A row is inflated and given a new holder only when there is no view to recycle.
        // Otherwise the holder comes from the tag set here.
        if (convertView == null) {
            returnView = LayoutInflater.from(parent.getContext()).inflate(R.layout.listitem_contact_autocomplete, parent, false);
            holder = new ContactViewHolder();
            holder.label = (TextView) returnView.findViewById(R.id.textview_crm_autocomplete_label);
            holder.primary = (TextView) returnView.findViewById(R.id.textview_crm_autocomplete_primary);
            holder.secondary = (TextView) returnView.findViewById(R.id.textview_crm_autocomplete_secondary);
            returnView.setTag(holder);
        } else {
            returnView = convertView;
            holder = (ContactViewHolder) returnView.getTag();
        }

        final ShareContact contact;
        contact = this.contacts.get(position);
        // A CRM lead shows the crm_lead string, another CRM contact shows its organisation, and a
        // non-CRM contact has the label hidden.
        if (contact.isCRMContact()) {
            final View labelView = holder.label;
            if (labelView != null && labelView.getVisibility() != View.VISIBLE) {
                labelView.setVisibility(View.VISIBLE);
            }
            if (contact.isLead()) {
                holder.label.setText(R.string.crm_lead);
            } else {
                holder.label.setText(contact.getOrganisation());
            }
        } else {
            final View labelView = holder.label;
            if (labelView != null && labelView.getVisibility() != View.GONE) {
                labelView.setVisibility(View.GONE);
            }
        }

        if (TextUtils.isEmpty(contact.getName())) {
            holder.primary.setText(contact.getEmail());
            final View primaryView = holder.primary;
            if (primaryView != null && primaryView.getVisibility() != View.VISIBLE) {
                primaryView.setVisibility(View.VISIBLE);
            }
            final View secondaryView = holder.secondary;
            if (secondaryView != null && secondaryView.getVisibility() != View.GONE) {
                secondaryView.setVisibility(View.GONE);
            }
        } else {
            holder.primary.setText(contact.getName());
            holder.secondary.setText(contact.getEmail());
            final View primaryView = holder.primary;
            if (primaryView != null && primaryView.getVisibility() != View.VISIBLE) {
                primaryView.setVisibility(View.VISIBLE);
            }
            final View secondaryView = holder.secondary;
            if (secondaryView != null && secondaryView.getVisibility() != View.VISIBLE) {
                secondaryView.setVisibility(View.VISIBLE);
            }
        }
        return returnView;
    }

    @Override
    @NonNull
    public final Filter getFilter() {
        return this.filter;
    }
}
