/*
 * A file conversion ticket parsed from server JSON. Its server status string is mapped to a
 * ConversionTicketStatus. The ticket can then be written as ContentValues for a fileuploads row,
 * which also sets fu_status from the mapped status.
 */
package app.ui;

import android.content.ContentValues;
import android.text.TextUtils;

import com.google.gson.JsonObject;
import com.evleno.personalcontent.model.upload.ConversionTicketStatus;
import com.evleno.personalcontent.model.upload.FileUploadStatus;

public final class UploadTicket {

    public String ticketId;
    public ConversionTicketStatus status;

    private String assetId;
    private long completedAt;
    private long queuedAt;
    private long startedAt;

    public long timeoutMillis;

    public UploadTicket() {
    }

    public UploadTicket(JsonObject json) {
        this();
        this.ticketId = JsonFields.getString(json, "id");
        this.assetId = JsonFields.getString(json, "assetId");
        // The timeout is fixed at 5000 ms and is not read from the JSON.
        this.timeoutMillis = 5000;
        this.completedAt = JsonFields.getLong(json, "completedAtDate", 0);
        this.queuedAt = JsonFields.getLong(json, "queuedAt", 0);
        this.startedAt = JsonFields.getLong(json, "startedAt", 0);
        ConversionTicketStatus ticketStatus;
        switch (JsonFields.getString(json, "status")) {
            case "completed":
                // A completed ticket with an asset id is processed. Without one, it is failed only
                // if completedAt is set and more than 50000 ms in the past, otherwise still
                // queued. For example, completion 60 s ago gives failed and 20 s ago gives queued.
                ticketStatus = !TextUtils.isEmpty(assetId) ? ConversionTicketStatus.processed :
                        completedAt > 0 && System.currentTimeMillis() - completedAt > 50000 ? ConversionTicketStatus.failed : ConversionTicketStatus.queued;
                break;
            case "queued":
            case "processing":
                ticketStatus = ConversionTicketStatus.queued;
                break;
            case "failed":
                ticketStatus = ConversionTicketStatus.failed;
                break;
            default:
                ticketStatus = ConversionTicketStatus.unknown;
                break;
        }
        this.status = ticketStatus;
    }

    public final ContentValues toContentValues() {
        ContentValues values = new ContentValues();

        values.put("fu_ticket_id", ticketId);
        values.put("fu_ticket_status", status.name());

        // An empty asset id is written as an explicit NULL, so an earlier asset id in the row is
        // cleared.
        if (!TextUtils.isEmpty(assetId)) {
            values.put("fu_asset_id", assetId);
        } else {
            values.putNull("fu_asset_id");
        }

        // This local shadows the field and holds the upload status derived from the ticket status.
        FileUploadStatus status = FileUploadStatus.getStatusForConversionStatus(this.status);
        values.put("fu_status", status.name());

        return values;
    }
}
