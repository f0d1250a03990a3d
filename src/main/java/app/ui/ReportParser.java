/*
 * Finds one entry inside a big-endian table directory read from a stream and returns its bytes
 * parsed by Mp4Movie.fromByteBuffer, and separately maps report objects to and from database rows
 * and JSON. readFromStream wraps the stream in a BigEndianStreamReader, findDataRange walks the
 * table records and then the entry list of the matched table, and the caller skips forward to the
 * range and reads it in one call. The reader only moves forward and counts the bytes it consumes,
 * so absolute offsets found in the data become skip counts by subtracting getPosition(). The
 * static mapping helpers keep no state and do not use the reader.
 */
package app.ui;

import android.content.ContentValues;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.support.design.widget.CoordinatorLayout;
import android.text.TextUtils;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.evleno.showcasereports.model.ShowcaseRecipient;
import com.evleno.showcasereports.model.ShowcaseReport;
import com.evleno.showcasereports.model.ShowcaseShareReport;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;

/**
 * Reads a metadata list from a binary stream or asset.
 *
 * Walks the table records just far enough to find the 'meta' table and its
 * 'Emji' / 'emji' entry, then reads only that entry into a ByteBuffer.
 */
public class ReportParser {

    /**
     * Table type compared against each signed 32-bit record type read by findDataRange.
     */
    private static final int FOURCC_META = 1835365473;  // "meta"

    ReportParser() {}

    /**
     * Forward-only reader used by findDataRange; getPosition must count every byte read or skipped
     * through it, since absolute offsets from the data are turned into skip distances with it.
     */
    interface DataReader {

        int readUnsignedShort() throws IOException;

        long readUnsignedInt() throws IOException;

        int readInt() throws IOException;

        void skip(int byteCount) throws IOException;

        long getPosition();

    }

    /**
     * Reads the metadata entry from the stream and builds the list from it.
     */
    static Mp4Movie readFromStream(InputStream is) throws IOException {
        final DataReader dr = new BigEndianStreamReader(is);
        final DataRange dataRange = findDataRange(dr);
        // The reader has already consumed the directory, so the skip is relative: a range at
        // offset 216 with the reader at position 64 skips 152 bytes, and a non-positive count
        // leaves the reader where it is.
        final int skipCount = (int) (dataRange.offset - dr.getPosition());
        dr.skip(skipCount);
        // The buffer is filled through its backing array, so its position stays 0 and the whole
        // entry is visible to fromByteBuffer.
        final ByteBuffer buffer = ByteBuffer.allocate((int) dataRange.size);
        int read;
        // Reads directly from the stream after the reader's skips; one read call must deliver the
        // full size, otherwise the IOException reports how many bytes arrived.
        if ((read = is.read(buffer.array())) != dataRange.size) {
            throw new IOException("Needed " + dataRange.size + " bytes, got " + read);
        }
        return Mp4Movie.fromByteBuffer(buffer);
    }

    static Mp4Movie readFromAsset(AssetManager am, String assetName) throws IOException {
        // try-with-resources closes the asset stream whether parsing returns or throws.
        try (InputStream is = am.open(assetName)) {
            return readFromStream(is);
        }
    }

