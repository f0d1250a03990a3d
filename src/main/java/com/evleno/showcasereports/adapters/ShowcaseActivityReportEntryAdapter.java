/*
 * Builds a timeline list section for activity report entries with four kinds of rows: date
 * headers, event rows, a loading row and an empty-state row. getItemCount and getItemViewType
 * agree on the special cases. An empty list while loading shows one loading row, and an empty list
 * otherwise shows one empty row. Any other entry becomes a header when its entryId is positive and
 * an event row when not. createItemViewHolder builds the matching holder for each type, and
 * bindItem sends event rows to bind, which fills the title, time and duration. The viewMode given
 * at construction picks between contact, file and general wordings of each event title.
 */
package com.evleno.showcasereports.adapters;

import android.content.Context;
import android.content.res.Resources;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.evleno.R;
import com.evleno.showcasereports.model.ShowcaseActivityReportEntry;
import com.evleno.views.viewholders.EmptyViewHolder;

import java.util.Date;
import java.util.Locale;

import app.ui.AppState;
import app.ui.DateFormats;
import app.ui.ListSection;
import app.ui.RefreshViewHolder;
import app.ui.ReportEntryHolder;
import app.ui.StringUtils;
import app.ui.TimelineDateView;
import app.ui.TimelineView;

public final class ShowcaseActivityReportEntryAdapter extends ListSection
{
	private int viewMode; // 1 if this instance is used in the contact-specific view, 2 for file-specific view

	// Section setup

	public ShowcaseActivityReportEntryAdapter(int viewMode)
	{
		super();

		this.viewMode = viewMode;
	}

	@Override
	public final String getTitle(Context context)
	{
		return context.getString(R.string.si_timeline);
	}

	@Override
	public final int getViewCount()
	{
		// There is one view type for each value 0 to 3 that getItemViewType returns.
		return 4;
	}

	@Override
	public final boolean accepts(int position)
	{
		return false;
	}

	@Override
	public final boolean isEmpty()
	{
		// Reports non-empty even with no entries, since getItemCount never returns less than 1.
		return false;
	}

	@Override
	public final int getItemCount()
	{
		// While loading with nothing yet in items, a single loading row is counted instead of 0.
		if (items.isEmpty() && loading)
			return 1;

		int count = super.getItemCount();
		// With no entries and no loading, one row is still counted for the empty-state message.
		return (count == 0 ? 1 : count);
	}

	@Override
	public final int getItemViewType(int position)
	{
		// Types are 0 date header, 1 event row, 2 loading row and 3 empty row; these checks mirror
		// getItemCount so the single placeholder row gets the right type.
		if (items.isEmpty() && loading && position == 0)
			return 2;

		int superCount = super.getItemCount();
		if (superCount == 0 && position == 0)
			return 3;

		ReportEntryHolder itemt = (ReportEntryHolder) this.items.get(position);
		// A positive entryId marks a date header; an entryId of 0 or -5 gives an event row.
		if (itemt.entryId > 0L)
			return 0;

		return 1;
	}

	@Override
	public final RecyclerView.ViewHolder createItemViewHolder(LayoutInflater inflater, ViewGroup parent, int viewType)
	{
		switch (viewType)
		{
		case 0:
			return new com.evleno.showcasereports.adapters.ShowcaseActivityReportEntryAdapter.DateHeaderViewHolder(new TimelineDateView(parent.getContext()));

		case 1:
			// inflate view
			View view = inflater.inflate(R.layout.view_timeline_item, parent, false);

			// create and return view holder
			return new com.evleno.showcasereports.adapters.ShowcaseActivityReportEntryAdapter.ItemViewHolder(view);

		case 2:
			return new RefreshViewHolder(parent);

		case 3:
			return new EmptyViewHolder(parent);
		}

		// View types outside 0 to 3 get no holder.
		return null;
	}

	@Override
	public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
	{
		// The empty row has no item behind it, so its text is set here; all other types, the
		// loading row included, go through ListSection's binding.
		if (getItemViewType(position) == 3)
			((EmptyViewHolder) holder).title.setText(R.string.si_timeline_empty);
		else
			super.onBindViewHolder(holder, position);
	}

	@Override
	public final void bindItem(RecyclerView.ViewHolder holder, Object item, int position)
	{
		ReportEntryHolder itemt = (ReportEntryHolder) item;
		// This is the same header test as getItemViewType, so the holder cast below matches the
		// holder created for that position.
		switch (itemt.entryId > 0L ? 0 : 1)
		{
		case 0:
			((ShowcaseActivityReportEntryAdapter.DateHeaderViewHolder) holder).dateHeaderView.setDate(itemt.entryId, position > 0);
			break;

		case 1:
			bind(
					(ShowcaseActivityReportEntryAdapter.ItemViewHolder) holder,
					itemt,
					position);
			break;
		}
	}

	// Data binding

