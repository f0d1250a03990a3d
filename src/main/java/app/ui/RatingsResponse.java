/*
 * Gson model of a ratings reply: a success flag plus its entries.
 */
package app.ui;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class RatingsResponse {

	@SerializedName("success")
	public boolean success;

	@SerializedName("ratings")
	public List<RatingEntry> ratings;
}
