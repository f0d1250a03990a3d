/*
 * Shows each ShowcaseRecipient as a padded TextView. The text is a name joined from company and
 * phone, or the address when that name is empty. Tapping a row opens an e-mail to the recipient's
 * address through MailHelper. The view holder only wraps the TextView built in
 * createItemViewHolder, and bindItem casts it back.
 */
package app.ui;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evleno.showcasereports.model.ShowcaseRecipient;

public final class RecipientSection extends ListSection<ShowcaseRecipient, RecipientSection.RecipientViewHolder> {
    @Override
    public final void bindItem(RecipientViewHolder viewHolder, ShowcaseRecipient recipient, int position) {
        // itemView is the TextView made in createItemViewHolder, so the cast holds for holders
        // this section creates.
        TextView textView    = (TextView) viewHolder.itemView;
        String   displayName = DisplayNames.join(recipient.company, recipient.phone);

        // fall back to the address when no name can be built
        textView.setText(TextUtils.isEmpty(displayName) ? recipient.address : displayName);

        // The listener is replaced on every bind because a recycled holder may now show a
        // different recipient.
        viewHolder.itemView.setOnClickListener(new RecipientClickListener(recipient));
    }

    @Override
    public final RecipientViewHolder createItemViewHolder(LayoutInflater inflater,
            ViewGroup parent, int viewType) {
        DisplayMetrics metrics = parent.getResources().getDisplayMetrics();
        // Converts 16dp to pixels. At a density of 2.0 this gives (int) 32.0 = 32 px of padding on
        // each side.
        int            padding = (int) (16.0F * metrics.density);
        TextView textView = new TextView(
                parent.getContext(), null, com.evleno.R.style.SP_Text_Primary);

        textView.setPadding(padding, padding, padding, padding);

        return new RecipientViewHolder(textView);
    }

    @Override
    public final String getTitle(Context context) {
        return context.getString(com.evleno.R.string.si_detail_recipients);
    }

    @Override
    public final boolean accepts(int position) {
        // Returns false for every position, so SectionAdapter.accepts is false for every recipient
        // row.
        return false;
    }

    final class RecipientClickListener implements View.OnClickListener {

        private final ShowcaseRecipient recipient;

        public RecipientClickListener(ShowcaseRecipient showcaseRecipient) {
            recipient = showcaseRecipient;
        }

        @Override
        public final void onClick(View view) {
            Context context      = view.getContext();
            // The mail always goes to the address, even when the row shows the joined name.
            String recipientMail = recipient.address;

            MailHelper.sendEmail(context, recipientMail);
        }
    }

    public static final class RecipientViewHolder extends RecyclerView.ViewHolder {

        public RecipientViewHolder(View view) {
            super(view);
        }
    }
}