	private void bind(ItemViewHolder holder, ReportEntryHolder item, int position)
	{
		ShowcaseActivityReportEntry entry = item.entry;

		// determine text to show in title
		holder.textViewTitle.setText(getTitle(holder.itemView.getResources(), viewMode, item));

		// determine text in timestamp
		holder.timestamp.setTime(entry.duration);
		// The holder's single Date is overwritten with the entry's duration value and formatted
		// with the app-wide time format.
		String time = AppState.getInstance().getTimeFormat().format(holder.timestamp);
		holder.textViewDate.setText(time);

		// set duration (download) or hide
		if (entry.size > 0L)
		{
			if (holder.textViewDuration != null)
				holder.textViewDuration.setVisibility(View.VISIBLE);
			holder.textViewDuration.setText("- "
					+ DateFormats.formatDuration(holder.itemView.getContext(), entry.size));
		}
		else
		{
			if (holder.textViewDuration != null)
				holder.textViewDuration.setVisibility(View.GONE);
		}

		// set line flags
		boolean isLast = position == getItemCount() - 1;
		holder.rowView.setIsLast(isLast);
	}

	/**
	 * Picks a string resource from eventType and viewMode and fills its {contact}, {contacts} and
	 * {filename} placeholders. Event types outside 1 to 9 return an empty string.
	 */
	private String getTitle(Resources res, int viewMode, ReportEntryHolder item)
	{
		// date header rows have no title
		if (item.entryId > 0L)
			return "";

		ShowcaseActivityReportEntry entry = item.entry;

		int titleResId = 0;

		// A blank user agent becomes the literal <unknown>, and a non-blank one is capitalized
		// word by word in the default locale; a null device becomes an empty string.
		String uaString = !TextUtils.isEmpty(entry.userAgent) ? StringUtils.capitalizeWords(entry.userAgent, Locale.getDefault()) : "<unknown>";
		String deviceString = entry.device != null ? entry.device : "";

		// Types 1 and 9 use the file wording for viewMode 2 and the contact wording otherwise.
		// Types 2 and 8 also have a general wording for any viewMode other than 1 or 2. Types 3 to
		// 7 ignore viewMode.
		switch (entry.eventType)
		{
		case 1:
			titleResId = viewMode == 2 ? R.string.si_timeline_visited : R.string.si_timeline_visited_contact;
			break;

		case 2:
			if (viewMode == 1)
				titleResId = R.string.si_timeline_viewed_file_contact;
			else if (viewMode == 2)
				titleResId = R.string.si_timeline_viewed_file_file;
			else
				titleResId = R.string.si_timeline_viewed_file;
			break;

		case 3:
			titleResId = R.string.si_timeline_user_reshared;
			break;

		case 4:
			titleResId = R.string.si_timeline_contact_reshared;
			break;

		case 5:
			titleResId = R.string.si_timeline_user_shared;
			break;

		case 6:
			titleResId = R.string.si_timeline_user_revoked;
			break;

		case 7:
			titleResId = R.string.si_timeline_user_unrevoked;
			break;

		case 8:
			if (viewMode == 1)
				titleResId = R.string.si_timeline_user_download_contact;
			else if (viewMode == 2)
				titleResId = R.string.si_timeline_user_download_file;
			else
				titleResId = R.string.si_timeline_user_download;
			break;

		case 9:
			titleResId = viewMode == 2 ? R.string.si_timeline_email_opened : R.string.si_timeline_email_opened_contact;
			break;
		}

		if (titleResId == 0)
			return "";

		// assuming here we have a contact and an event type
		// need to replace {contact} and possibly {contacts} in the string before inserting it.
		String title = res.getString(titleResId).replace("{contact}", uaString).replace("{contacts}", deviceString);

		// find the file(s)
		String pageText = "";
		if (item.entry != null)
		{
			StringBuilder sb = new StringBuilder();
			sb.append(item.entry.userEmail);
			if (item.position >= 0)
			{
				sb.append(" ");
				// The page index is one-based, so position 2 is shown as index 3; a negative
				// position leaves only the email.
				sb.append(res.getString(R.string.si_page_index).replace("{index}", String.valueOf(item.position + 1)));
			}

			pageText = sb.toString();
		}

		// trim drops spaces left at either end when a placeholder at the start or end is replaced
		// by an empty string.
		return title.replace("{filename}", pageText).trim();
	}

	// Supporting classes

	public static final class DateHeaderViewHolder extends RecyclerView.ViewHolder
	{
		public final TimelineDateView dateHeaderView;

		public DateHeaderViewHolder(TimelineDateView dateHeaderView)
		{
			super(dateHeaderView);

			this.dateHeaderView = dateHeaderView;
		}
	}

	public static final class ItemViewHolder extends RecyclerView.ViewHolder
	{
		@BindView(R.id.date)
		TextView textViewDate;
		@BindView(R.id.title)
		TextView textViewTitle;
		@BindView(R.id.duration)
		TextView textViewDuration;

		/**
		 * One Date per holder, reset on every bind rather than allocated per row.
		 */
		final Date timestamp = new Date();

		TimelineView rowView;

		public ItemViewHolder(View itemView)
		{
			super(itemView);

			// The inflated root must be a TimelineView, since it is cast here and later receives
			// the last-row flag.
			rowView = (TimelineView) itemView;

			ButterKnife.bind(this, itemView);
		}
	}
}
