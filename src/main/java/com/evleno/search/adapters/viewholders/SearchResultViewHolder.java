/*
 * A search result row with a thumbnail, title, tags, snippet and a "more" button. Tapping the row
 * sends searchResult to clickListener. Tapping the more button queues a background asset-info
 * download for the result and opens a popup menu whose share and add-to-collection items go to
 * menuListener. Share is enabled only when the result allows sharing and its expiry time, if set,
 * has not passed. Two static helpers test a result's node type and check whether both filter lists
 * are empty.
 */
package com.evleno.search.adapters.viewholders;

import android.content.Context;
import android.support.v7.view.menu.MenuBuilder;
import android.support.v7.view.menu.MenuPopupHelper;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.evleno.R;
import com.evleno.enums.SPChannelNodeType;
import com.evleno.search.apis.AssetInfoDownloader;
import com.evleno.search.models.SearchResult;
import com.evleno.search.models.Tag;
import com.evleno.search.views.TagsLayout;

import java.util.ArrayList;
import java.util.List;

import app.ui.AppSettings;
import app.ui.AssetLookup;
import app.ui.AsyncTaskExecutors;
import app.ui.DrawableLoader;
import app.ui.ListThumbnailView;
import app.ui.SearchPickerListener;
import app.ui.SearchResultListener;
import app.ui.TextHelper;
import app.ui.ThemeTinter;

public class SearchResultViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    @BindView(R.id.icon)
    public ListThumbnailView imageViewSearch;

    @BindView(R.id.name)
    public TextView textViewSearchTitle;

    @BindView(R.id.layout_tags)
    public TagsLayout layoutTags;

    @BindView(R.id.ib_more)
    public ImageView ibMore;

    @BindView(R.id.id_snippet)
    public TextView snippet;

    public SearchResultListener clickListener;
    public SearchPickerListener menuListener;
    public SearchResult searchResult;

    public SearchResultViewHolder(View view) {
        super(view);
        ButterKnife.bind(this, view);
        view.setOnClickListener(this);
        // The more icon's drawable is tinted once per holder, with a color read from resources.
        ThemeTinter.tintDrawableWithColor(ibMore.getDrawable(), DrawableLoader.getColor(view.getContext(), R.color.search_result_more_tint_color));
    }

    @OnClick(R.id.ib_more)
    void more() {
        Context context = itemView.getContext();
        // AppSettings serves as the AssetLookup that the downloader needs.
        AssetLookup assetLookup = new AppSettings(itemView.getContext());
        String anyId = searchResult.id;
        // The download is queued before the menu is built, so it runs on every press of the more
        // button, whatever item is chosen afterwards.
        AsyncTaskExecutors.runOnPool(new AssetInfoDownloader(context, assetLookup, anyId));

        PopupMenu popupHolder = new PopupMenu(itemView.getContext(), ibMore);
        popupHolder.getMenuInflater().inflate(R.menu.search_more, popupHolder.getMenu());
        popupHolder.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public final boolean onMenuItemClick(MenuItem menuItem) {
                if (menuListener != null) {
                    switch (menuItem.getItemId()) {
                        case R.id.search_more_share: {
                            // Share sends a content picker item built from the result, while add
                            // to collection sends the result itself.
                            menuListener.onContentPicked(searchResult.createContentPickerItem());
                            return true;
                        }
                        case R.id.search_more_add_to_collection:
                            menuListener.onSearchResultPicked(searchResult);
                            return true;
                        default:
                            // Returning false reports the click as unhandled; that also happens
                            // for every item when menuListener is null.
                            return false;
                    }
                }
                return false;
            }
        });
        MenuItem shareItem = popupHolder.getMenu().findItem(R.id.search_more_share);
        // sharing is allowed only while the share permission has not expired
        boolean canShare = searchResult != null && searchResult.canShare
                && !(searchResult.expiresAt > 0L && System.currentTimeMillis() > searchResult.expiresAt);
        // For example, expiresAt 0 means no expiry, so only canShare matters; expiresAt 1000 with
        // the clock at 2000 disables share even when canShare is true.
        if (canShare) {
            shareItem.setEnabled(true);
            ThemeTinter.tintPopupMenu(itemView.getContext(), popupHolder, null);
        } else {
            // The disabled share item goes to tintPopupMenu in a one-element list, while the
            // enabled branch passes null instead.
            shareItem.setEnabled(false);
            ArrayList<MenuItem> disabledItems = new ArrayList<>(1);
            disabledItems.add(shareItem);
            ThemeTinter.tintPopupMenu(itemView.getContext(), popupHolder, disabledItems);
        }
        // MenuPopupHelper takes a MenuBuilder, so the popup's menu is cast to one and displayed
        // through the helper, anchored at ibMore, instead of calling popupHolder.show().
        MenuBuilder menuBuilder = (MenuBuilder) popupHolder.getMenu();
        MenuPopupHelper popupMenuHelper = new MenuPopupHelper(itemView.getContext(), menuBuilder, ibMore);
        // Icons are forced through the helper, which passes the flag on to its popup.
        popupMenuHelper.setForceShowIcon(true);
        popupMenuHelper.show();
    }

    public static boolean isCollectionOrAlbum(SearchResult searchResult) {
        // True when typeName matches the name of either the collection or the album constant,
        // compared with TextHelper.contentEquals.
        String nodeType = searchResult.typeName;
        return TextHelper.contentEquals(SPChannelNodeType.collection.name(), nodeType) ||
                TextHelper.contentEquals(SPChannelNodeType.album.name(), nodeType);
    }

    public static boolean hasNoFilters(List<String> pathParams, List<Tag> pathOptions) {
        // True only when both lists are empty; neither may be null, because isEmpty is called on
        // each.
        return pathOptions.isEmpty() && pathParams.isEmpty();
    }

    @Override
    public void onClick(View v) {
        if (clickListener != null) {
            // A row tap reports the whole result; with a null listener the tap is ignored.
            clickListener.onSearchResultSelected(searchResult);
        }
    }
}
