package app.ui;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The WHERE clause and its arguments for a query of contactview: contacts that are not deleted, of
 * the given types, optionally only completed ones and of one status, whose name or organisation
 * (and optionally email) contains the typed text.
 */
public final class ContactSelection {
    public final String selection;
    public final String[] args;

    /**
     * @param status        a CRM status id to match, or 0 (CrmStatus.NONE) for any
     * @param query         text to look for; empty matches every contact
     * @param matchEmail    whether the email address is searched too
     * @param completedOnly whether only completed contacts are listed
     * @param types         the contact types to list (1 local, 2 CRM contact, 3 CRM lead)
     */
    public ContactSelection(int status, String query, boolean matchEmail, boolean completedOnly, int... types) {
        StringBuilder where = new StringBuilder("deleted=0");
        List<String> values = new ArrayList<>();
        if (types.length > 0) {
            where.append(" AND type IN (");
            for (int i = 0; i < types.length; i++) {
                where.append(i > 0 ? "," : "").append(types[i]);
            }
            where.append(")");
        }
        if (completedOnly) {
            where.append(" AND completed=1");
        }
        if (status != 0) {
            where.append(" AND status=").append(status);
        }
        if (!TextUtils.isEmpty(query) && !TextUtils.isEmpty(query.trim())) {
            String like = "%" + query.trim() + "%";
            where.append(" AND (contact_firstname LIKE ? OR contact_lastname LIKE ? OR contact_organisation LIKE ?");
            values.add(like);
            values.add(like);
            values.add(like);
            if (matchEmail) {
                where.append(" OR contact_email LIKE ?");
                values.add(like);
            }
            where.append(")");
        }
        this.selection = where.toString();
        this.args = values.toArray(new String[0]);
    }
}
