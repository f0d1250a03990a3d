/*
 * Polls a conversion ticket by id and stores its state on the matching upload row through the
 * content resolver. parseResponse builds an UploadTicket from the body and writes its content
 * values to the row named by uploadId. decorateError marks that row as unknown when the server
 * answers 404, then passes the error on.
 */
package app.ui;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.google.gson.JsonObject;
import com.evleno.personalcontent.model.upload.ConversionTicketStatus;
import com.evleno.personalcontent.model.upload.FileUploadError;
import com.evleno.personalcontent.model.upload.FileUploadStatus;
import com.evleno.volley.VolleyError;

public final class UploadTicketRequest extends JsonApiRequest {

    private final String ticketId;
    private final String channelNodeId;
    private final String uploadId;

    /**
     * All three ids must be non-empty. The checks run after the fields are assigned, so an empty
     * id throws IllegalArgumentException before the request can be used.
     */
    public UploadTicketRequest(String channelNodeId, String uploadId, String ticketId) {
        super(0);
        this.ticketId = ticketId;
        this.channelNodeId = channelNodeId;
        this.uploadId = uploadId;
        if (TextUtils.isEmpty(this.ticketId)) {
            throw new IllegalArgumentException("Ticket id cannot be empty");
        }

        if (TextUtils.isEmpty(this.channelNodeId)) {
            throw new IllegalArgumentException("Channel Node Id cannot be empty");
        }

        if (TextUtils.isEmpty(this.uploadId)) {
            throw new IllegalArgumentException("Upload Id cannot be empty");
        }
    }

    @Override
    protected final String getEndpoint() {
        return "ticket/" + ticketId;
    }

    @Override
    public final Object parseResponse(Context context, ApiResponse response) {
        JsonObject data = (JsonObject) response.body;
        UploadTicket ticket = new UploadTicket(data);
        ContentValues contentValues = ticket.toContentValues();
        // The row URI is CONTENT_URI with uploadId appended; the update happens during parsing,
        // before the ticket is returned.
        context.getContentResolver().update(Uri.withAppendedPath(FileUploadProvider.CONTENT_URI, uploadId), contentValues, null, null);
        return ticket;
    }

    @Override
    public final VolleyError decorateError(Context context, VolleyError volleyError) {

        // Only a 404 changes the row: the ticket status becomes unknown, the upload status is
        // derived from it, and the error id is set to unknown. Other failures are only logged and
        // passed on.
        if (volleyError.networkResponse != null && volleyError.networkResponse.statusCode == 404) {
            ContentValues conversionUpdate = new ContentValues();
            conversionUpdate.put("fu_ticket_status", ConversionTicketStatus.unknown.name());
            conversionUpdate.put("fu_status", FileUploadStatus.getStatusForConversionStatus(ConversionTicketStatus.unknown).name());
            conversionUpdate.put("fu_lastknown_error", FileUploadError.unknownError.getId());
            context.getContentResolver().update(Uri.withAppendedPath(FileUploadProvider.CONTENT_URI, uploadId), conversionUpdate, null, null);
        }
        Logger.debug("POLL", "Get Ticket info failed!");
        return super.decorateError(context, volleyError);
    }

}
