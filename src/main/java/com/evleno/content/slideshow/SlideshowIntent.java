package com.evleno.content.slideshow;

import android.content.Context;
import android.content.Intent;

import com.evleno.crm.model.CrmContactEdit;
import com.evleno.exceptions.EvlenoException;
import com.evleno.share.contacts.ShareContact;

import java.util.List;

import app.ui.CrmContactStore;

/**
 * Creates intents to {@link SlideshowActivity}.
 */
public final class SlideshowIntent extends Intent {

    /**
     * Construct a new intent for the given context.
     */
    public SlideshowIntent(Context context) {
        // Targets SlideshowActivity explicitly.
        super(context, SlideshowActivity.class);
    }

    /**
     * Initializes from an existing intent.
     */
    public SlideshowIntent(Intent intent) {
        // Copies the given intent so its extras can be read back.
        super(intent);
    }

    /**
     * Convenience object to insert contacts into the contact store.
     */
    public static final class ContactInserter {

        private Context context;

        /**
         * Private so every inserter has a context.
         */
        private ContactInserter() {
            // prevent default constructor from being used
        }

        public ContactInserter(Context context) {
            this.context = context;
        }

        /**
         * Insert all contacts that are not internal via {@link CrmContactStore} and give each of
         * them its new Id. Contacts inserted before a failure remain inserted.
         *
         * @param contacts contacts to insert
         *
         * @throws EvlenoException
         *  when a contact fails to insert
         */
        public final void insertContacts(List<ShareContact> contacts) throws EvlenoException {

            CrmContactStore store = new CrmContactStore(context);
            try {
            for (ShareContact contact : contacts) {
                // Internal contacts are left untouched and keep their ids.
                if (!contact.isInternalContact()) {

                    // Marked new before saving, so a contact whose save fails stays marked.
                    contact.setWasNewContact();

                    CrmContactEdit edit = new CrmContactEdit(contact);

                    // Stops at the first failed save. Contacts saved before it keep their new ids,
                    // and the store is still closed below.
                    if(!store.saveContact(edit)) {
                        throw new EvlenoException("Could not insert contact!");
                    }

                    // update the contact with the new Id.
                    contact.setId(edit.getId());
                }
            }
            } finally {
                store.close();
            }
        }
    }
}