    private static DataRange findDataRange(DataReader dr) throws IOException {
        // Assumes the stream is at the start of the data: 4 bytes are skipped, a 2-byte count is
        // read and 6 more bytes are skipped, so the records begin at position 12.
        dr.skip(4);
        // Read the number of table records
        int itemCount = dr.readUnsignedShort();
        // Counts above 100 are rejected before any record is walked.
        if (itemCount > 100) {
            throw new IOException("Cannot read metadata.");
        }

        dr.skip(6);

        long metaOffset = -1;
        // Each record is 16 bytes, so record i starts at 12 + 16 * i; the loop stops at the first
        // matching type, and if none matches metaOffset stays -1 and the method throws below.
        for (int i = 0; i < itemCount; i++) {

            // Each record: 4 byte type, 4 skipped bytes, 4 byte offset, 4 skipped bytes
            final int type = dr.readInt();
            dr.skip(4);
            final long offset = dr.readUnsignedInt();
            dr.skip(4);

            if (FOURCC_META == type) {
                metaOffset = offset;
                break;
            }
        }
        if (metaOffset != -1) {
            // Moves to the table's absolute offset, then skips its first 12 bytes to reach the
            // 4-byte entry count.
            dr.skip((int) (metaOffset - dr.getPosition()));
            dr.skip(12);
            final long entrySize = dr.readUnsignedInt();

            // Entries are 12 bytes each and the first whose type matches either constant wins; its
            // offset is relative to the table, so a table at 200 with an entry offset of 16 and
            // size 40 yields DataRange(216, 40).
            for (int i = 0; i < entrySize; i++) {
                // Each entry: 4 byte type, 4 byte offset relative to the meta table, 4 byte size
                final int type = dr.readInt();
                final long atomOffset = dr.readUnsignedInt();
                final long size = dr.readUnsignedInt();

                if ((1164798569 == type /* "Emji" */) || (1701669481 == type /* "emji" */)) {
                    return new DataRange(metaOffset + atomOffset, size);
                }
            }
        }

        // Reached when no record matches, when no entry matches, or when either list is empty.
        throw new IOException("Cannot read metadata.");
    }

    /**
     * Widens without sign extension, so the short -1 becomes 65535.
     */
    private static int unsignedShort(short signedShort) {
        return signedShort & 0xFFFF;
    }

    /**
     * Keeps the low 32 bits in a long, so the int -1 becomes 4294967295.
     */
    private static long unsignedInt(int unsignedInt) {
        return unsignedInt & 0xFFFFFFFFL;
    }

    /**
     * A DataReader that reads big-endian values from an InputStream and
     * tracks the current position in it.
     */
    public static final class BigEndianStreamReader implements DataReader {

        private InputStream stream;

        /**
         * Scratch array reused by every read; 4 bytes cover both the 2- and 4-byte values.
         */
        private byte[] buffer;

        /**
         * View used to decode the scratch bytes; its position is reset before each read so
         * decoding starts at byte 0.
         */
        private ByteBuffer byteBuffer;

        /**
         * Bytes consumed through readFully and skip; reads made directly on the underlying stream
         * are not added.
         */
        private long position = 0;

        /**
         * Creates a reader over the given stream.
         *
         * @param stream An InputStream to read from.  The reader will read and
         *               track bytes from this stream.
         */
        BigEndianStreamReader(InputStream stream) {
            this.stream = stream;
            buffer = new byte[4];
            // wrap shares the array, so bytes read into buffer are exactly what byteBuffer
            // decodes.
            byteBuffer = ByteBuffer.wrap(buffer);
            byteBuffer.order(ByteOrder.BIG_ENDIAN);
        }

        @Override
        public final int readUnsignedShort() throws IOException {
            // Rewinding first stops the position left by an earlier getInt from shifting where
            // getShort reads.
            byteBuffer.position(0);
            readFully(2);
            return unsignedShort(byteBuffer.getShort());
        }

        @Override
        public final long readUnsignedInt() throws IOException {
            byteBuffer.position(0);
            readFully(4);
            // Read signed and masked back, so values above Integer.MAX_VALUE come out as positive
            // longs.
            return unsignedInt(byteBuffer.getInt());
        }

        @Override
        public final int readInt() throws IOException {
            byteBuffer.position(0);
            readFully(4);
            // Returned signed, which is how record and entry types are compared with the int
            // constants.
            return byteBuffer.getInt();
        }

        @Override
        public final void skip(int bytesToSkip) throws IOException {
            // InputStream.skip may move fewer bytes than asked, so the loop repeats until the
            // count is used up; a count of zero or less does nothing.
            while (bytesToSkip > 0) {
                int skipped = (int) stream.skip(bytesToSkip);
                // A skip of 0 or less is treated as the end of the data, which also keeps the loop
                // from spinning.
                if (skipped <= 0) {
                    throw new IOException("Skip didn't move at least 1 byte forward");
                } else {
                    bytesToSkip -= skipped;
                    position += skipped;
                }
            }
        }

        @Override
        public final long getPosition() {
            return position;
        }

