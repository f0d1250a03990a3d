/*
 * Gson model of one search result asset in the items array. Its nine fields match the nine keys
 * SearchRequest asks for in its fields parameter, and expiresAt is kept as raw text.
 */
package app.ui;

import com.google.gson.annotations.SerializedName;

public class SharedAsset {

	@SerializedName("extract")
	public String extract;

	@SerializedName("id")
	public String id;

	@SerializedName("tags")
	public AssetTag[] tags;

	@SerializedName("type")
	public String type;

	@SerializedName("displayName")
	public String displayName;

	@SerializedName("assetMobileApiId")
	public String assetMobileApiId;

	@SerializedName("isShareable")
	public boolean isShareable;

	@SerializedName("onlyShareEntireDocument")
	public boolean onlyShareEntireDocument;

	@SerializedName("expiresAt")
	public String expiresAt;
}
