/*
 * Feeds a pager from the public containers list, creating one asset fragment per position through
 * AppHelper with the shared multi-asset context. When the shown page changes, setPrimaryItem
 * detaches the callback from the previous fragment and attaches a fresh one from
 * createItemCallback to the new one. Callers fill containers directly, and getCount follows its
 * size.
 */
package app.ui;

import android.support.v4.app.FragmentManager;

import android.support.v4.app.Fragment;
import android.view.ViewGroup;

import com.evleno.content.asset.model.AssetContainer;
import com.evleno.content.asset.model.MultipleAssetsContext;

import java.util.ArrayList;
import java.util.List;

public class AssetPagerAdapter extends PagerAdapterBase {

    /**
     * Mutable by callers. getItem indexes into it, so positions must stay within its size.
     */
    public List<AssetContainer> containers = new ArrayList<>();
    public AssetFragment primaryItem;

    private final MultipleAssetsContext multipleAssetsContext;

    public AssetPagerAdapter(FragmentManager backStack, MultipleAssetsContext assetContext) {
        super(backStack);
        multipleAssetsContext = assetContext;
    }

    @Override
    public Fragment getItem(int position) {
        AssetContainer assetContainer = containers.get(position);
        return AppHelper.createAssetFragment(assetContainer.getAsset(), multipleAssetsContext, assetContainer);
    }

    /**
     * Callback given to each new primary fragment. It returns null here, so fragments get a null
     * callback unless a subclass overrides this.
     */
    protected ToggleListener createItemCallback() {
        return null;
    }

    @Override
    public final void setPrimaryItem(ViewGroup container, int position, Object object) {
        super.setPrimaryItem(container, position, object);

        // The pager calls this again and again for the same object, so the swap runs only on a
        // real change. Detaching before replacing keeps at most one fragment attached.
        if (object != primaryItem) {
            if (primaryItem != null)
                primaryItem.detachCallback();

            primaryItem = (AssetFragment) object;

            if (primaryItem != null)
                primaryItem.attachCallback(createItemCallback());
        }
    }

    @Override
    public int getCount() {
        return containers.size();
    }

    @Override
    public final void destroyItem(ViewGroup container, int position, Object object) {
        // Asset fragments are notified through onViewDestroyed before the base adapter destroys
        // the item.
        if (object instanceof AssetFragment) {
            ((AssetFragment) object).onViewDestroyed();
        }

        super.destroyItem(container, position, object);
    }
}
