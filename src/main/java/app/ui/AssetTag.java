/*
 * Gson model of one tag attached to a search result asset.
 */
package app.ui;

import com.google.gson.annotations.SerializedName;

public class AssetTag {

	@SerializedName("id")
	private String id;

	@SerializedName("name")
	public String name;

}
