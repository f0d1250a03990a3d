/*
 * A horizontal row view that inflates its layout into itself, binds its child views with
 * ButterKnife, and then, for each call to setComment, fills them from the current row of a cursor:
 * an avatar initial and colour, a "name - date, time" header and the message text. One Date
 * instance is created per view and rewritten on every call, so rebinding the view to another row
 * allocates no new Date. Subclasses can swap the layout through getLayoutId and the header name
 * through formatName.
 */
package com.evleno.comments.views;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.evleno.R;

import java.util.Date;

import app.ui.AppState;
import app.ui.CommentAvatarView;
import app.ui.CursorUtils;

public class CommentItemView extends LinearLayout {
    /**
     * Overwritten from the "comment_id" column on every setComment call.
     */
    public String commentId;
    @BindView(R.id.imageview_avatar)
    protected CommentAvatarView avatar;
    @BindView(R.id.comment_container)
    protected ViewGroup textContainer;
    @BindView(R.id.comment_meta)
    TextView textMeta;
    @BindView(R.id.comment_message)
    TextView textMessage;
    /**
     * Mutable and reused; setComment replaces its time instead of creating a new Date per row.
     */
    private final Date commentTime;

    public CommentItemView(Context context) {
        this(context, null);
    }

    public CommentItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CommentItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // getLayoutId is called from the constructor, so an override runs before the subclass's
        // own fields are initialised and must not depend on them.
        LayoutInflater.from(context).inflate(getLayoutId(), this);
        // Binding has to come after inflation, because the bound views are looked up in the tree
        // just inflated.
        ButterKnife.bind(this);

        commentTime = new Date();

        setGravity(Gravity.TOP);
        setOrientation(HORIZONTAL);

        int padding = getResources().getDimensionPixelSize(R.dimen.padding_medium);
        setPadding(padding, padding, padding, padding);
    }

    protected int getLayoutId() {
        return R.layout.view_commentitem;
    }

    public final void setComment(Cursor cr) {
        commentId = CursorUtils.getString(cr, "comment_id");

        // The column is read as a long and passed to Date.setTime, which takes milliseconds since
        // the epoch.
        commentTime.setTime(CursorUtils.getLong(cr, "comment_time"));
        String firstName = CursorUtils.getString(cr, "comment_firstname");
        String lastName = CursorUtils.getString(cr, "comment_lastname");
        int userId = CursorUtils.getInt(cr, "comment_creator_id");

        // The initial falls back from first name to last name to blank: "Ana"/"Lee" gives "A",
        // ""/"Lee" gives "L".
        if (!TextUtils.isEmpty(firstName)) {
            avatar.setText(firstName.substring(0, 1));
        } else if (!TextUtils.isEmpty(lastName)) {
            avatar.setText(lastName.substring(0, 1));
        } else {
            avatar.setText("");
        }

        // Avatars flagged isMe keep their own colour and are not recoloured here.
        if (!avatar.isMe) {
            // The avatar colors are loaded once and shared by all avatars
            if (CommentAvatarView.colors == null) {
                CommentAvatarView.colors = avatar.getResources().getIntArray(R.array.comments_avatar_colors);
            }
            int[] colors = CommentAvatarView.colors;
            // A user always maps to the same colour: with 8 colours, user id 19 gives index 19 % 8
            // = 3.
            avatar.applyColor(colors[userId % colors.length]);
        }

        String meta = formatName(firstName, lastName)
                + " - " + AppState.getInstance().getDateFormat().format(commentTime) + ", " + AppState.getInstance().getTimeFormat().format(commentTime);

        textMeta.setText(meta);

        textMessage.setText(CursorUtils.getString(cr, "comment_message"));
    }

    /**
     * Joins the two parts with one space, so "Ana" and "Lee" become "Ana Lee".
     */
    protected String formatName(String firstName, String lastName) {
        return firstName + ' ' + lastName;
    }
}
