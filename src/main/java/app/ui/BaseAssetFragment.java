/*
 * Base for asset-viewing fragments. onCreate reads flags from the arguments: whether the options
 * menu shows, whether the fragment was opened from an external link, and whether it is in
 * page-selection mode. onActivityCreated then calls the onInitialize hook. The fragment routes
 * share and add-to-collection activity results to ShareTagHelper, inflates the add-to-collections
 * item when conditions allow, and maps transition ids to scale or instant-fade animations.
 * canAddToCollections is reset to false in onCreate, so the menu item appears only if something
 * sets it afterwards.
 */
package app.ui;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.evleno.R;
import com.evleno.content.slideshow.SlideshowActivity;

public abstract class BaseAssetFragment extends BaseTrackedFragment {

    protected boolean openedFromExternalLink;
    protected boolean canAddToCollections;
    protected boolean optionMenuSelectPages;
    protected boolean optionMenuEnabled;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // With no arguments the menu is always shown, and the fragment counts as not opened from
        // an external link.
        if (getArguments() == null) {

            openedFromExternalLink = false;
            setHasOptionsMenu(true);

        } else {

            // option_menu_enabled defaults to true when the key is missing.
            optionMenuEnabled = getArguments().getBoolean("option_menu_enabled", true);
            setHasOptionsMenu(optionMenuEnabled);
            openedFromExternalLink = getArguments().getBoolean("opened_from_external_link", false);

            // Page-selection mode turns the menu on even when option_menu_enabled was false.
            // addOptionsMenuItems later uses the same flag to hide the add-to-collections item.
            if (getArguments().getBoolean("option_menu_select_pages", false)) {
                setHasOptionsMenu(true);
                optionMenuSelectPages = true;
            }

        }

        // This runs after the argument checks, so no argument can enable collections. It must be
        // set after onCreate.
        canAddToCollections = false;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        onInitialize();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Both handled codes cast the host to BaseActivity.
        switch (requestCode) {
            case 32:
                ShareTagHelper.showShareResult((BaseActivity) getActivity(), resultCode);
                return;
            case 2048:
                // For code 2048, a cancelled result or one without data breaks out of the switch
                // and is not passed to the superclass.
                if (resultCode == Activity.RESULT_OK && data != null) {
                    ShareTagHelper.addAssetToCollection((BaseActivity) getActivity(),
                            ((BaseActivity) getActivity()).ftueEnabled, data, getView(),
                            BaseAssetFragment::trackOpenedViaToast);
                    return;
                }
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    /**
     * Called from onActivityCreated; subclasses may override it.
     */
    public void onInitialize() {
    }

    @Override
    public void addOptionsMenuItems(Menu menu, MenuInflater inflater) {
        super.addOptionsMenuItems(menu, inflater);

        // A non-empty kiosk channel id counts as a custom menu item and hides add-to-collections.
        boolean hasCustomMenuItem =
                !TextUtils.isEmpty(KioskSettings.getInstance(getActivity()).kioskChannelId);

        // All five must hold: no kiosk channel, collections allowed for this fragment, host not a
        // SlideshowActivity, the user's collections feature flag on, and not in page-selection
        // mode.
        if (!hasCustomMenuItem
                && canAddToCollections
                && !(getActivity() instanceof SlideshowActivity)
                && SessionManager.getInstance().getUserInfo().featureFlags.collectionsEnabled
                && !optionMenuSelectPages) {
            inflater.inflate(R.menu.add_to_collections, menu);
        }
    }

    protected final void showInfoDialog(String info) {
        Bundle arguments = new Bundle();
        arguments.putString("info", info);

        InfoDialogFragment infoDialog = new InfoDialogFragment();
        infoDialog.setArguments(arguments);
        infoDialog.show(getFragmentManager(), "info");
    }

    /**
     * Does nothing for a null asset id. Otherwise it opens CardViewActivity with the comments
     * title, the notification uri and the asset id.
     */
    protected final void openComments(String assetId, Uri notificationUri) {
        if (assetId == null)
            return;

        Intent cardViewIntent = new Intent(getActivity(), CardViewActivity.class);
        cardViewIntent.putExtra("title", getString(R.string.menu_file_comments));
        cardViewIntent.putExtra("notification_uri", notificationUri);
        cardViewIntent.putExtra("asset_id", assetId);
        startActivity(cardViewIntent);
    }

    @Override
    public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
        boolean force = false;
        int resId = 0;

        // Enter and pop-enter scale in. Exit and pop-exit use fade_out with its duration forced to
        // 0, so the leaving fragment vanishes at once.
        switch (nextAnim) {
            case R.id.anim_pop_enter:
                resId = R.anim.scale_in_down;
                break;
            case R.id.anim_pop_exit:
                resId = android.R.anim.fade_out;
                force = true;
                break;
            case R.id.anim_enter:
                resId = R.anim.scale_in_up;
                break;
            case R.id.anim_exit:
                resId = android.R.anim.fade_out;
                force = true;
                break;
            default:
                break;
        }

        // A resId of 0 means no case matched, and null is returned for that nextAnim.
        if (resId > 0) {
            Animation a = AnimationUtils.loadAnimation(MainApplication.getInstance(), resId);
            if (force)
                a.setDuration(0);
            return a;
        }

        return null;
    }

    /**
     * Passed to ShareTagHelper.addAssetToCollection as the toast-opened callback. It records the
     * FTUE or the regular event depending on the flag.
     */
    static kotlin.Unit trackOpenedViaToast(Boolean ftue) {
        if (ftue)
            SpAnalytics.track("Collections FTUE: Opened Collection via toast");
        else
            SpAnalytics.track("Collections: Opened via toast");
        // Returns null as the Unit result the Kotlin callback type requires.
        return null;
    }
}
