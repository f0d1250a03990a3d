/*
 * Contract for a keyed cache of Entry records, each holding response bytes, an entity tag, a
 * server date, two expiry times and headers.
 */
package app.ui;

import java.util.Collections;
import java.util.Map;

public interface Cache {
    Entry get(String key);
    void put(String key, Entry entry);
    void initialize();
    final class Entry {
        public byte[] data;
        public String etag;
        public long serverDate;
        public long ttl;
        public long softTtl;
        public Map<String, String> responseHeaders = Collections.emptyMap();

    }
}