        private void readFully(int byteCount) throws IOException {
            // One read call with no retry: a short read, or -1 at end of stream, throws and leaves
            // position unchanged.
            int bytesRead = stream.read(buffer, 0, byteCount);
            if (bytesRead != byteCount) {
                throw new IOException("read failed");
            }
            position += byteCount;
        }

        public BigEndianStreamReader() {
        }

        /**
         * Writes the report's fields to the columns below; readFromCursor reads the same columns
         * back into the same fields, so the two mappings must change together.
         */
        public static ContentValues toContentValues(ShowcaseReport report) {
            final ContentValues cv = new ContentValues();
            cv.put("sr_id", report.evlenoId);
            cv.put("sr_title", report.title);
            cv.put("sr_message", report.message);
            cv.put("sr_recipients_summary", report.link);
            cv.put("sr_preview_asset_ids", report.previewAssetIds);
            cv.put("sr_revoked_at", report.startTime);
            cv.put("sr_created_at", report.endTime);
            cv.put("sr_last_activity_at", report.expiryTime);
            cv.put("sr_last_viewed_at", report.lastAccessTime);
            cv.put("sr_asset_count", report.viewCount);
            cv.put("sr_visit_count", report.downloadCount);
            // The flag is stored as 1 or 0, and readFromCursor treats only 1 as true.
            cv.put("sr_push_notifications_enabled", report.isEnabled ? 1 : 0);
            cv.put("sr_untracked_preview_url", report.subject);
            return cv;
        }

        public static void readFromCursor(ShowcaseReport report, Cursor cursor) {
            // The row id under _id goes into reportId, a column toContentValues does not write.
            report.reportId = CursorUtils.getLong(cursor, "_id");
            report.evlenoId = CursorUtils.getString(cursor, "sr_id");
            report.title = CursorUtils.getString(cursor, "sr_title");
            report.message = CursorUtils.getString(cursor, "sr_message");
            report.link = CursorUtils.getString(cursor, "sr_recipients_summary");
            report.previewAssetIds = CursorUtils.getString(cursor, "sr_preview_asset_ids");
            report.startTime = CursorUtils.getLong(cursor, "sr_revoked_at");
            report.endTime = CursorUtils.getLong(cursor, "sr_created_at");
            report.expiryTime = CursorUtils.getLong(cursor, "sr_last_activity_at");
            report.lastAccessTime = CursorUtils.getLong(cursor, "sr_last_viewed_at");
            report.viewCount = CursorUtils.getInt(cursor, "sr_asset_count");
            report.downloadCount = CursorUtils.getInt(cursor, "sr_visit_count");
            report.isEnabled = CursorUtils.getInt(cursor, "sr_push_notifications_enabled") == 1;
            report.subject = CursorUtils.getString(cursor, "sr_untracked_preview_url");
        }

