/*
 * Shows comment cursor rows in two view types: rows whose comment_creator_id equals currentUserId
 * get OwnCommentItemView, and all other rows get CommentItemView. getItemViewType and newView
 * apply the same test, so a recycled view always matches its row's type. bindView hands the cursor
 * to the view's setComment.
 */
package app.ui;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;

import com.evleno.comments.views.CommentItemView;

/**
 * Use CursorAdapterBase to reuse views and not triggering GC
 */
public final class CommentsAdapter extends CursorAdapterBase {

  private final int currentUserId;

  public CommentsAdapter(Context context, int currentUserId) {
    super(context, (byte) 0);
    this.currentUserId = currentUserId;
  }

  @Override
  public int getViewTypeCount() {
    // Must cover the two values 0 and 1 that getItemViewType returns.
    return 2;
  }

  public Cursor getCursorItem(int i) {
    return (Cursor) super.getItem(i);
  }

  @Override
  public int getItemViewType(int position) {
    Cursor cursorItem = (Cursor) super.getItem(position);
    int commentCreator = CursorUtils.getInt(cursorItem, "comment_creator_id");
    // View reuse
    if (commentCreator == currentUserId) {
      // Type 0 marks the user's own comments; views are reused only within the same type.
      return 0;
    } else {
      return 1;
    }
  }

  @Override
  public void bindView(View view, Context context, Cursor cursor) {
    final CommentItemView commentView = (CommentItemView) view;
    commentView.setComment(cursor);
  }

  @Override
  public View newView(Context context, Cursor cursor, ViewGroup parent) {
    int commentCreator = CursorUtils.getInt(cursor, "comment_creator_id");
    // Mirrors getItemViewType so that each new view fits the type it will be reused for.
    switch (commentCreator == currentUserId ? 0 : 1) {
      case 0:
        return new OwnCommentItemView(context);
      default:
        return new CommentItemView(context);
    }
  }
}
