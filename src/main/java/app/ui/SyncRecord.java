/*
 * Holds one record's id, two required texts, an active flag, a changeable timestamp and string
 * attributes. Both texts pass through Preconditions.checkNotNull. The attribute map is copied, so
 * later edits to the caller's map do not show here.
 */
package app.ui;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class SyncRecord {
    
    private final long recordId;
    private final String primaryText;
    private final String secondaryText;
    private final boolean active;
    private long timestamp;
    private final Map<String, String> attributes;

    public SyncRecord(final long recordId, final String primaryText, final String secondaryText, final boolean active, final long timestamp, final Map<String, String> attributes) {
        Preconditions.checkNotNull(primaryText);
        Preconditions.checkNotNull(secondaryText);
        
        this.recordId = recordId;
        this.primaryText = primaryText;
        this.secondaryText = secondaryText;
        this.active = active;
        this.timestamp = timestamp;
        if (attributes != null) {
            this.attributes = new HashMap<String, String>(attributes);
        } else {
            // A null map becomes the shared immutable empty map, so writing through getAttributes
            // fails in that case, while a copied map accepts writes.
            this.attributes = Collections.emptyMap();
        }
    }

    public Map<String, String> getAttributes() {
        return attributes;
    }

    public String getPrimaryText() {
        return primaryText;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public String getSecondaryText() {
        return secondaryText;
    }

    public long getRecordId() {
        return recordId;
    }

    /**
     * This is the only field that can change after construction.
     */
    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public boolean isActive() {
        return active;
    }
}
