/*
 * Builds the contactview SQL view over showpadcontacts and supplies the column list and sort
 * clause used to query it. recreateView drops the view and recreates it from buildViewQuery, which
 * joins the expressions from contactViewColumns. Email, names and organisation come from keyvalue
 * subqueries whose keys contactValueSubquery reads from the current session's CRM definitions, so
 * the view reflects the mappings in place at the last recreate.
 */
package app.ui;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.evleno.crm.model.CrmDefinition;
import com.evleno.dialogs.EvlenoDialogTinter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class ContactViewBuilder
{
    /**
     * Column names of contactview, in the same order that contactViewColumns produces them; change
     * both together.
     */
    public static final String[] columns = new String[] {
        "_id",
        "contact_email",
        "status",
        "type",
        "completed",
        "deleted",
        "synced",
        "evleno_id",
        "crm_id",
        "crm_account_name",
        "crm_account_id",
        "crm_converted",
        "crm_converted_id",
        "crm_last_modified",
        "crm_synced",
        "contact_firstname",
        "contact_lastname",
        "contact_organisation"
    };

    private final SQLiteDatabase database;
    
    
    /**
     * Puts the extra columns first, then every column here except _id. For example,
     * columnsWith("a") gives a, contact_email, status, … contact_organisation, which is 18 names.
     */
    public static final String[] columnsWith(String... extraColumns)
    {
        List<String> extras = new ArrayList<String>();
        
        extras.addAll(Arrays.asList(extraColumns));
        extras.addAll(Arrays.asList(columns).subList(1, columns.length));

        return extras.toArray(new String[extras.size()]);
    }
    
    
    /**
     * With true the result is "contact_organisation COLLATE NOCASE,contact_lastname COLLATE NOCASE
     * , contact_firstname COLLATE NOCASE"; with false it has only the last-name and first-name
     * parts, so sorting ignores letter case either way.
     */
    public static final String orderByClause(boolean includeOrganization)
    {
        final StringBuilder orderBy = new StringBuilder();
        
        if (includeOrganization)
        {
            orderBy.append("contact_organisation COLLATE NOCASE,");
        }

        orderBy.append("contact_lastname COLLATE NOCASE , contact_firstname COLLATE NOCASE");
       
        return orderBy.toString();
    }
    
    

    /**
     * Uses the writable database because recreateView drops and creates the view.
     */
    public static final ContactViewBuilder forContext(Context context)
    {
        return new ContactViewBuilder(DatabaseManager.getHelper(context).getWritableDatabase());
    }

    
    public static final ContactViewBuilder forDatabase(SQLiteDatabase database)
    {
        return new ContactViewBuilder(database);
    }
    
    
    private ContactViewBuilder(SQLiteDatabase database)
    {
        this.database = database;
    }


    public final void recreateView()
    {
        // Recreates the contactview. Each CRM definition may map
        // contact email, first name, last name and organisation
        // to different keys in the keyvalue table.

        Logger.info("CV", "Recreating view!");

        database.execSQL("DROP VIEW IF EXISTS contactview;");

        SessionSource session = SessionManager.getSession();
        
        // The view is only recreated for an anonymous session that has a dialog tinter; in every
        // other case it stays dropped. The tinter check also keeps contactValueSubquery from
        // dereferencing a null tinter.
        if (!session.isAnonymous() || session.getDialogTinter() == null)
        {
            return;
        }

        String viewStatement = buildViewQuery();
        database.execSQL("CREATE VIEW IF NOT EXISTS contactview AS " + viewStatement);
    }


    private static String buildViewQuery()
    {
        StringBuilder viewStatement = new StringBuilder();

        viewStatement.append("SELECT ");
        viewStatement.append(StringUtils.join(contactViewColumns(), ","));

        viewStatement.append(" FROM showpadcontacts");

        return viewStatement.toString();
    }

    
    private static final ArrayList<String> contactViewColumns()
    {   
        // contactview columns
        ArrayList<String> result = new ArrayList<String>();
        result.add("_id");
        
        String contactEmailValue = contactValueSubquery ("_id", "customer-email-address");
        // A field with no mapped key becomes the empty-string literal, so the column still exists
        // in the view.
        result.add((TextUtils.isEmpty(contactEmailValue) ? "''" : contactEmailValue) + " AS contact_email");
        
        result.add("status");
        result.add("type");
        result.add("completed");
        result.add("deleted");
        result.add("synced");
        result.add("evleno_id");
        result.add("crm_id");
        result.add("crm_account_name");
        result.add("crm_account_id");
        result.add("crm_converted");
        result.add("crm_converted_id");
        result.add("crm_last_modified");
        result.add("crm_synced");
        
        
        String contactFirstnameValue = contactValueSubquery("_id", "customer-first-name");
        result.add((TextUtils.isEmpty(contactFirstnameValue) ? "''" : contactFirstnameValue) + " AS contact_firstname");
        
        String contactLastnameValue = contactValueSubquery ("_id", "customer-last-name");
        result.add((TextUtils.isEmpty(contactLastnameValue) ? "''" : contactLastnameValue) + " AS contact_lastname");

        final String contactOrganisationValue = contactValueSubquery("_id", "customer-organisation-name");
        if (TextUtils.isEmpty(contactOrganisationValue))
        {
            result.add("'\u00ff' AS contact_organisation");
        }
        else
        {
            String contactOrganisationStatement = "IFNULL((CASE type WHEN 2 THEN crm_account_name ELSE ";
            contactOrganisationStatement += contactOrganisationValue + " END)";
            contactOrganisationStatement += ", '\u00ff') AS contact_organisation";
            result.add(contactOrganisationStatement);
        }

        return result;
    }
    
    
    /**
     * Builds a scalar subquery that returns keyvalue.value for the row's contact, matching any key
     * that the first three CRM definitions in CodeTable.codes map field to. With one mapped key
     * "email" it yields " ( SELECT value FROM keyvalue WHERE contact_id=_id AND ( key ='email'
     * ))". Returns null when no definition maps the field, which callers treat as empty.
     * CodeTable.codes must hold at least three entries.
     */
    private static final String contactValueSubquery(String contactIdColumn, String field)
    {
        int [] defaultCrmIds = CodeTable.codes;
        final String analyticsViewPrefix = " ( SELECT value FROM keyvalue WHERE contact_id=" + contactIdColumn + " AND (";

        final StringBuilder queryBuffer = new StringBuilder(analyticsViewPrefix);
        
        EvlenoDialogTinter du = SessionManager.getSession().getDialogTinter();
        boolean hasAlternative = false;
        
        for (int i = 0; i < 3; i++)
        {
            CrmDefinition definition = du.getDefinition(defaultCrmIds[i]);
            if (definition != null)
            {
                String key = definition.mapping.get(field);
                
                if (!TextUtils.isEmpty(key))
                {
                    // quotes in the key are doubled so it stays a single SQL literal
                    queryBuffer.append(hasAlternative ? " OR " : " ").append ("key ='").append (key.replace("'", "''")).append ("' ");
                    // Keys after the first are joined with OR. When several of them match one
                    // contact, the scalar subquery yields only the first row SQLite returns.
                    hasAlternative = true;
                }
            }
        }
        
        if (!hasAlternative) {
            return null;
        }

        return queryBuffer.append("))").toString();
    }
}
