/*
 * Sets up a logged-in session by hand, opens ContentPickerActivity and toggles two assets on and
 * off through its methods. Pressing done finishes the picker with RESULT_OK and returns the picks
 * still selected in the "content" parcelable list extra.
 */
package com.evleno.content.picker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Parcel;

import com.evleno.R;
import com.evleno.content.asset.model.Asset;
import com.evleno.content.picker.model.ContentPickerItem;
import com.evleno.model.SPUserInfo;
import com.evleno.session.SPEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;

import java.util.ArrayList;

import app.ui.Bootstrapper;
import app.ui.SessionManager;

/** Picking content for a share: picked items go back to the caller as the "content" extra. */
@RunWith(RobolectricTestRunner.class)
public class ContentPickerActivityTest {

    /**
     * Wraps a bare Asset, with only an id and a name ending in ".pdf", into a picker item.
     */
    private static ContentPickerItem pickerItem(String id) {
        Asset asset = new Asset();
        asset.setId(id);
        asset.setName(id + ".pdf");
        return new ContentPickerItem(asset);
    }

    @Test
    public void pickedItemsAreReturnedOnDone() {
        // The bootstrapper and the session manager start before any user field is set, and
        // SessionManager.update runs only after all of them are filled.
        Bootstrapper.start(RuntimeEnvironment.getApplication());
        SessionManager.init(RuntimeEnvironment.getApplication());
        SPUserInfo user = SessionManager.getInstance().getUserInfo();
        user.apiKey = "user";
        user.userId = 1;
        user.organisationId = 1;
        user.username = "token";
        user.contactName = "instance";
        // SPEnvironment is built through its parcel creator. An int and four strings are written
        // in the order the creator reads them, and setDataPosition(0) rewinds the parcel so
        // reading starts at the int.
        Parcel parcel = Parcel.obtain();
        parcel.writeInt(1);
        parcel.writeString("acme");
        parcel.writeString(null);
        parcel.writeString("");
        parcel.writeString("");
        parcel.setDataPosition(0);
        user.environment = SPEnvironment.CREATOR.createFromParcel(parcel);
        SessionManager.update();

        ContentPickerActivity activity = Robolectric.buildActivity(ContentPickerActivity.class, new Intent()).setup().get();
        ContentPickerItem first = pickerItem("a1");
        ContentPickerItem second = pickerItem("a2");
        // toggleItem returns whether the item is selected after the tap: a1 and a2 are added, then
        // a1 is removed, which leaves only a2.
        assertTrue(activity.toggleItem(first));
        assertTrue(activity.toggleItem(second));
        assertFalse(activity.toggleItem(first));   // a second tap drops the pick
        assertTrue(activity.isSelected(second));

        // Done goes through the options-menu handler, as a tap on the toolbar item would.
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.menu_content_picker_done));

        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // The result holds only the one remaining pick, identified by its asset id.
        ArrayList<ContentPickerItem> content = shadowOf(activity).getResultIntent().getParcelableArrayListExtra("content");
        assertEquals(1, content.size());
        assertEquals("a2", content.get(0).getAsset().getId());
    }
}
