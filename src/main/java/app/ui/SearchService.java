/*
 * Declares lookup of a channel node by id, and of search results in a folder by tags and slug,
 * which may throw FolderNotFoundException.
 */
package app.ui;

import com.evleno.exceptions.FolderNotFoundException;

import com.evleno.model.SPChannelNode;
import com.evleno.search.models.SearchResult;
import com.evleno.search.models.Tag;

import java.util.List;

public interface SearchService {
    SPChannelNode findNode(String nodeId);

    List<SearchResult> getAssetsInFolder(List<? extends Tag> tags, String slug) throws FolderNotFoundException;
}
