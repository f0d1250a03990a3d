/*
 * Holds the summary fields of a CRM contact and fills them from three sources: a database row, a
 * set of key/value rows, or a Parcel. Each load turns the contact's type into a CrmDefinition
 * through the session. That definition's mapping decides which field keys feed the email,
 * organisation and name fields. The setters and the key/value loader both pass values to
 * onFieldValue so subclasses can keep extra fields in step. The order of writes to the parcel must
 * match the order of reads in readFromParcel and in the Parcel constructor.
 */
package com.evleno.crm.model;

import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import com.evleno.utils.ITPParcelable;

import app.ui.CodeTable;
import app.ui.SessionManager;
import app.ui.CursorUtils;

public class CrmSimpleContact implements ITPParcelable {

	/**
	 * Must be set before loadFieldValues or any of the four mapped setters run, because they read
	 * its mapping; the no-arg constructor leaves it unset.
	 */
	protected CrmDefinition definition;

	public int type;
	/**
	 * isSaved treats -1 as not yet stored in the local contact table.
	 */
	protected long id;
	protected boolean completed;
	protected boolean deleted;
	protected boolean synced;
	/**
	 * Starts at CrmStatus.NONE's id, which is 0.
	 */
	public int status;
	protected String firstName;
	protected String lastName;
	protected String email;
	protected String organisation;
	protected String evlenoId;
	protected String crmId;
	String accountName;
	protected String accountId;
	protected long lastModified;
	protected boolean converted;
	protected String convertedId;

	public CrmSimpleContact() {
		this.completed = false;
		this.status = CrmStatus.NONE.id;
		this.synced = false;
		this.converted = false;
	}
	
	public CrmSimpleContact(int type, long id) {
		this();
		this.type = type;
		// Resolves the definition through the session's dialog tinter, so the session must be set
		// up before this constructor runs.
		this.definition = SessionManager.getInstance().getDialogTinter().getDefinition(type);
		this.id = id;
	}

	public CrmSimpleContact(Cursor c, String tableName) {
		this();
		loadFromCursor(c, tableName);
	}

	public final void loadFromCursor(Cursor c, String tableName) {
		final int type = CursorUtils.getInt(c, "type");
		// The raw type is normalized before the definition lookup, so the definition and the sync
		// switch below both use the normalized code.
		this.type = CodeTable.normalize(type);
		definition = SessionManager.getInstance().getDialogTinter().getDefinition(this.type);
		
		id = CursorUtils.getLong(c, "_id");

		status = CursorUtils.getInt(c, "status");

		// Integer flags count as true only when they are exactly 1; 0, 2 or -1 all give false.
		completed = CursorUtils.getInt(c, "completed") == 1;
		deleted = CursorUtils.getInt(c, "deleted") == 1;
		
		// Goes through the overridable setter, so a subclass override also runs during cursor
		// loading, including from the cursor constructor.
		setAccountName(CursorUtils.getString(c, "crm_account_name"));

		email = CursorUtils.getString(c, "contact_email");
		organisation = CursorUtils.getString(c, "contact_organisation");
		firstName = CursorUtils.getString(c, "contact_firstname");
		lastName = CursorUtils.getString(c, "contact_lastname");
		evlenoId = CursorUtils.getString(c, "evleno_id");
		crmId = CursorUtils.getString(c, "crm_id");
		lastModified = CursorUtils.getLong(c, "crm_last_modified");
		accountId = CursorUtils.getString(c, "crm_account_id");
		converted = CursorUtils.getInt(c, "crm_converted") == 1;
		convertedId = CursorUtils.getString(c, "crm_converted_id");

		// The column holding the sync flag depends on the contact type
		switch (this.type) {
		// Type 1 reads 'synced' and types 2 and 3 read 'crm_synced'; any other type leaves synced
		// as it was, which is false for a new object.
		case 1:
			synced = CursorUtils.getInt(c, "synced") == 1;
			break;
		case 2:
		case 3:
			synced = CursorUtils.getInt(c, "crm_synced") == 1;
			break;
		}
	}

	public final void loadFieldValues(Cursor cursor)
	{
		// Rewinds to before the first row so the loop sees every row, even if the cursor was
		// already read.
		cursor.moveToPosition(-1);

		final String emailField = definition.mapping.get("customer-email-address");
		final String organisationField = definition.mapping.get("customer-organisation-name");
		final String firstnameField = definition.mapping.get("customer-first-name");
		final String lastnameField = definition.mapping.get("customer-last-name");

		while (cursor.moveToNext())
		{
			final String key = CursorUtils.getString(cursor, "key");
			final String value = CursorUtils.getString(cursor, "value");

			// Each row's key must be non-null, since equals is called on it; only the first mapped
			// name that matches is assigned.
			if (key.equals(emailField)) email = value;
			else if (key.equals(organisationField)) organisation = value;
			else if (key.equals(firstnameField)) firstName = value;
			else if (key.equals(lastnameField)) lastName = value;

			// Every row is forwarded here, matched or not, so subclasses can capture fields
			// outside the four standard ones.
			onFieldValue(key, value);
		}
	}

