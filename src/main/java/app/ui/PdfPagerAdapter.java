/*
 * Supplies one PdfPageFragment per PDF page. Each is built from the host fragment's asset, asset
 * context and container, plus its page index. Before each fragment is created, the adapter's
 * annotations are pushed into the host's container when it is annotatable. setPrimaryItem detaches
 * the callback from the previous page and gives the host's callback to the new page, but only
 * while the host is pending.
 */
package app.ui;

import android.support.v4.app.FragmentManager;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.ViewGroup;

import com.evleno.content.asset.annotations.AssetAnnotations;
import com.evleno.content.asset.fragments.PdfPageFragment;

public final class PdfPagerAdapter extends PagerAdapterBase {

    /**
     * Starts at 0, so the pager is empty until a caller sets the page count.
     */
    public int pageCount = 0;
    public PdfPageFragment currentFragment;
    public AssetAnnotations annotations;
    private final AssetFragment host;

    public PdfPagerAdapter(FragmentManager backStack, AssetFragment host) {
        super(backStack);
        this.host = host;
    }

    @Override
    public int getCount() {
        return pageCount;
    }

    @Override
    public Fragment getItem(int i) {
        Bundle args = new Bundle();

        // Page fragments get no options menu of their own.
        args.putBoolean("option_menu_enabled", false);
        args.putParcelable("asset", host.getAsset());
        args.putParcelable("asset_context", host.assetContext);

        // The host's container is updated in place before it goes into the arguments, so each new
        // page is created with the adapter's current annotations.
        if (host.assetContainer instanceof AnnotatableContainer)
            ((AnnotatableContainer) host.assetContainer).setAnnotations(annotations);
        args.putParcelable("asset_container", host.assetContainer);
        args.putInt("page", i);

        PdfPageFragment fragment = new PdfPageFragment();
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public final void setPrimaryItem(ViewGroup container, int position, Object object) {
        super.setPrimaryItem(container, position, object);
        PdfPageFragment fragment = (PdfPageFragment) object;

        if (fragment != currentFragment) {
            if (currentFragment != null)
                currentFragment.detachCallback();

            // The callback is attached only while host.isPending() is true. A page that becomes
            // primary otherwise stays without one, though the old page is still detached.
            if (fragment != null && host.isPending())
                fragment.attachCallback(host.getCallback());

            currentFragment = fragment;
        }
    }
}
