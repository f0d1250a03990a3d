/*
 * Holds one shared LRU cache of CRM contacts, keyed by id and capped at 100 entries, reached
 * through SingletonHolder.INSTANCE.
 */
package app.ui;

import android.util.LruCache;

import com.evleno.crm.model.CrmSimpleContact;

/**
 * A shared cache of contacts
 *
 */
public final class ContactCache {
    public final LruCache<Long, CrmSimpleContact> cache;

    private ContactCache() {
        super();

        this.cache = new LruCache<>(100);
    }

    public static final class SingletonHolder {
        public static final ContactCache INSTANCE = new ContactCache();
    }
}
