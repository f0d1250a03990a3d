/*
 * Gson binding for a user object nested in announcement JSON, such as the sender and actor fields
 * of AnnouncementJson.
 */
package app.ui;

import com.google.gson.annotations.SerializedName;

public class UserProfile {
    @SerializedName("email")
    public String email;
    @SerializedName("firstName")
    public String firstName;
    @SerializedName("lastName")
    public String lastName;
    @SerializedName("userName")
    public String userName;
}