        /**
         * The four date strings go through UnreadSummary.parseDate, and numberOfVisits defaults to
         * 0 when JsonFields finds no value.
         */
        public static ShowcaseReport parseReport(JsonObject jo) {
            final ShowcaseReport showcaseReport = new ShowcaseReport();
            showcaseReport.evlenoId = JsonFields.getString(jo, "id");
            showcaseReport.title = JsonFields.getString(jo, "title");
            showcaseReport.message = JsonFields.getString(jo, "message");
            showcaseReport.endTime = UnreadSummary.parseDate(JsonFields.getString(jo, "createdAt"));
            showcaseReport.expiryTime = UnreadSummary.parseDate(JsonFields.getString(jo, "lastActivityAt"));
            showcaseReport.lastAccessTime = UnreadSummary.parseDate(JsonFields.getString(jo, "lastViewedAt"));
            showcaseReport.startTime = UnreadSummary.parseDate(JsonFields.getString(jo, "revokedAt"));
            showcaseReport.downloadCount = JsonFields.getInt(jo, "numberOfVisits", 0);
            JsonElement je;
            boolean stringIsPushEnabledFlag = false;
            // The push flag becomes true only when the key is present, holds a primitive and that
            // primitive reads as true; a missing key, object or array leaves it false.
            if (((jo != null) && ((je = jo.get("pushNotificationsEnabled")) != null))) {
                    if (je instanceof JsonPrimitive) {
                            stringIsPushEnabledFlag = je.getAsBoolean();
                    }
            }
            showcaseReport.isEnabled = stringIsPushEnabledFlag;
            showcaseReport.subject = JsonFields.getString(jo, "untrackedPreviewURL");
            // The assets object and its items array are used without null checks, so the JSON must
            // contain both; count defaults to 0.
            final JsonObject assets = jo.getAsJsonObject("assets");
            showcaseReport.viewCount = JsonFields.getInt(assets, "count", 0);
            final JsonArray itemsArray = assets.getAsJsonArray("items");
            // previewAssetIds is set only when the list has items. Empty standardId values are
            // dropped, so ids "a", "" and "b" give "a,b".
            if (itemsArray.size() > 0) {
                final ArrayList<String> ssrIds = new ArrayList<String>();
                for (final JsonElement assetElement : itemsArray) {
                    final JsonObject assetObject = assetElement.getAsJsonObject();
                    final String standardId = JsonFields.getString(assetObject, "standardId");
                    if (!TextUtils.isEmpty(standardId)) {
                        ssrIds.add(standardId);
                    }
                }
                // Join the IDs using a comma
                showcaseReport.previewAssetIds = StringUtils.join(ssrIds, ",");
            }
            // Pull out recipients
            final JsonObject contacts = jo.getAsJsonObject("contacts");
            // Each contact item becomes a ShowcaseRecipient appended to recipients, and the
            // summary string is assigned only when the array is non-empty.
            final JsonArray shareReportArray = contacts.getAsJsonArray("items");
            if (shareReportArray.size() > 0) {
                final StringBuilder sb = new StringBuilder();
                int i = 0;
                for (JsonElement shareReportElement: shareReportArray) {
                    final JsonObject contactObject = shareReportElement.getAsJsonObject();
                    final ShowcaseRecipient showcaseRecipient = new ShowcaseRecipient();
                    // Each JSON key lands in the field named on its left, so the display name
                    // below is built from the firstName and lastName values held in company and
                    // phone.
                    showcaseRecipient.name            = JsonFields.getString(contactObject, "id");
                    showcaseRecipient.email           = JsonFields.getString(contactObject, "organisationName");
                    showcaseRecipient.company         = JsonFields.getString(contactObject, "firstName");
                    showcaseRecipient.phone           = JsonFields.getString(contactObject, "lastName");
                    showcaseRecipient.address         = JsonFields.getString(contactObject, "emailAddress");
                    showcaseReport.recipients.add(showcaseRecipient);
                    String displayName = DisplayNames.join(showcaseRecipient.company, showcaseRecipient.phone);
                    // When the joined name is empty, the emailAddress value held in address is
                    // used instead.
                    if (TextUtils.isEmpty(displayName)) {
                        displayName =  showcaseRecipient.address;
                    }

                    // A separator goes before every name but the first, so names "A B" and "C"
                    // give "A B, C".
                    sb.append(i > 0 ? ", " : "");
                    sb.append(displayName);
                    i += 1;
                }
                showcaseReport.link = sb.toString();
            }
            return showcaseReport;
        }
    }

    /**
     * Absolute offset and byte length of the entry found by findDataRange; readFromStream turns
     * the offset into a skip and the size into the buffer length.
     */
    public static final class DataRange {

        long offset;

        long size;

        DataRange(long offset, long size) {
            this.offset = offset;
            this.size = size;
        }

