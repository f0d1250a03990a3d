/*
 * Checks that SPUserInfo persistence round-trips. A filled-in user saved through save comes back
 * from load with the same fields, and after clear, load yields a user that reports itself
 * incomplete. The environment is built from a parcel, so neither save nor load goes through
 * SPEnvironment's name parsing.
 */
package com.evleno.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Parcel;

import com.evleno.session.SPEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SPUserInfoTest {

    @Test
    public void accountSurvivesSaveAndLoadAndClearEndsIt() {
        Context context = RuntimeEnvironment.getApplication();
        SPUserInfo user = new SPUserInfo();
        user.environment = environmentWithoutHost();
        user.apiKey = "api-key";
        user.userId = 7;
        user.organisationId = 3;
        user.username = "jdoe";
        user.contactName = "Jane Doe";
        user.email = "jane@example.com";
        // Set to false, so the check after loading shows the stored flag.
        user.featureFlags.collectionsEnabled = false;
        user.salesforceAuthInfo.accessToken = "sf-access";
        user.salesforceAuthInfo.refreshToken = "sf-refresh";
        user.salesforceAuthInfo.instanceId = "sf-1";
        SPUserInfo.save(context, user);

        SPUserInfo loaded = SPUserInfo.load(context);
        // isIncomplete being false shows that these fields are enough for a complete user.
        assertFalse(loaded.isIncomplete());
        assertEquals("api-key", loaded.apiKey);
        assertEquals(7, loaded.userId);
        assertEquals(3, loaded.organisationId);
        assertEquals("jane@example.com", loaded.email);
        assertFalse(loaded.featureFlags.collectionsEnabled);
        assertEquals("sf-access", loaded.salesforceAuthInfo.accessToken);
        assertEquals("sf-refresh", loaded.salesforceAuthInfo.refreshToken);
        assertEquals("sf-1", loaded.salesforceAuthInfo.instanceId);

        SPUserInfo.clear(context);
        // After clear, load still returns an object rather than throwing, and that object is
        // incomplete.
        assertTrue(SPUserInfo.load(context).isIncomplete());
    }

    /**
     * The stored environment is written through toString; one without a host stores an empty name,
     * which loads back as no environment without running the environment parse.
     */
    private static SPEnvironment environmentWithoutHost() {
        Parcel parcel = Parcel.obtain();
        // The writes must follow exactly the types and order that SPEnvironment.CREATOR reads, an
        // int then four strings, or the parcel is misread.
        parcel.writeInt(1);
        parcel.writeString("");
        parcel.writeString(null);
        parcel.writeString("");
        parcel.writeString("");
        // Rewinds to the start so createFromParcel reads from the first value written.
        parcel.setDataPosition(0);
        return SPEnvironment.CREATOR.createFromParcel(parcel);
    }
}
