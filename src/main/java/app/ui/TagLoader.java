/*
 * Loads every tag through ShareTagHelper into the list loader's result and registers the loader's
 * observer on the tag provider URI.
 */
package app.ui;

import android.content.ContentResolver;
import android.content.Context;
import android.database.ContentObserver;
import android.net.Uri;

import com.evleno.search.models.Tag;

import java.util.List;

public final class TagLoader extends ListLoader<Tag> {
    public TagLoader(Context context) {
        super(context);
        Uri contentUri = TagProvider.CONTENT_URI;
        ContentResolver contentResolver = this.context.getContentResolver();
        ContentObserver contentObserver = this.observer;
        // Passing false means only changes to this exact URI reach the observer, not changes to
        // URIs below it.
        contentResolver.registerContentObserver(contentUri, false, contentObserver);
    }

    @Override
    public final void loadItems(Context context, List<Tag> result) {
        List<Tag> tags = ShareTagHelper.INSTANCE.getAllTags(context);
        // Appends to the list it is given rather than replacing it.
        result.addAll(tags);
    }
}
