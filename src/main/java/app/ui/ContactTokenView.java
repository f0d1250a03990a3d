/*
 * Turns text typed into an auto-complete field into string tokens, each shown as a one-line chip
 * inflated from a layout. The shorter constructors chain to the three-argument one, which sets the
 * token rules and installs an adapter with no items, so tokens come only from typed text split on
 * the set characters. defaultObject keeps the typed text as the token, and getViewForObject
 * renders it.
 */
package app.ui;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.evleno.R;
import com.tokenautocomplete.TokenCompleteTextView;

/**
 * {@link TokenCompleteTextView} that turns typed text into contact chips.
 */
public class ContactTokenView extends TokenCompleteTextView<String> {

	public ContactTokenView(Context context) {
		this(context, null);
	}

	public ContactTokenView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public ContactTokenView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);

		allowDuplicates(false);
		setThreshold(2);

		performBestGuess(false);
		setDeletionStyle(TokenDeleteStyle.PartialCompletion);

		// Split tokens on commas, semicolons and spaces
		allowCollapse(false);
		// Typing any one of comma, semicolon or space ends the current token.
		setSplitChar(new char[]{',', ';', ' '});

		// getCount is always 0, so the dropdown never has a suggestion to list.
		final EmptyAdapter emptyAdapter = new EmptyAdapter();
		setAdapter(emptyAdapter);
	}

	@Override
	protected final View getViewForObject(String o) {
		// The parent is passed only for layout parameters and the chip is not attached to it; the
		// cast needs the layout's root to be a ContactChipView.
		ContactChipView contentView = (ContactChipView) LayoutInflater.from(getContext()).inflate(R.layout.view_contact_chip, (ViewGroup) getParent(), false);
		contentView.setText(o);
		TextView textView = contentView.textView;
		// Long text stays on one line and is cut with an ellipsis at its end.
		textView.setMaxLines(1);
		textView.setEllipsize(TextUtils.TruncateAt.END);

		return contentView;
	}

	@Override
	protected final String defaultObject(String completionText) {
		return completionText;
	}

	/**
	 * An empty, filterable adapter: no suggestions are offered.
	 */
	final class EmptyAdapter extends BaseAdapter implements Filterable {
		@SuppressWarnings("unused")
		private ContactTokenView owner;

		EmptyAdapter() {
			super();

			owner = ContactTokenView.this;
		}

		@Override public final int getCount() {
			return 0;
		}

		@Override public final Object getItem(int i) {
			return null;
		}

		@Override public final long getItemId(int i) {
			return 0;
		}

		@Override public final View getView(int i, View view, ViewGroup viewGroup) {
			return null;
		}

		@Override public final Filter getFilter() {
			return null;
		}
	}
}
