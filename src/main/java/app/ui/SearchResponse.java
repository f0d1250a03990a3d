/*
 * Gson model of the response object: the result items plus optional alternative results.
 */
package app.ui;

import com.google.gson.annotations.SerializedName;

public class SearchResponse {

	@SerializedName("results")
	public SearchResultItems results;

	@SerializedName("alternativeResults")
	public AlternativeResults alternativeResults;

}
