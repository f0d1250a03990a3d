/*
 * Keeps one asset's comment list in step with the local provider and lets the user post and delete
 * comments. onCreate starts cursor loader 2 for the asset. The first result of that loader records
 * the newest comment time and triggers a single server fetch for newer comments. Sending locks the
 * input until the request tagged 22 finishes, and deleting goes through a confirm dialog and the
 * request tagged 23. A connectivity receiver, registered in onCreate and removed in onDestroy,
 * enables or disables input as the network comes and goes.
 */
package app.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.os.IBinder;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.segment.analytics.Properties;
import com.evleno.lib.volley.events.RequestFinishedEvent;
import com.evleno.volley.Request;

/**
 * Shows one asset's comments from the local provider and posts or deletes comments through the
 * request queue. The request codes 22 and 23 act as tags that onEventMainThread uses
 * to tell which request finished.
 */
public class CommentsFragment extends BaseTrackedFragment implements LoaderManager.LoaderCallbacks<Cursor>, View.OnClickListener, TextView.OnEditorActionListener, TextWatcher, AdapterView.OnItemLongClickListener {
    /**
     * Asset whose comments are shown; onCreate compares the argument with it so the loader is
     * rebuilt only when the asset changes.
     */
    private String assetId;
    /**
     * Id of the own comment picked by a long press for deletion, or null when nothing is picked.
     */
    private String selectedComment;
    /**
     * URI that DeleteCommentTask notifies after a delete; taken from the arguments, or else the
     * provider's content URI with the asset id appended.
     */
    private Uri notificationUri;
    private ListView listView;
    private CommentsAdapter adapter;
    private View sendButton;
    private EditText commentEditText;
    private SlidingMessageView errorView;
    private ProgressBarBase progressBar;
    private Dialog deleteDialog;
    /**
     * 0 means no load has finished yet for this asset, -1 means the first load was empty, and a
     * positive value is the last row's comment_time divided by 1000.
     */
    private long lastCommentTime;

    /**
     * Re-checks connectivity on every connectivity broadcast for as long as the fragment exists.
     */
    private final BroadcastReceiver connectivityReceiver = new BroadcastReceiver() {

        @Override
        public final void onReceive(Context context, Intent intent) {
            updateConnectionState();
        }
    };