	/**
	 * Does nothing here; subclasses override it. It is called for each row in loadFieldValues and
	 * from each mapped setter with the definition's key.
	 */
	protected void onFieldValue(String key, String value)
	{
	}

	public final long getId() {
		return id;
	}

	/** Stored in the local contact table, which gave it an id. */
	public final boolean isSaved() {
		return id != -1;
	}

	public final CrmDefinition getDefinition() {
		return definition;
	}
	
	public final boolean isCompleted() {
		return completed;
	}
	
	public final boolean isSynced() {
		return synced;
	}

	public final String getFirstName() {
		return firstName;
	}

	public final String getLastName() {
		return lastName;
	}

	public final String getEmail() {
		return email;
	}

	public final String getAccountId() {
		return accountId;
	}

	public final String getEvlenoId() {
		return evlenoId;
	}

	public final String getCrmId() {
		return crmId;
	}

	public final String getDisplayName() {
		// Type 2 shows the account name; every other type shows the organisation.
		if (type == 2)
			return accountName;
		else
			return organisation;
	}

	public final long getLastModified() {
		return lastModified;
	}

	public final String getConvertedId() { return convertedId; }
	public final boolean isConverted() { return converted; }

	public final void setFirstName(String value) {
		firstName = value;
		// Also forwards the value under its mapped key, so any subclass field store stays
		// consistent with firstName.
		onFieldValue(definition.mapping.get("customer-first-name"), value);
	}

	public final void setLastName(String value) {
		lastName = value;
		onFieldValue(definition.mapping.get("customer-last-name"), value);
	}

	public final void setEmail(String value) {
		email = value;
		onFieldValue(definition.mapping.get("customer-email-address"), value);
	}

	public final void setOrganisation(String value) {
		organisation = value;
		onFieldValue(definition.mapping.get("customer-organisation-name"), value);
	}

	public void setAccountName(String value) { accountName = value; }

	public final void setAccountId(String value) { accountId = value; }
	
    public static final Parcelable.Creator<CrmSimpleContact> CREATOR = new Parcelable.Creator<CrmSimpleContact>() {
        @Override
        public final CrmSimpleContact createFromParcel(Parcel in) {
            return new CrmSimpleContact(in);
        }

        @Override
        public final CrmSimpleContact[] newArray(int size) {
            return new CrmSimpleContact[size];
        }
    };
    
	@Override
	public int describeContents() { return 0; }

	@Override
	public void writeToParcel(Parcel out, int flags) {
		// This order is the parcel layout. definition is not written; both readers rebuild it from
		// type.
		out.writeLong(id);
		out.writeInt(type);
		out.writeByte((byte)(completed ? 1 : 0));
		out.writeByte((byte)(deleted ? 1 : 0));
		out.writeByte((byte)(synced ? 1 : 0));
		out.writeInt(status);
		out.writeString(firstName);
		out.writeString(lastName);
		out.writeString(email);
		out.writeString(organisation);
		out.writeString(evlenoId);
		out.writeString(crmId);
		out.writeString(accountName);
		out.writeString(accountId);
		out.writeLong(lastModified);
		out.writeByte((byte)(converted ? 1 : 0));
		out.writeString(convertedId);
	}

	@Override
	public void readFromParcel(Parcel in) {
		// Reads back in writeToParcel's order; booleans count as true only for byte 1, which is
		// what writeToParcel writes.
		id = in.readLong();
		type = CodeTable.normalize(in.readInt());
		definition = SessionManager.getInstance().getDialogTinter().getDefinition(type);
		completed = in.readByte() == 1;
		deleted = in.readByte() == 1;
		synced = in.readByte() == 1;
		status = in.readInt();
		firstName = in.readString();
		lastName = in.readString();
		email = in.readString();
		organisation = in.readString();
		evlenoId = in.readString();
		crmId = in.readString();
		accountName = in.readString();
		accountId = in.readString();
		lastModified = in.readLong();
		converted = in.readByte() == 1;
		convertedId = in.readString();
	}

	protected CrmSimpleContact(Parcel in) {
		// Same order as readFromParcel, but any non-zero byte counts as true; the no-arg
		// constructor is not called, so every field comes from the parcel.
		this.id = in.readLong();
		this.type = CodeTable.normalize(in.readInt());
		this.definition = SessionManager.getInstance().getDialogTinter().getDefinition(this.type);
		this.completed = in.readByte() != 0;
		this.deleted = in.readByte() != 0;
		this.synced = in.readByte() != 0;
		this.status = in.readInt();
		this.firstName = in.readString();
		this.lastName = in.readString();
		this.email = in.readString();
		this.organisation = in.readString();
		this.evlenoId = in.readString();
		this.crmId = in.readString();
		this.accountName = in.readString();
		this.accountId = in.readString();
		this.lastModified = in.readLong();
		this.converted = in.readByte() != 0;
		this.convertedId = in.readString();
	}
}
