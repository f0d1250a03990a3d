/*
 * Looks up search tags by name, or lists all tags, using a context.
 */
package app.ui;

import android.content.Context;

import com.evleno.search.models.Tag;

import java.util.List;

public interface TagRepository {
	List<Tag> getTagsByNames(Context context, List<String> tagNames);

	List<Tag> getAllTags(Context context);
}
