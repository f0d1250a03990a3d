/*
 * Sorts a result's tag names into the layout's three lists, then refreshes the layout once. Each
 * name lands in exactly one list: a filter tag wins over a query match, which wins over plain.
 */
package app.ui;

import android.graphics.Typeface;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.StyleSpan;

import com.evleno.search.models.SearchResult;
import com.evleno.search.models.Tag;
import com.evleno.search.views.TagsLayout;

import java.util.List;

/**
 * Fills a search result's tag row: first the tags the search is filtered on (bold), then the tags
 * that contain a query word (the word in bold), then the other tags.
 */
public final class TagViews {
    public static void bindTags(TagsLayout layout, SearchResult result, String[] queryWords, List<Tag> filterTags) {
        // The lists are cleared first, so a reused layout keeps none of an earlier result's tags.
        layout.styledTags.clear();
        layout.highlightedTags.clear();
        layout.plainTags.clear();
        // With no tag names the lists stay empty, yet the layout is still refreshed.
        if (result.tagNames != null) {
            for (String name : result.tagNames) {
                if (isFilterTag(name, filterTags)) {
                    SpannableStringBuilder styled = new SpannableStringBuilder(name);
                    styled.setSpan(new StyleSpan(Typeface.BOLD), 0, styled.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    layout.styledTags.add(styled);
                } else if (containsAny(name, queryWords)) {
                    layout.addHighlightedTag(name, queryWords);
                } else {
                    layout.plainTags.add(name);
                }
            }
        }
        layout.refresh();
    }

    private static boolean isFilterTag(String name, List<Tag> filterTags) {
        if (filterTags != null) {
            for (Tag tag : filterTags) {
                // Names match labels ignoring case; a null filter list matches nothing.
                if (name.equalsIgnoreCase(tag.getLabel())) {
                    return true;
                }
            }
        }
        return false;
    }

    private static boolean containsAny(String name, String[] words) {
        // queryWords must not be null; empty words are skipped so they cannot match every tag.
        for (String word : words) {
            if (!TextHelper.isEmpty(word) && TextHelper.containsIgnoreCase(name, word)) {
                return true;
            }
        }
        return false;
    }

    private TagViews() {
    }
}
