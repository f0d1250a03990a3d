/*
 * Gson model for the alternativeResults block: a replacement query and its result count.
 */
package app.ui;

import com.google.gson.annotations.SerializedName;

public class AlternativeResults {

	@SerializedName("count")
	public int count;

	@SerializedName("query")
	public String query;

}
