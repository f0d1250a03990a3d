/*
 * Gson model of the results block: the matching assets and their count.
 */
package app.ui;

import com.google.gson.annotations.SerializedName;

public class SearchResultItems {

	@SerializedName("items")
	public SharedAsset items[];

	@SerializedName("count")
	public int count;

	@SerializedName("query")
	private String query;

}
