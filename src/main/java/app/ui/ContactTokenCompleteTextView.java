/*
 * Token input for share recipients, where each entered contact becomes a chip. Typing calls
 * performFiltering, which restarts loader 50 with the typed span. The callbacks build a
 * ShareContactsLoader and put its result into the adapter that feeds the dropdown. Text that
 * matches no suggestion becomes an email-only contact through defaultObject. On paste, the field
 * takes a copy of the existing tokens and lets the platform paste into the emptied field. It then
 * reads and clears that text and posts a ContactTokenRunnable to rebuild all tokens.
 */
package app.ui;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evleno.R;
import com.evleno.share.contacts.ShareContact;
import com.tokenautocomplete.TokenCompleteTextView;

import java.util.ArrayList;
import java.util.List;

public class ContactTokenCompleteTextView extends TokenCompleteTextView
{

    /**
     * Loader callbacks bound to the enclosing view. Only loader id 50 is acted on; other ids are
     * ignored or get no loader.
     */
    public final class  TokenLoaderCallbacks implements LoaderManager.LoaderCallbacks<List<ShareContact>>
    {
        private ContactTokenCompleteTextView owner;


        private TokenLoaderCallbacks() {
            this.owner = ContactTokenCompleteTextView.this;
        }

        @Override
        public final void onLoadFinished(@NonNull final Loader<List<ShareContact>> loader, @Nullable final List<ShareContact> data) {
            final List<ShareContact> contacts;

            contacts = data;
            if (loader.getId() == 50) {
                // A null result becomes an empty list, so the adapter never holds null contacts.
                this.owner.adapter.contacts = (contacts == null ? new ArrayList<ShareContact>() : contacts);
                this.owner.adapter.notifyDataSetChanged();
            }
        }

        @Override
        @Nullable
        public final Loader<List<ShareContact>> onCreateLoader(final int id, @Nullable final Bundle args) {
            if (id == 50) {
                String query;
                boolean searchSF;

                // args must not be null for id 50; performFiltering always passes the non-null
                // loaderArgs bundle.
                query = args.getString("query", null);
                searchSF = args.getBoolean("searchSF", false);
                return new ShareContactsLoader(this.owner.getContext(), query, searchSF);
            }

            return null;
        }

        @Override
        public final void onLoaderReset(final Loader<List<ShareContact>> loader) {
            if (loader.getId() == 50) {
                // On reset the suggestions are cleared, so the dropdown does not show contacts
                // from a finished loader.
                this.owner.adapter.contacts = new ArrayList<>();
                this.owner.adapter.notifyDataSetChanged();
            }
        }
    }

    private static final TokenDeleteStyle deleteStyle = TokenDeleteStyle.PartialCompletion;
    /**
     * Comma, semicolon and space end a token. ContactTokenRunnable splits pasted text on the same
     * three characters.
     */
    private static final char[]           splitChars  = new char[] { ',', ';', ' ' };

    /**
     * One bundle is reused for every query and cleared before each restart.
     */
    public  final Bundle loaderArgs = new Bundle();
    public  final TokenLoaderCallbacks loaderCallbacks = new TokenLoaderCallbacks();
    /**
     * Public and assigned by the host; it stays null until then.
     */
    public LoaderManager loaderManager;

    private final ContactAutocompleteAdapter adapter;



    @Override @Nullable
    protected final View getViewForObject(@Nullable final Object object) {
        final ShareContact contact;
        final ContactChipView view;

        // A non-ShareContact object throws ClassCastException here. A null object still gets a
        // chip, but with no text.
        contact = (ShareContact) object;
        view = (ContactChipView) LayoutInflater.from(this.getContext()).inflate(R.layout.view_contact_chip, (ViewGroup) getParent(), false);
        if (contact != null) {
            view.setText(contact.getEmail());
        }

        return view;
    }

    @Override
    @NonNull
    protected final Object defaultObject(@SuppressWarnings("NullableProblems") @NonNull final String completionText) {
        final ShareContact p;

        p = new ShareContact();
        p.setEmail(completionText);
        return p;
    }


    public ContactTokenCompleteTextView(@NonNull Context context) {
        this(context, null);
    }

    public ContactTokenCompleteTextView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ContactTokenCompleteTextView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.adapter = new ContactAutocompleteAdapter();

        this.allowDuplicates(false);
        // Suggestions are requested only once at least two characters are typed.
        this.setThreshold(2);
        this.setAdapter(this.adapter);
        this.setDropDownBackgroundResource(R.drawable.bg_card);

        this.performBestGuess(false);
        this.setDeletionStyle(deleteStyle);
        this.setTokenClickStyle(TokenClickStyle.None);
        this.allowCollapse(false);
        this.setSplitChar(splitChars);
        this.setLongClickable(true);
        this.setHighlightColor(Color.TRANSPARENT);
    }

    @Override
    public boolean onTextContextMenuItem(int id)
    {
        boolean consumed = false;

        if(id == android.R.id.paste || id == android.R.id.pasteAsPlainText)
        {
            // Pending text is turned into a token first, so it is part of the copy taken next.
            this.performCompletion();

            // The copy is taken before clear(), because clearing empties the view's own token
            // list.
            List copyObjects = new ArrayList<Object>(this.getObjects());
            this.clear();
            this.getObjects().clear();
            this.setText("");

            // The field is empty at this point, so the text read next is only what was pasted.
            super.onTextContextMenuItem(id);
            String text = this.getText().toString();

            // Clearing again leaves the field empty for the runnable, which re-adds the old tokens
            // and then the pasted ones.
            this.clear();
            this.getObjects().clear();
            this.setText("");

            ContactTokenRunnable runnable = new ContactTokenRunnable(this, text, copyObjects);
            // post runs the rebuild later on the UI thread, after this menu call returns.
            this.post(runnable);

        }
        else
        {
            consumed = super.onTextContextMenuItem(id);
        }

        // The paste branch leaves consumed false even though it handled the paste.
        return consumed;
    }

    public final void saveState(@NonNull final Bundle state) {
        // Pending text is committed as a token before the state is saved, so it survives
        // restoreState.
        this.performCompletion();
        state.putParcelable("state", super.onSaveInstanceState());
    }

    public final void restoreState(@NonNull final Bundle state) {
        // Expects a bundle filled by saveState, with the view state under "state".
        super.onRestoreInstanceState(state.getParcelable("state"));
    }

    @Override
    protected void performFiltering(CharSequence text, int start, int end, int keyCode) {
        // loaderManager must be set before the user types. The query is only the span between start and
        // end, and searchSF is always true.
        this.loaderArgs.clear();
        this.loaderArgs.putString("query", text.subSequence(start, end).toString());
        this.loaderArgs.putBoolean("searchSF", true);
        this.loaderManager.restartLoader(50, this.loaderArgs, this.loaderCallbacks);
    }
}
