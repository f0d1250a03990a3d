/*
 * Contract that content picker screens use to look up, test, add, remove and toggle selected items
 * by id, to open an asset container, and to show a fragment under a navigation title.
 */
package app.ui;

import android.support.v4.app.Fragment;

import com.evleno.content.asset.model.AssetContainer;
import com.evleno.content.picker.model.ContentPickerItem;

import java.util.List;

public interface ContentPickerListener {
    ContentPickerItem getItemById(String id);

    boolean containsItemId(String id);

    void removeItemById(String id);

    boolean toggleItem(ContentPickerItem item);

    boolean isSelected(ContentPickerItem item);

    void addItem(ContentPickerItem item);

    void openContainer(AssetContainer assetContainer);

    void showFragment(Fragment fragment, String tag, String navTitle);

}
