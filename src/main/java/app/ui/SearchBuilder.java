/*
 * Fluent contract for assembling a search: each setter returns a builder so calls can be chained,
 * and build produces the results.
 */
package app.ui;

import com.evleno.search.exceptions.SearchCancelledException;
import com.evleno.search.models.FileType;
import com.evleno.search.models.Tag;

import java.util.List;

public interface SearchBuilder {
    /**
     * build may end with SearchCancelledException instead of returning results.
     */
    SearchResults build() throws SearchCancelledException;

    SearchBuilder setDefaultFileTypes(boolean useDefaultFileTypes);

    SearchBuilder setExactPhrase(boolean exactPhrase);

    SearchBuilder setFileTypes(List<FileType> fileTypes);

    SearchBuilder setOffset(int offset);

    SearchBuilder setQuery(CharSequence query);

    SearchBuilder setShareableOnly(boolean share);

    SearchBuilder setTags(List<Tag> tags);

    SearchBuilder setTitleOnly(boolean titleOnly);

    void reset();
}
