package app.ui;

import android.content.ContentValues;
import android.content.Context;
import android.provider.BaseColumns;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;

import com.evleno.R;
import com.evleno.personalcontent.model.upload.FileUploadError;
import com.evleno.personalcontent.model.upload.FileUploadStatus;
import com.evleno.search.models.SearchResult;
import com.evleno.search.models.Tag;
import com.evleno.search.views.TagsLayout;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * One upload row as stored in the database, plus static helpers for search titles and tags.
 */
public final class UploadRecord {

    /**
     * Column key for the filename.
     */
    static final String FILENAME_FIELDMAP_KEY = "fu_filename";

    /**
     * Column key for the display name.
     */
    static final String DISPLAYNAME_FIELDMAP_KEY = "fu_display_name";

    /**
     * Column key for the upload id.
     */
    static final String UPLOAD_ID_FIELDMAP_KEY = "fu_id";

    /**
     * Column key for the ticket id.
     */
    static final String TICKET_ID_FIELDMAP_KEY = "fu_ticket_id";

    /**
     * Column key for the ticket status.
     */
    static final String TICKET_STATUS_FIELDMAP_KEY = "fu_ticket_status";

    /**
     * Column key for the status.
     */
    static final String STATUS_FIELDMAP_KEY = "fu_status";

    /**
     * Column key for the filesize.
     */
    static final String FILESIZE_FIELDMAP_KEY = "fu_filesize";

    /**
     * Column key for the json.
     */
    static final String JSON_FIELD_MAP_KEY = "fu_json";

    /**
     * Column key for the last known error.
     */
    static final String LASTKNOWN_ERROR = "fu_lastknown_error";

    /**
     * The primary key that is used to manipulate this record in the database.
     */
    public long rowId = -1;

    /**
     * The filename of the file.
     */
    public String fileName;

    /**
     * The display name of the file.
     */
    public String displayName;

    /**
     * The upload id.
     */
    public String uploadId;

    /**
     * The upload ticket id.
     */
    public String ticketId;

    /**
     * The status of the upload ticket.
     */
    public String ticketStatus;

    /**
     * Not written by toContentValues.
     */
    public String localPath;

    /**
     * The size of the file that is associated with this upload ticket.
     */
    public long fileSize;

    /**
     * The current upload status of the upload ticket.
     */
    public FileUploadStatus status;

    /**
     * The last known error of the upload ticket.
     */
    public FileUploadError error;

    /**
     * The json of the upload ticket.
     */
    public String json;

    /**
     * The defaults keep status and error non-null, which toContentValues relies on.
     */
    public UploadRecord() {
        //default to unconfirmed without error
        this.status = FileUploadStatus.unconfirmed;
        this.error = FileUploadError.noError;
    }

    /**
     * Picks the title strings for search results and fills in the query where the text asks for
     * it.
     */
    public static String buildResultTitle(final Context context, final int count, final CharSequence query) {
        int singleStringResource = R.string.search_result_title_single_result;
        int pluralStringResource = R.string.search_result_title_plural;


        // An empty query switches to the variants written without a query.
        if (TextHelper.isEmpty(query)) {
            singleStringResource = R.string.search_result_title_single_result_no_query;
            pluralStringResource = R.string.search_result_title_plural_no_query;
        }

        String pluralString = TextHelper.getPluralString(context, count, singleStringResource, pluralStringResource);

        // Only strings that contain the literal "{query}" placeholder get the query inserted.
        if (pluralString.contains("{query}")) {
            pluralString = pluralString.replace("{query}", query);
        }

        return pluralString;
    }

    /**
     * Rebuilds the tag layout from scratch for one search result.
     */
    public static void fillTags(final TagsLayout tagsLayout, final SearchResult result, final String[] highlightedStrings, final List<Tag> customSearchTags) {
        // Clearing and refreshing first leaves the layout empty even when the method returns early
        // with no tags.
        tagsLayout.plainTags.clear();
        tagsLayout.highlightedTags.clear();
        tagsLayout.styledTags.clear();
        tagsLayout.refresh();

        final List<String> resultTagNames;

        if (result.tagNames == null) {
            resultTagNames = new ArrayList<>();
        } else {
            resultTagNames = result.tagNames;
        }

        final Set<String> uniqueTagNames = new HashSet<>();

        // A result without tags shows nothing, not even the custom search tags.
        if (resultTagNames.isEmpty()) {
            return;
        }

        // Custom search tags go first, bolded in full, and their keys are recorded so that a
        // result tag with the same exact key is skipped.
        if (customSearchTags != null && !customSearchTags.isEmpty()) {
            for (final Tag tag : customSearchTags) {
                final SpannableStringBuilder bolded = new SpannableStringBuilder(tag.key);
                TextHelper.boldAllOccurrences(bolded, tag.key);
                tagsLayout.highlightedTags.add(bolded);
                uniqueTagNames.add(tag.key);
            }
        }

        for (String tagName : resultTagNames) {
            // Result tags are trimmed before the empty and duplicate checks, so " a" and "a" count
            // as one tag; custom tag keys are not trimmed.
            tagName = tagName.trim();

            if (TextHelper.isEmpty(tagName) || uniqueTagNames.contains(tagName)) {
                continue;
            }

            uniqueTagNames.add(tagName);

            // A tag that matches any highlighted string is shown highlighted; the others are shown
            // plain.
            if (isSuggestedTag(highlightedStrings, tagName)) {
                tagsLayout.addHighlightedTag(tagName, highlightedStrings);
            } else {
                tagsLayout.plainTags.add(tagName);
            }
        }

        tagsLayout.refresh();
    }

    /**
     * Returns true as soon as TextHelper.containsIgnoreCase matches the tag name against any
     * highlighted string; a null or empty array gives false.
     */
    private static boolean isSuggestedTag(final String[] highlightedStrings, final String tagName) {
        if (highlightedStrings != null && highlightedStrings.length > 0) {
            for (final String highlight : highlightedStrings) {
                if (TextHelper.containsIgnoreCase(tagName, highlight)) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Maps this record to its columns; status and error must be non-null.
     */
    public final ContentValues toContentValues() {
        ContentValues cv = new ContentValues();
        // While rowId is still -1 the _ID column is left out, so the database assigns a key on
        // insert.
        if (rowId > -1) {
            cv.put(BaseColumns._ID, rowId);
        }
        cv.put(UPLOAD_ID_FIELDMAP_KEY, uploadId);
        cv.put(FILENAME_FIELDMAP_KEY, fileName);
        cv.put(DISPLAYNAME_FIELDMAP_KEY, displayName);
        cv.put(TICKET_ID_FIELDMAP_KEY, ticketId);
        cv.put(TICKET_STATUS_FIELDMAP_KEY, ticketStatus);
        // The status is stored by enum name, so renaming a constant breaks rows that are already
        // stored.
        cv.put(STATUS_FIELDMAP_KEY, status.name());
        cv.put(FILESIZE_FIELDMAP_KEY, fileSize);
        // The error is stored by its id, not by its name.
        cv.put(LASTKNOWN_ERROR, error.getId());
        // An empty json string is stored as NULL, so it reads back as null, not "".
        if (TextUtils.isEmpty(json)) {
            cv.putNull(JSON_FIELD_MAP_KEY);
        } else {
            cv.put(JSON_FIELD_MAP_KEY, json);
        }
        return cv;
    }
}