    @Override
    public final void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        Cursor cursor = data;
        switch (loader.getId()) {
            case 2:
                // Read before lastCommentTime is updated below, because only the first finished
                // load starts a server fetch.
                boolean first = lastCommentTime == 0;
                adapter.swapCursor(cursor);
                // The last row of the cursor is taken as the newest comment.
                if (adapter.getCount() > 0) {
                    cursor = adapter.getCursorItem(adapter.getCount() - 1);
                    lastCommentTime = CursorUtils.getLong(cursor, "comment_time") / 1000;
                } else {
                    // -1 rather than 0 records that a load has happened, so later reloads skip the
                    // fetch.
                    lastCommentTime = -1;
                }
                if (first) {
                    // Example: a last comment_time of 1500000 gives lastCommentTime 1500 and since
                    // 1501, and the page asks for up to 20 comments; an empty list gives since 0.
                    long since = lastCommentTime > 0 ? lastCommentTime + 1 : 0;
                    AssetCommentsRequest assetCommentsRequest = new AssetCommentsRequest(assetId);
                    assetCommentsRequest.setPagination(since, 0, 20);
                    RequestExecutor requestExecutor = V3ApiClient.getInstance();
                    Request request = assetCommentsRequest;
                    // Code 20 matches no case in onEventMainThread, so this fetch finishing
                    // changes nothing in this fragment.
                    request.requestCode = 20;
                    requestExecutor.requestQueue.add(request);
                }
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with the unregister call in onDestroy.
        getActivity().registerReceiver(connectivityReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        lastCommentTime = 0;
        adapter = new CommentsAdapter(getActivity(), SessionManager.getInstance().getUserInfo().userId);
        if (getArguments() != null) {
            Bundle args = getArguments();
            String assetId = args.getString("asset_id");
            // A repeated onCreate for the same asset keeps the existing loader and state.
            if (!assetId.equals(this.assetId)) {
                if (this.assetId != null) {
                    // The old asset's loader is destroyed because initLoader reuses an existing
                    // loader with the same id, which would keep showing the old asset's cursor.
                    getLoaderManager().destroyLoader(2);
                }
                this.assetId = assetId;
                notificationUri = args.getParcelable("notification_uri");
                if (notificationUri == null) {
                    notificationUri = Uri.withAppendedPath(CommentProvider.CONTENT_URI, assetId);
                }
                selectedComment = null;
                lastCommentTime = 0;
                // Callbacks come back to this fragment; onCreateLoader builds the cursor over this
                // asset's URI.
                getLoaderManager().initLoader(2, null, this);
            }
        }
    }

    @Override
    public void onDestroy() {
        // Unregisters the receiver registered in onCreate, so broadcasts stop reaching a destroyed
        // fragment.
        getActivity().unregisterReceiver(connectivityReceiver);
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(com.evleno.R.layout.fragment_comments_comments, container, false);
        listView = (ListView) v.findViewById(com.evleno.R.id.listview_comments);
        listView.setEmptyView(v.findViewById(com.evleno.R.id.emptyview_comments));
        listView.setAdapter(adapter);
        // Drops any selection left over from an earlier view of this fragment.
        resetInputState();
        listView.setOnItemLongClickListener(this);
        sendButton = v.findViewById(com.evleno.R.id.button_send);
        sendButton.setOnClickListener(this);
        commentEditText = (EditText) v.findViewById(com.evleno.R.id.edittext_comments);
        commentEditText.setOnEditorActionListener(this);
        commentEditText.addTextChangedListener(this);
        errorView = (SlidingMessageView) v.findViewById(com.evleno.R.id.textview_error);
        progressBar = (ProgressBarBase) v.findViewById(com.evleno.R.id.progressbar_comments);
        ThemeTinter.tintProgressBar(progressBar);
        // Runs last, since it needs errorView, commentEditText and sendButton already looked up.
        updateConnectionState();
        return v;
    }

    @Override
    public void onPause() {
        Context context = getActivity();
        IBinder windowToken = getActivity().getWindow().getDecorView().getWindowToken();
        // Hides the soft keyboard on pause, but only while the window is attached and has a token.
        if (context != null && windowToken != null) {
            InputMethodManager imManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            imManager.hideSoftInputFromWindow(windowToken, InputMethodManager.HIDE_NOT_ALWAYS);
        }
        super.onPause();
    }

    /** Forgets the comment chosen for deletion. */
    private void resetInputState() {
        selectedComment = null;
    }

    private void updateSendButton() {
        if (sendButton != null) {
            // Enabled only when the input exists, is enabled (so online and not sending) and holds
            // text.
            sendButton.setEnabled(commentEditText != null && commentEditText.isEnabled() && commentEditText.getText().length() > 0);
        }
    }

    private void updateConnectionState() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
        // A connection that is still being set up counts as connected.
        boolean isConnected = activeNetwork != null && activeNetwork.isConnectedOrConnecting();
        if (!isConnected) {
            // Offline: shows the no-internet message and locks the input so nothing can be typed
            // or sent.
            errorView.showMessage(com.evleno.R.string.messages_no_internet_comments, false);
            commentEditText.setEnabled(false);
            commentEditText.setFocusable(false);
            commentEditText.setFocusableInTouchMode(false);
            updateSendButton();
        } else {
            SlidingMessageView messageView = errorView;
            // This is skipped when the message is already hidden or sliding out.
            if (messageView.state != 0 && messageView.nextState != 0) {
                // Setting nextState to 0 before animating is what makes a repeated call skip this
                // block.
                messageView.nextState = 0;
                messageView.animateOut();
            }
            commentEditText.setEnabled(true);
            commentEditText.setFocusable(true);
            commentEditText.setFocusableInTouchMode(true);
            updateSendButton();
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Each edit re-evaluates the send button, so it turns off as soon as the field is emptied.
        updateSendButton();
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        switch (actionId) {
            case EditorInfo.IME_ACTION_SEND:
                // Routes through onClick, so the keyboard's send action gets the same empty-text
                // check and request.
                sendButton.performClick();
                // true consumes the action so the keyboard does not handle it further.
                return true;
            default:
                return false;
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parentView, View clickedView, int position, long id) {
        // Any earlier selection is dropped, so a long press on another user's comment leaves
        // nothing selected.
        resetInputState();
        // Only rows drawn as OwnCommentItemView with a non-empty comment id offer deletion; other
        // rows return false and the long press is not consumed.
        if (clickedView instanceof OwnCommentItemView) {
            String selectedComment = ((OwnCommentItemView) clickedView).commentId;
            if (!TextUtils.isEmpty(selectedComment)) {
                this.selectedComment = selectedComment;
                // Any dialog still open from this fragment is dismissed before the new one
                // replaces the reference.
                CollectionBundle.dismissAll(getActivity(), deleteDialog);
                DialogConfig dialogContext = new DialogConfig(getActivity());
                Activity activity = dialogContext.activity;
                int theme = dialogContext.themeRes;
                deleteDialog = new ConfirmDialog(activity, theme).setTitleId(com.evleno.R.string.messages_delete_confirm_title).setMessageId(com.evleno.R.string.messages_delete_confirm_message).setIconRes(com.evleno.R.string.delete).setListener(new ThumbnailIcons() {

                    @Override
                    public final boolean onPositiveClick(DialogInterface dialogInterface) {
                        RequestExecutor requestExecutor = V3ApiClient.getInstance();
                        // Reads the field when the user confirms, not when the dialog opened.
                        Request request = new DeleteCommentTask(CommentsFragment.this.selectedComment, notificationUri);
                        request.requestCode = 23;
                        requestExecutor.requestQueue.add(request);
                        return true;
                    }

                    @Override
                    public final void onDismissed() {
                        // Dropping the reference leaves no stale dialog for the next long press or
                        // failure to dismiss.
                        deleteDialog = null;
                    }
                }).create();
                return true;
            }
        }
        return false;
    }

    @Override
    public void onClick(View view) {
        String comment = commentEditText.getText().toString();
        // Empty text sends nothing.
        if (!TextUtils.isEmpty(comment)) {
            // The input stays locked and the progress bar visible until the request tagged 22
            // finishes in onEventMainThread.
            commentEditText.setEnabled(false);
            commentEditText.setFocusable(false);
            commentEditText.setFocusableInTouchMode(false);
            updateSendButton();
            progressBar.setVisibility(View.VISIBLE);
            RequestExecutor requestExecutor = V3ApiClient.getInstance();
            Request request = new AddCommentRequest(assetId, notificationUri, comment);
            request.requestCode = 22;
            requestExecutor.requestQueue.add(request);
        }
    }

    @Override
    public final Loader<Cursor> onCreateLoader(int id, Bundle args) {
        switch (id) {
            case 2:
                // Queries the provider's content URI with the asset id appended; any other loader
                // id yields no loader.
                return new CursorLoader(getActivity(), Uri.withAppendedPath(CommentProvider.CONTENT_URI, assetId),
                        null, null, null, null);
            default:
                return null;
        }
    }

    @Override
    public final void onLoaderReset(Loader<Cursor> loader) {
        switch (loader.getId()) {
            case 2:
                // Releases the adapter's hold on the old cursor before the loader closes it.
                adapter.swapCursor(null);
                break;
        }
    }

    public void onEventMainThread(RequestFinishedEvent requestFinishedEvent) {
        // Only the codes 22 and 23 set by this fragment are handled; any other finished request
        // falls through.
        switch (requestFinishedEvent.request.requestCode) {
            case 22:
                // The input is unlocked on success and failure alike, so the user can retry.
                progressBar.setVisibility(View.INVISIBLE);
                commentEditText.setEnabled(true);
                commentEditText.setFocusable(true);
                commentEditText.setFocusableInTouchMode(true);
                updateSendButton();
                if (requestFinishedEvent.success) {
                    Properties event = new Properties();
                    // The length is read before the field is cleared below; the input was locked
                    // while sending, so this is the posted text's length.
                    event.put("commentLength", Integer.valueOf(commentEditText.getText().length()));
                    SpAnalytics.track("Created File Comment", event);
                    // Clearing the text also disables the send button through onTextChanged.
                    commentEditText.setText("");
                    SlidingMessageView messageView = errorView;
                    // A successful post hides any earlier failure message.
                    if (messageView.state != 0 && messageView.nextState != 0) {
                        messageView.nextState = 0;
                        messageView.animateOut();
                    }
                } else {
                    // After a failure the typed text stays in the field for another try.
                    errorView.showMessage(com.evleno.R.string.messages_post_failed_comments, true);
                }
                break;
            case 23:
                if (requestFinishedEvent.success) {
                    // Records one deleted item and confirms with a long toast.
                    AppHelper.trackDeletedItems(1, 1);
                    Toast.makeText(getActivity(), com.evleno.R.string.messages_delete_success, Toast.LENGTH_LONG).show();
                } else {
                    // A failed delete replaces any open dialog with a warning that carries the
                    // delete-failed message.
                    CollectionBundle.dismissAll(getActivity(), deleteDialog);
                    DialogConfig dialogContext = new DialogConfig(getActivity());
                    Activity activity = dialogContext.activity;
                    int theme = dialogContext.themeRes;
                    deleteDialog = new WarningDialog(activity, theme).setTitleId(com.evleno.R.string.messages_delete_confirm_title).setMessageId(com.evleno.R.string.messages_delete_failed_comments).create();
                }
                break;
        }
    }
}
