package app.ui;

import android.annotation.SuppressLint;
import android.net.Uri;

import com.evleno.enums.SPChannelNodeType;

@SuppressLint("ParcelCreator")
public final class PersonalProfileCollection extends PersonalCollection {

    public PersonalProfileCollection() {
        // The URI passed to super is replaced below by the profile URI built from id, so id must
        // be assigned first.
        super(Uri.parse("sp://profile/"));
        id = "PersonalChannel";
        name = MainApplication.getInstance().getResources().getString(com.evleno.R.string.menu_personal_profile);
        nodeType = SPChannelNodeType.collection;
        nodeUri = ContentRouter.buildProfileUri(id);
    }
}
