/*
 * Unit-tests ReportParser without starting the full app. parseReport is fed JSON built inline, and
 * the test checks the ShowcaseReport fields, including how asset ids and contacts are joined into
 * summary strings. A ShowcaseShareReport is written with toContentValues, loaded into a
 * MatrixCursor and read back with readFromCursor, so the column names used by both sides must
 * agree.
 */
package app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.database.MatrixCursor;

import com.evleno.showcasereports.model.ShowcaseReport;
import com.evleno.showcasereports.model.ShowcaseShareReport;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
// Only what the test sets up itself: no app start (jobs, analytics, crash reporting).
@Config(application = android.app.Application.class)
public class ReportParserTest {

    @Before
    public void setUp() {
        // MainApplication does this at start; dates are parsed with its shared formatter.
        AppState.initialize(RuntimeEnvironment.getApplication());
    }

    /**
     * Gson parses the text; getAsJsonObject throws if the top level is not a JSON object.
     */
    private static JsonObject json(String s) {
        return new JsonParser().parse(s).getAsJsonObject();
    }

    @Test
    public void parseReportJoinsAssetIdsAndRecipientNames() {
        ShowcaseReport report = ReportParser.BigEndianStreamReader.parseReport(json("{"
                + "\"id\":\"cat-1\",\"title\":\"Q3 offer\",\"message\":\"Hello\","
                + "\"createdAt\":\"2020-01-02T03:04:05+0000\",\"numberOfVisits\":4,"
                + "\"pushNotificationsEnabled\":true,"
                + "\"assets\":{\"count\":3,\"items\":[{\"standardId\":\"a\"},{\"standardId\":\"\"},{\"standardId\":\"b\"}]},"
                + "\"contacts\":{\"items\":["
                + "{\"id\":\"c1\",\"firstName\":\"Ann\",\"lastName\":\"Lee\",\"emailAddress\":\"ann@x.com\"},"
                + "{\"id\":\"c2\",\"emailAddress\":\"bob@x.com\"}]}}"));

        assertEquals("cat-1", report.evlenoId);
        assertEquals("Q3 offer", report.title);
        assertEquals("Hello", report.message);
        // createdAt is parsed as UTC and lands in endTime as epoch milliseconds, while startTime
        // keeps its default of 0.
        assertEquals(1577934245000L, report.endTime);
        assertEquals(0L, report.startTime);
        // numberOfVisits feeds downloadCount, and the assets' count (not the number of items)
        // feeds viewCount.
        assertEquals(4, report.downloadCount);
        assertEquals(3, report.viewCount);
        assertTrue(report.isEnabled);
        // Empty asset ids are dropped.
        assertEquals("a,b", report.previewAssetIds);
        // A contact without a name is shown by its email address.
        assertEquals("Ann Lee, bob@x.com", report.link);
        // Both contacts become recipients, whether or not they have a name.
        assertEquals(2, report.recipients.size());
    }

    @Test
    public void parseReportWithoutItemsLeavesSummariesUnset() {
        // pushNotificationsEnabled given as an object rather than a boolean still parses and reads
        // as false, and empty item lists leave previewAssetIds and link null rather than empty
        // strings.
        ShowcaseReport report = ReportParser.BigEndianStreamReader.parseReport(json("{"
                + "\"id\":\"cat-2\",\"pushNotificationsEnabled\":{},"
                + "\"assets\":{\"items\":[]},\"contacts\":{\"items\":[]}}"));

        assertNull(report.previewAssetIds);
        assertNull(report.link);
        assertFalse(report.isEnabled);
    }

    @Test
    public void shareReportSurvivesStorageRoundTrip() {
        ShowcaseShareReport in = new ShowcaseShareReport();
        in.recipientEmail = "share-9";
        in.referrer = "ann@x.com";
        in.isDeleted = true;
        in.expiryTime = 500;
        in.accessTime = 499;
        in.viewCount = 7;
        in.forwardCount = 2;

        // The first argument is stored as the asset id. _id is added here, and readFromCursor
        // returns it as shareId.
        ContentValues cv = ReportParser.DataRange.toContentValues(42, in);
        cv.put("_id", 5L);
        String[] columns = cv.keySet().toArray(new String[0]);
        MatrixCursor cursor = new MatrixCursor(columns);
        Object[] row = new Object[columns.length];
        // Row values follow the key order used for the columns; Booleans become 1 or 0, the form
        // SQLite stores them in, so isDeleted reads back as true.
        for (int i = 0; i < columns.length; i++) {
            Object value = cv.get(columns[i]);
            row[i] = value instanceof Boolean ? (((Boolean) value) ? 1 : 0) : value;
        }
        cursor.addRow(row);
        cursor.moveToFirst();

        ShowcaseShareReport out = new ShowcaseShareReport();
        ReportParser.DataRange.readFromCursor(out, cursor);
        cursor.close();

        assertEquals(5L, out.shareId);
        assertEquals(42L, out.assetId);
        assertEquals("share-9", out.recipientEmail);
        assertEquals("ann@x.com", out.referrer);
        assertTrue(out.isDeleted);
        assertEquals(7, out.viewCount);
        assertEquals(2, out.forwardCount);
        // Last activity after the last view: the share has new activity.
        assertTrue(out.isActive());
    }
}
