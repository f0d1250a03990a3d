/*
 * Gson binding for the response object, which holds the list of announcement items.
 */
package app.ui;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class AnnouncementsResponse {
    @SerializedName("items")
    List<AnnouncementJson> items;
}
