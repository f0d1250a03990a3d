/*
 * Gson-mapped pair read from the JSON fields "id" and "name".
 */
package app.ui;

import com.google.gson.annotations.SerializedName;

public class NamedItem {

	@SerializedName("id")
	public String identifier;

	@SerializedName("name")
	public String displayName;

}
