/*
 * Feeds a four-entry push data map to AppHelper.parseFcmNotification and checks that the entry
 * under "k2" acts as the event. With "1" the result is an AnnouncementNotification whose title,
 * body and announcement id come from "k3", "k4" and "k1". With "5" it is an FCMShowcaseViewed, and
 * an unknown or non-numeric value gives null. The same map is reused, so only the event entry
 * changes between parses.
 */
package app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.evleno.fcm.model.FCMShowcaseViewed;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

/** A push's data map, ordered by key hash like the map PushMessageService builds, becomes a notification by event. */
@RunWith(RobolectricTestRunner.class)
public class FcmNotificationParsingTest {

    @Test
    public void eventPicksTheNotificationAndEntriesAreReadByPosition() {
        CompactMap<String, String> data = new CompactMap<>();
        data.put("k4", "The brochure was updated.");
        data.put("k3", "New brochure");
        data.put("k2", "1");
        data.put("k1", "an1");
        AnnouncementNotification announcement = (AnnouncementNotification) AppHelper.parseFcmNotification(data);
        assertEquals(1, announcement.getType());
        assertEquals("New brochure", announcement.title);
        assertEquals("The brochure was updated.", announcement.body);
        // Tapping it opens the announcement's detail above the notifications list.
        List<Intent> opened = Arrays.asList(shadowOf(announcement.createPendingIntent(RuntimeEnvironment.getApplication())).getSavedIntents());
        assertEquals(2, opened.size());
        assertEquals(AnnouncementDetailActivity.class.getName(), opened.get(1).getComponent().getClassName());
        assertEquals("an1", opened.get(1).getStringExtra("ANNOUNCEMENT_ID"));

        // Overwriting "k2" keeps the other entries, so the title still comes from "k3" for the
        // showcase-viewed type.
        data.put("k2", "5");
        FcmNotification viewed = AppHelper.parseFcmNotification(data);
        assertTrue(viewed instanceof FCMShowcaseViewed);
        assertEquals("New brochure", viewed.title);

        data.put("k2", "9");
        // An event number with no notification type and text that isn't a number both give null
        // rather than throwing.
        assertNull(AppHelper.parseFcmNotification(data));
        data.put("k2", "not a number");
        assertNull(AppHelper.parseFcmNotification(data));
    }
}
