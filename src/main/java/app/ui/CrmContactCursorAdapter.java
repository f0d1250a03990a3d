/*
 * Lists CRM contacts from a cursor and groups the rows into sections by the first character of
 * each last name. The same labels drive both the list headers and the fast-scroll index. Each
 * cursor swap re-reads the last-name column index and rebuilds the OrganisationCursor section
 * indexer from it. bindView reads the row id, takes the contact from the shared ContactCache, or
 * builds one from the row without caching it, and passes it to the subclass's bindContact.
 */
package app.ui;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.evleno.R;
import com.evleno.crm.model.CrmSimpleContact;

import java.util.Locale;

/**
 * An adapter for showing CRM contacts
 *
 */
public abstract class CrmContactCursorAdapter extends CursorListAdapter implements SectionTitleProvider, SectionIndexer {
    private final ContactCache cache;

    /**
     * Set to -1 when there is no cursor or when getColumnIndex does not find the column;
     * getSectionLabel then returns an empty label for every row.
     */
    private int           lastNameColumn = -1;
    private OrganisationCursor     sectionIndexer;

    /**
     * Creates a CursorListAdapter
     *
     * @param context
     */
    protected CrmContactCursorAdapter(final Context context) {
        super(context);
        this.cache = ContactCache.SingletonHolder.INSTANCE;
        // Built with a null cursor so the SectionIndexer methods have an object to delegate to
        // before any cursor arrives.
        this.sectionIndexer = createSectionIndexer(null);
    }

    @Override
    public Cursor swapCursor(final Cursor cursor) {
        Cursor d = super.swapCursor(cursor);

        if (cursor == null) {
            this.lastNameColumn = -1;
        } else {
            // This must be set before createSectionIndexer below, because that method reads this
            // field.
            this.lastNameColumn = cursor.getColumnIndex("contact_lastname");
        }
        this.sectionIndexer = createSectionIndexer(cursor);

        return d;
    }

    public OrganisationCursor createSectionIndexer(final Cursor cursor) {
        return new OrganisationCursor(cursor, this.lastNameColumn);
    }

    // Caching stuff
    public final CrmSimpleContact getContact(final long currentID, final Cursor cursor) {
        // A cache hit is returned as is. A miss builds a contact from the cursor's current row and
        // does not store it in the cache.
        CrmSimpleContact c = this.cache.cache.get(currentID);
        if (c != null) {
            return c;
        }

        c = new CrmSimpleContact(cursor, "crm_contact_listview");
        return c;
    }

    /**
     * Binds the contact at the cursor's current row
     *
     * @param view       The view to bind
     * @param context    Context
     * @param cursor     Cursor
     */
    @Override
    public final void bindView(final View view, final Context context, final Cursor cursor) {
        long currentID = CursorUtils.getLong(cursor, "_id");
        CrmSimpleContact contact = getContact(currentID, cursor);

        if (contact == null) {
            return;
        }

        bindContact(view, context, contact);
    }

    /**
     * Implement to bind the view and simplify the contact
     *
     * @param view    Contact view
     * @param context Context
     * @param contact Contact
     */
    public abstract void bindContact(final View view, final Context context, final CrmSimpleContact contact);

    /** Rows with the same section title share a header. */
    @Override
    public final long getHeaderId(final int position) {
        // The header id is the hash of the section label, so rows with the same label share a
        // header. Rows without a last name all share the empty label.
        return titleForPosition(position).hashCode();
    }

    @Override
    public final View getHeaderView(final int position, final View convertView, final ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
            view = layoutInflater.inflate(R.layout.view_listview_header, parent, false);
        }
        final Cursor cursor = getCursorAt(position);

        // For a closed cursor the inflated or recycled header view is returned without new text.
        if (!cursor.isClosed()) {
            bindHeader(cursor, (ViewGroup) view);
        }
        return view;
    }

    /**
     * Binds the header
     *
     * @param cursor
     * @param view   View
     */
    public void bindHeader(final Cursor cursor, final ViewGroup view) {
        final TextView textView = (TextView) view.findViewById(R.id.textview_header);
        String name = getSectionLabel(cursor);
        // Labels stay in their original case until this point, so "smith" and "Smith" give
        // separate sections but both show "S" in the header.
        textView.setText(name.toUpperCase(Locale.getDefault()));
    }

    @Override
    public final String titleForPosition(final int position) {
        Cursor cursor = getCursorAt(position);

        if (cursor == null || cursor.isClosed()) {
            return "";
        }

        return getSectionLabel(cursor);
    }

    public String getSectionLabel(final Cursor cursor) {
        if (this.lastNameColumn >= 0) {
            String lastName = cursor.getString(this.lastNameColumn);
            if (!TextUtils.isEmpty(lastName)) {
                // "Smith" gives "S" and "42nd" gives "#"; any leading digit is collapsed into the
                // one "#" section.
                char index = lastName.charAt(0);

                if (Character.isDigit(index)) {
                    return "#";
                } else {
                    return Character.toString(index);
                }
            }
        }

        return "";
    }

    @Override
    public Object[] getSections() {
        return this.sectionIndexer.getSections();
    }

    @Override
    public int getPositionForSection(int sectionIndex) {
        return this.sectionIndexer.getPositionForSection(sectionIndex);
    }

    @Override
    public int getSectionForPosition(int position) {
        return this.sectionIndexer.getSectionForPosition(position);
    }
}
