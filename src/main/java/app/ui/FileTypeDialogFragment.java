/*
 * Search filter dialog listing six fixed file types. onCreate builds them per fragment instance,
 * and onCreateView hands them to the inherited adapter together with the inherited checked
 * filters.
 */
package app.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evleno.R;
import com.evleno.search.fragments.AbstractSearchDialogFragment;
import com.evleno.search.models.FileType;

import java.util.ArrayList;

public class FileTypeDialogFragment extends AbstractSearchDialogFragment<FileType> {
    private final ArrayList<FileType> fileTypes = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Codes 0 to 5 are the ones SearchRequest maps to document, photo, video, audio, webapp
        // and node, and the list follows that code order.
        FileType documents = new FileType(getResources(), 0);
        FileType photos = new FileType(getResources(), 1);
        FileType videos = new FileType(getResources(), 2);
        FileType audios = new FileType(getResources(), 3);
        FileType webapps = new FileType(getResources(), 4);
        FileType nodes = new FileType(getResources(), 5);
        fileTypes.add(documents);
        fileTypes.add(photos);
        fileTypes.add(videos);
        fileTypes.add(audios);
        fileTypes.add(webapps);
        fileTypes.add(nodes);
    }

    @Override
    public final int getLayoutId() {
        return R.layout.dialog_search_filetype;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View dialogView = super.onCreateView(inflater, container, savedInstanceState);
        // The adapter is used only after super.onCreateView returns. selectedItems receives the
        // checkedFilters reference itself, not a copy, so both names refer to one collection.
        adapter.setItems(fileTypes);
        adapter.selectedItems = checkedFilters;
        return dialogView;
    }
}