        /**
         * Writes the share report under its parent report's id; readFromCursor reads the same
         * columns back, putting that parent id into assetId and the row's _id into shareId.
         */
        public static ContentValues toContentValues(long showcaseReportId, ShowcaseShareReport ssr) {
            final ContentValues cv = new ContentValues();
            cv.put("ssr_showcase_report_id", showcaseReportId);
            cv.put("ssr_evleno_id", ssr.recipientEmail);
            cv.put("ssr_reshared_from_evleno_id", ssr.resharedFromEvlenoId);
            cv.put("ssr_subject", ssr.subject);
            cv.put("ssr_body", ssr.body);
            cv.put("ssr_is_external_email", ssr.isLocked);
            cv.put("ssr_is_link", ssr.isDeleted);
            cv.put("ssr_platform", ssr.title);
            cv.put("ssr_browser", ssr.senderName);
            cv.put("ssr_version", ssr.message);
            cv.put("ssr_deviceName", ssr.company);
            cv.put("ssr_evleno_contact_id", ssr.country);
            cv.put("ssr_first_name", ssr.city);
            cv.put("ssr_last_name", ssr.ipAddress);
            cv.put("ssr_organisation", ssr.userAgent);
            cv.put("ssr_email", ssr.referrer);
            cv.put("ssr_sent_at", ssr.createdTime);
            cv.put("ssr_last_activity_at", ssr.expiryTime);
            cv.put("ssr_last_viewed_at", ssr.accessTime);
            cv.put("ssr_mail_succeeded", ssr.isOpened);
            cv.put("ssr_email_opens", ssr.viewCount);
            cv.put("ssr_catalog_views", ssr.downloadCount);
            cv.put("ssr_file_count", ssr.pageCount);
            cv.put("ssr_file_views", ssr.durationSeconds);
            cv.put("ssr_file_downloads", ssr.openCount);
            cv.put("ssr_unique_file_views", ssr.printCount);
            cv.put("ssr_unique_file_downloads", ssr.saveCount);
            cv.put("ssr_reshare_count", ssr.forwardCount);
            return cv;
        }

        public static void readFromCursor(ShowcaseShareReport shareReport, Cursor c) {
            shareReport.shareId = CursorUtils.getLong(c, "_id");
            shareReport.assetId = CursorUtils.getLong(c, "ssr_showcase_report_id");
            shareReport.recipientEmail = CursorUtils.getString(c, "ssr_evleno_id");
            shareReport.subject = CursorUtils.getString(c, "ssr_subject");
            shareReport.body = CursorUtils.getString(c, "ssr_body");
            // Flag columns are read back with CursorUtils.getBoolean rather than compared with 1.
            shareReport.isLocked = CursorUtils.getBoolean(c, "ssr_is_external_email");
            shareReport.isDeleted = CursorUtils.getBoolean(c, "ssr_is_link");
            shareReport.title = CursorUtils.getString(c, "ssr_platform");
            shareReport.senderName = CursorUtils.getString(c, "ssr_browser");
            shareReport.message = CursorUtils.getString(c, "ssr_version");
            shareReport.company = CursorUtils.getString(c, "ssr_deviceName");
            shareReport.country = CursorUtils.getString(c, "ssr_evleno_contact_id");
            shareReport.city = CursorUtils.getString(c, "ssr_first_name");
            shareReport.ipAddress = CursorUtils.getString(c, "ssr_last_name");
            shareReport.userAgent = CursorUtils.getString(c, "ssr_organisation");
            shareReport.referrer = CursorUtils.getString(c, "ssr_email");
            shareReport.createdTime = CursorUtils.getLong(c, "ssr_sent_at");
            shareReport.expiryTime = CursorUtils.getLong(c, "ssr_last_activity_at");
            shareReport.accessTime = CursorUtils.getLong(c, "ssr_last_viewed_at");
            shareReport.isOpened = CursorUtils.getBoolean(c, "ssr_mail_succeeded");
            shareReport.resharedFromEvlenoId = CursorUtils.getString(c, "ssr_reshared_from_evleno_id");
            shareReport.viewCount = CursorUtils.getInt(c, "ssr_email_opens");
            shareReport.downloadCount = CursorUtils.getInt(c, "ssr_catalog_views");
            shareReport.pageCount = CursorUtils.getInt(c, "ssr_file_count");
            shareReport.durationSeconds = CursorUtils.getInt(c, "ssr_file_views");
            shareReport.openCount = CursorUtils.getInt(c, "ssr_file_downloads");
            shareReport.printCount = CursorUtils.getInt(c, "ssr_unique_file_views");
            shareReport.saveCount = CursorUtils.getInt(c, "ssr_unique_file_downloads");
            shareReport.forwardCount = CursorUtils.getInt(c, "ssr_reshare_count");
        }

        public DataRange() {
        }

    }
}
