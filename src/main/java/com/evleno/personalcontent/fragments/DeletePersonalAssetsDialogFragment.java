/*
 * Confirmation dialog for removing personal content nodes that were passed in as arguments. When
 * the activity is created, a background task queries the contactsession_items table for the
 * selected assets' ids. When the task finishes, it replaces the progress bar with a message: a
 * warning if any asset is linked, otherwise a confirmation naming the single item or giving the
 * count. The remove button hands every node to PersonalContentControl.saveChannelNode and records
 * a tracking call, and the cancel button only dismisses. ButterKnife fills the three view fields
 * in onCreateView, so they are usable only after that point.
 */
package com.evleno.personalcontent.fragments;

import android.app.Dialog;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.evleno.R;
import com.evleno.enums.SPChannelNodeType;
import com.evleno.model.SPChannelNode;

import java.util.ArrayList;

import app.ui.AppHelper;
import app.ui.AsyncTaskExecutors;
import app.ui.CursorUtils;
import app.ui.DatabaseManager;
import app.ui.Logger;
import app.ui.PersonalContentControl;
import app.ui.TrackedFragment;
import app.ui.ViewUtils;

public class DeletePersonalAssetsDialogFragment extends TrackedFragment {

    /**
     * Read from the "collection_items" argument in onCreate. It must be present, because
     * onActivityCreated and the remove button both iterate over it.
     */
    private ArrayList<SPChannelNode> selectedNodes;

    /**
     * Hidden by onPostExecute until the message is ready; the same call reveals it together with
     * the message text.
     */
    @BindView(R.id.buttonPanel) View buttonPanel;
    @BindView(R.id.progressbar) ProgressBar progressbar;
    @BindView(R.id.textview_remove_message) TextView textViewRemoveMessage;

    /** {@inheritDoc} */
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // getArguments() is dereferenced directly, so the fragment must be created with an
        // arguments bundle.
        selectedNodes = getArguments().getParcelableArrayList("collection_items");
    }

    /** {@inheritDoc} */
    @Override
    public Dialog onCreateDialog(final Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.setTitle(R.string.personalcontent_remove);
        return dialog;
    }

    /** {@inheritDoc} */
    @Override
    public View onCreateView(final LayoutInflater inflater,
                             final ViewGroup container,
                             final Bundle savedInstanceState) {
        // Inflates dialog_remove_personal_assets; ButterKnife then binds the @BindView fields to
        // views inside this layout.
        View view = inflater.inflate(R.layout.dialog_remove_personal_assets, container, false);

        // Bind all @BindXXX annotated views.
        ButterKnife.bind(this, view);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The task starts only after the views are bound, because onPostExecute writes into them.
        // The list is wrapped in a one-element array, which arrives in doInBackground as
        // params[0].
        AsyncTaskExecutors.executeDefault(new DeleteAssetsTask(), new ArrayList[]{selectedNodes});
    }

    @OnClick(R.id.button_cancel) public void cancel() {
        dismiss();
    }

    @OnClick(R.id.button_remove) public void onRemoveClicked() {
        // Becomes true if even one selected node has the collection type, which decides the first
        // tracking argument.
        boolean deleteCollections = false;
        for (SPChannelNode node : selectedNodes) {
            if (SPChannelNodeType.collection.name().equals(node.getType())) {
                deleteCollections = true;
            }
            PersonalContentControl.getInstance().saveChannelNode(node);
        }

        // The first argument is 4 when any collection was among the selection, otherwise 2; the
        // second is the number of selected nodes. For example, three plain assets give (2, 3).
        AppHelper.trackDeletedItems(deleteCollections ? 4 : 2, selectedNodes.size());

        dismiss();
    }

    /**
     * Runs the contact session lookup off the main thread, and on the main thread fills in the
     * dialog message.
     */
    final class DeleteAssetsTask extends AsyncTask<ArrayList<SPChannelNode>, Void, Boolean> {
        /**
         * Set from params[0] in hasContactSessionItems before any other work, so onPostExecute can
         * read the same list.
         */
        private ArrayList<SPChannelNode> selectedNodes;
        /** Taken when the task is made, as the dialog may be dismissed while it runs. */
        private final Context context = getContext();

        /** {@inheritDoc} */
        @Override
        protected final Boolean doInBackground(final ArrayList<SPChannelNode>... params) {
            // A failed query yields false, so the dialog then falls back to the ordinary
            // confirmation text rather than the warning.
            return this.hasContactSessionItems(params);
        }

        /** {@inheritDoc} */
        @Override
        protected final void onPostExecute(final Boolean hasContactSessionItems) {
            // A dialog dismissed meanwhile has no message to fill in.
            if (!isAdded()) {
                return;
            }
            // The linked-items warning takes priority over the count and name messages.
            if (hasContactSessionItems) {
                textViewRemoveMessage.setText(R.string.personalcontent_remove_showcase_assets_message);
            } else {
                // With exactly one node, "{name}" is replaced by that node's name. Any other size,
                // including zero, replaces "{count}" with the size, for example "2".
                if (this.selectedNodes.size() == 1) {
                    String message = getString(R.string.personalcontent_remove_confirm_one);
                    textViewRemoveMessage.setText(message.replace("{name}", this.selectedNodes.get(0).getName()));
                } else {
                    String message = getString(R.string.personalcontent_remove_confirm);
                    textViewRemoveMessage.setText(message.replace("{count}", String.valueOf(this.selectedNodes.size())));
                }
            }

            // Swaps the loading state for the filled-in message and the button panel, so the user
            // can act only after the check completes.
            ViewUtils.setVisibilityAll(View.GONE, progressbar);
            ViewUtils.setVisibilityAll(View.VISIBLE, textViewRemoveMessage, buttonPanel);
        }

        /**
         * Check if any of the items to be deleted are linked to a contact session.
         * @param params The items to delete.
         * @return True if they are linked to a contact session.
         */
        private Boolean hasContactSessionItems(final ArrayList<SPChannelNode>... params) {
            // This assignment is the only one for the task's list, and it comes before anything
            // that can throw, so onPostExecute always sees the list.
            this.selectedNodes = params[0];
            SQLiteDatabase database = DatabaseManager.getHelper(this.context).getReadableDatabase();

            StringBuilder inClause = new StringBuilder();

            Cursor cursor = null;

            // Builds a comma-separated list of quoted ids. For example, asset ids 7 and 12 give
            // 'ci_asset_id IN ('7','12')', because sqlEscapeString wraps each value in single
            // quotes and doubles any quote inside it.
            int index = 0;
            for (SPChannelNode node : this.selectedNodes) {
                if (index++ > 0) {
                    inClause.append(",");
                }
                inClause.append(DatabaseUtils.sqlEscapeString(String.valueOf(node.getAsset().getId())));
            }

            try {
                // Only the existence of rows matters, so the projection is the constant "1" rather
                // than real columns.
                cursor = database.query(
                        "contactsession_items",
                        new String[]{"1"},
                        "ci_asset_id IN (" + inClause.toString() +")",
                        null, null, null, null);

                return cursor.getCount() > 0;

            } catch (final Exception e) {
                Logger.warning("DeletePersonalAssetsDialogFragment", e.getMessage(), e);
            } finally {
                // Runs whether the query succeeded or threw; it is handed null when query never
                // returned a cursor.
                CursorUtils.closeQuietly(cursor);
            }

            return false;
        }
    }
}
