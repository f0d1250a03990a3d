/*
 * Rebuilds the token field after a paste. It first re-adds the contacts that were tokens before
 * the paste, in their old order. It then adds one email-only contact for each non-empty piece of
 * the pasted text, split on comma, semicolon or space.
 */
package app.ui;

import android.support.annotation.NonNull;

import com.evleno.share.contacts.ShareContact;

import java.util.List;

final class ContactTokenRunnable implements Runnable
{
    private final ContactTokenCompleteTextView owner;
    private final String query;
    /**
     * A raw list; each element is cast to ShareContact in run, so other types throw there.
     */
    private final List  contacts;



    public ContactTokenRunnable(@NonNull final ContactTokenCompleteTextView owner,
                                @SuppressWarnings("NullableProblems") final String query,
                                @NonNull final List contacts)
    {
        this.owner = owner;
        this.query = query;
        this.contacts = contacts;
    }

    @Override
    public final void run() {
        final String[] tokenStrings = query.split("[,; ]");
        for (final Object c : this.contacts) {
            final ShareContact contact = (ShareContact) c;
            String email = contact.getEmail();
            // addObject posts each token to the view, so all run on the UI thread in this order.
            this.owner.addObject(contact, email);
        }

        for (final String tokenString : tokenStrings) {
            if (!TextHelper.isEmpty(tokenString)) {
                final ShareContact p = new ShareContact();
                p.setEmail(tokenString);
                this.owner.addObject(p, tokenString);
            }
        }
    }
}
