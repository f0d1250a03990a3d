package app.ui;

import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.util.Pair;
import android.support.v4.app.FragmentActivity;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Toast;

import com.evleno.R;
import com.evleno.activities.ChannelActivity;
import com.evleno.content.asset.activities.AssetActivity;
import com.evleno.content.asset.model.Asset;
import com.evleno.content.asset.model.AssetContainer;
import com.evleno.content.asset.model.AssetContext;
import com.evleno.content.collections.model.Collection;
import com.evleno.enums.SPChannelNodeType;
import com.evleno.exceptions.AssetExpiredException;
import com.evleno.exceptions.AssetNotAvailableException;
import com.evleno.exceptions.ChannelNodeStillUploadingException;
import com.evleno.model.SPChannel;
import com.evleno.model.SPChannelNode;
import com.evleno.storage.PathManager;
import com.evleno.utils.customtabs.NoBrowserFoundException;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Opens assets, channels, collections, web links and fragments.
 */
public final class Navigator
{
    /**
     * Activity used to start the navigation.
     */
    public final Activity activity;

    /**
     * Fragment that is calling the navigation action. If set, activities are started from it.
     */
    public Fragment fragment;

    /**
     * Id of the channel when it is opened through its single node.
     */
    public String channelId;

    /**
     * Enables or disables the fragment transition animations.
     */
    public boolean animate;

    /**
     * Sent to the asset screen as the "asset_context" extra; setPreview sets it.
     */
    public AssetContext assetContext;

    /**
     * Any extra data that should be added to the next activity.
     */
    public Bundle extras;

    /**
     * Asset to display when navigating.
     */
    private Asset asset;

    /**
     * Source of the asset. It is sent as "asset_container", and when annotatable it is also
     * written into the asset Intent.
     */
    public AssetContainer container;

    /**
     * Set only through setChannel, which also derives channelUri and may set an asset.
     */
    private SPChannel channel;

    public Collection collection;

    /**
     * When set, navigate() starts this Intent and ignores every other target.
     */
    public Intent pendingIntent;

    public String assetTitle;

    public Uri webUri;

    /**
     * A link to open: app links (evleno://) open in the asset screen, any other link as webUri.
     */
    public Uri uri;

    /**
     * Intent flags for the activity started for uri.
     */
    public int flags;

    private Uri channelUri;

    /**
     * 0 starts a plain activity; any other value starts it for a result. openAsset overrides it
     * with 4096 for non-template assets.
     */
    public int requestCode;

    /**
     * When true, the toolbar is not added as a shared element in startWithOptions.
     */
    public boolean toolbarAbsent;

    public ActivityOptionsCompat transitionOptions;

    /**
     * Created lazily. Transition names are unique in it, so the first view added for a name is the
     * one kept.
     */
    private List<Pair<View, String>> sharedElements;

    /**
     * Activities are then started from the fragment, so results are delivered to the fragment
     * rather than the activity.
     */
    public Navigator(Fragment fragment)
    {
        this(fragment.getActivity());
        this.fragment = fragment;
    }

    public Navigator(Activity activity)
    {
        this.activity = activity;
        // Fragment animations are on unless a caller turns them off.
        this.animate = true;
        this.transitionOptions = null;
    }

    /**
     * Adds the specified {@link View} to the list of Views that should
     * participate in the {@link Activity} Transition.
     *
     * @param element The view that should act as the shared element.
     * @param name The transition name that should be assigned to the shared element
     * @see ActivityOptionsCompat#makeSceneTransitionAnimation(Activity, Pair[])
     */
    private Navigator addSharedElement(View element, String name)
    {
        // Views that findViewById did not find are skipped, so missing system bar backgrounds are
        // simply left out.
        if (element == null)
            return this;

        if (sharedElements == null)
            sharedElements = new ArrayList<>();

        for (Pair<View, String> sharedElement : sharedElements)
        {
            // A name already in the list keeps its first view, and this view is dropped.
            if (TextUtils.equals(sharedElement.second, name))
                return this;
        }

        this.sharedElements.add(new Pair<View, String>(element, name));
        return this;
    }

    /**
     * Sets the asset to navigate to. This asset should be accessible at the time of this call.
     * @param asset The asset content to navigate to.
     * @throws AssetExpiredException If the asset is already expired.
     * @throws AssetNotAvailableException If the asset is not yet available.
     */
    public final Navigator setAsset(Asset asset)
            throws AssetExpiredException, AssetNotAvailableException
    {
        // Expiry is checked first, so an asset that is both expired and empty reports
        // AssetExpiredException. Either exception leaves the current asset unchanged.
        if (asset.isExpired())
            throw new AssetExpiredException(asset);

        if (asset.isEmpty())
            throw new AssetNotAvailableException(asset);

        this.asset = asset;

        return this;
    }

    /**
     * Set's the asset to navigate to based on the passed channel node.
     *
     * @param channelNode The channel node
     * @throws AssetExpiredException If the asset for this node is already expired.
     * @throws AssetNotAvailableException If the asset for this node is not yet available.
     * @throws ChannelNodeStillUploadingException If the node is still uploading.
     */
    public final Navigator setChannelNode(SPChannelNode channelNode)
            throws AssetExpiredException, AssetNotAvailableException, ChannelNodeStillUploadingException
    {
        // Only the default branch sets an asset. Albums and collections open as folders by URI,
        // uri nodes open as web links, and uploading nodes are refused.
        switch (SPChannelNodeType.create(channelNode.getType()))
        {
            case album:
            case collection:
                this.channelUri = Uri.parse(channelNode.getUri());
                break;
            case uri:
                // An empty website URL leaves webUri untouched, so the node adds no web target.
                if (!TextHelper.isEmpty((CharSequence) channelNode.getWebsiteUrl()))
                {
                    Uri uri = Uri.parse(channelNode.getWebsiteUrl());
                    this.webUri = uri;
                }
                break;
            // Both exceptions leave container and title as they were, because those fields are set
            // only after the switch.
            case upload:
                throw new ChannelNodeStillUploadingException(channelNode);
            default:
                this.setAsset(channelNode.getAsset());
                break;
        }

        // Keep the container record
        this.container = channelNode;
        this.assetTitle = channelNode.getAssetDisplayName();
        return this;
    }

    /**
     * Puts the specified channel in the target navigation action.
     */
    public final Navigator setChannel(SPChannel channel)
    {
        this.channel = channel;
        this.channelUri = ContentRouter.buildProfileUri(this.channel.getId());

        // The personal channel is never resolved to a single node and always opens as a channel.
        if (!"PersonalChannel".equals(this.channel.getId()))
        {
            SPChannelNode channelNode = NavUtils.findChannelNode(activity, this.channel.getId());

            // Template channels and channels with no usable node open as a channel. channelId is
            // cleared so it is not sent as "channel_id_for_single_asset".
            if (TextHelper.contentEquals(channel.type, "template") || channelNode == null)
            {
                this.channelId = null;
            }
            else
            {
                try
                {
                    // A channel whose node holds an asset navigates to that asset, because
                    // navigate() tries the asset before the channel. channelId is set only when
                    // the node was accepted.
                    this.setChannelNode(channelNode);
                    this.channelId = channel.getId();
                }
                catch (ChannelNodeStillUploadingException | AssetExpiredException | AssetNotAvailableException ignoreEx)
                {
                    // Nodes that are uploading, expired or not available are not opened.
                }
            }
        }

        return this;
    }

    /**
     * Sets up navigation to the container's asset in preview mode.
     */
    public final void setPreview(AssetContainer container, AssetContext context)
    {
        // A failing setAsset leaves container, title and extras unchanged, and the user only sees
        // a toast.
        try
        {
            this.assetContext = context;
            this.setAsset(container.getAsset());
            this.container = container;
            this.assetTitle = container.getAssetDisplayName();

            Bundle bundle = new Bundle();
            bundle.putBoolean("preview", true);

            if (container instanceof AnnotatableContainer)
                ((AnnotatableContainer) container).writeToBundle(bundle);

            // The preview flag is merged into any extras already set, so caller extras survive; on
            // a key clash the preview bundle wins.
            if (this.extras == null)
                this.extras = bundle;
            else
                this.extras.putAll(bundle);
        }
        catch (AssetNotAvailableException | AssetExpiredException e)
        {
            // No toast is shown when there is no activity.
            if (this.activity != null)
            {
                Toast.makeText(activity, R.string.content_unavailable_message, Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Merges transitionOptions with the shared-element scene options. The scene options are put
     * last, so they win on duplicate keys.
     */
    private void startWithOptions(Intent intent)
    {
        Bundle activityOptions = null;
        Bundle transitionOptions = null;

        if (this.transitionOptions != null)
            transitionOptions = this.transitionOptions.toBundle();

        // Scene transitions need API 21. Bars and toolbar are added only when the caller already
        // added an element, so a plain launch gets no scene transition.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP
            && sharedElements != null && !sharedElements.isEmpty())
        {
            // System bar backgrounds and the toolbar are shared too, so they are matched across
            // both screens instead of animating with the content.
            final View decor = activity.getWindow().getDecorView();

            addSharedElement(decor.findViewById(android.R.id.navigationBarBackground),
                             Window.NAVIGATION_BAR_BACKGROUND_TRANSITION_NAME);

            addSharedElement(decor.findViewById(android.R.id.statusBarBackground),
                             Window.STATUS_BAR_BACKGROUND_TRANSITION_NAME);

            if (!toolbarAbsent)
            {
                addSharedElement(decor.findViewById(R.id.toolbar), "toolbar");
            }

            if (sharedElements != null && !sharedElements.isEmpty())
            {
                Pair<View, String>[] transPairArray = sharedElements.toArray(new Pair[sharedElements.size()]);
                activityOptions = ActivityOptionsCompat.makeSceneTransitionAnimation(this.activity, transPairArray).toBundle();
            }
        }

        Bundle[] bundles = new Bundle[] {transitionOptions, activityOptions};
        Bundle allOptions = new Bundle();

        for (Bundle options : bundles)
        {
            if (options != null)
                allOptions.putAll(options);
        }

        // With a fragment set, a result is delivered to the fragment.
        if (this.fragment != null)
        {
            if (requestCode == 0)
                this.fragment.startActivity(intent, allOptions);
            else
                this.fragment.startActivityForResult(intent, requestCode, allOptions);
        }
        else
        {
            if (requestCode == 0)
                activity.startActivity(intent, allOptions);
            else
                activity.startActivityForResult(intent, requestCode, allOptions);
        }
    }

    /**
     * Navigate to target.
     */
    public final void navigate()
    {
        // Targets are tried in a fixed order: pending intent, asset, web URI, collection, channel,
        // then channel URI. A failed web launch shows a toast and falls through to the rest.
        if (pendingIntent != null)
        {
            startWithOptions(pendingIntent);
            return;
        }

        if (this.uri != null)
        {
            if ("evleno".equals(this.uri.getScheme()))
            {
                Intent intent = new Intent(Intent.ACTION_VIEW, this.uri, this.activity, AssetActivity.class);
                intent.addFlags(this.flags);
                if (extras != null)
                    intent.putExtras(extras);
                startWithOptions(intent);
                return;
            }
            this.webUri = this.uri;
        }

        if (this.asset != null)
        {
            openAsset();
            return;
        }

        if (this.webUri != null)
        {
            try
            {
                openWebUrl();
                return;
            }
            catch (NoBrowserFoundException e)
            {
                Logger.warning("Navigator", "Can't find browser to open: " + this.webUri);
                Toast.makeText(this.activity, R.string.notsupported_no_browser, Toast.LENGTH_LONG).show();
            }
            catch (ActivityNotFoundException | IllegalArgumentException e)
            {
                Logger.warning("Navigator", "Can't find application to open: " + this.webUri);
                Toast.makeText(this.activity, R.string.notsupported_noapps, Toast.LENGTH_LONG).show();
            }
        }

        if (this.collection != null)
        {
            openCollection();
        }
        else if (this.channel != null)
        {
            openChannel();
        }
        else if (this.channelUri != null)
        {
            openUriFragment();
        }
    }

    /**
     * Shows the folder at channelUri in this activity. It goes on the back stack, tagged with the
     * URI string.
     */
    private void openUriFragment()
    {
        final boolean isPersonal = ContentRouter.isPersonalChannel(this.channelUri);
        final Fragment contentFragment = AppHelper.createFolderFragment(this.channelUri, isPersonal);

        loadFragment(contentFragment, this.assetTitle, this.channelUri.toString(), true);
    }

    private void openChannel()
    {
        Intent channelIntent;

        // Template channels receive their configuration through a temp file rather than inside the
        // parcelled channel.
        if (TextHelper.contentEquals(channel.type, "template"))
        {
            channelIntent = new Intent(this.activity, ChannelTemplateActivity.class);
            saveTemplateConfig(channelIntent);
        }
        else
        {
            channelIntent = new Intent(this.activity, ChannelActivity.class);
            channelIntent.putExtra("channel", this.channel);
        }

        if (extras != null)
            channelIntent.putExtras(extras);

        startWithOptions(channelIntent);
    }

    /**
     * Writes the template JSON to a temp file named "templateChannel" plus the millisecond clock,
     * and passes only its path. The JSON is cleared only after a successful write; otherwise the
     * channel carries it.
     */
    private void saveTemplateConfig(Intent channelIntent)
    {
        PathManager pathManager = SessionManager.getSession().getPathManager();

        final String configFileName = "templateChannel" + System.currentTimeMillis();
        final String configFilePath = pathManager.tempPath + File.separatorChar + configFileName;

        if (FileUtils.writeToFile(channel.templateConfigJson, configFilePath))
        {
            channelIntent.putExtra("channel_config", configFilePath);
            // This changes the shared channel object, not a copy, so its JSON is gone for later
            // callers too.
            channel.templateConfigJson = "";
        }

        channelIntent.putExtra("channel", channel);
    }

    private void openCollection()
    {
        Intent collectionIntent = new Intent(activity, CollectionActivity.class);
        collectionIntent.putExtra("collection", this.collection);
        collectionIntent.putExtra("title", this.collection.displayName);

        // Extras go in last and can overwrite "collection" and "title".
        if (extras != null)
            collectionIntent.putExtras(extras);

        startWithOptions(collectionIntent);
    }

    private void openWebUrl()
            throws NoBrowserFoundException, ActivityNotFoundException, IllegalArgumentException
    {
        try
        {
            // The scheme lists are read from a class that is resolved at runtime.
            Uri uri = this.webUri;
            // Schemes in the first reflected list open in a browser tab. Arrays.binarySearch needs
            // that array sorted in natural order, and the match is case-sensitive.
            if (uri != null && uri.getScheme() != null
                && Arrays.binarySearch((Object[]) ((Class) ReflectiveLoader.resolve(0, '\0', 3))
                        .getField("\u02ca").get(null), uri.getScheme()) >= 0)
            {
                BrowserIntent.Builder builder = new BrowserIntent.Builder();
                // Title visibility 1 asks the tab to show the page title.
                builder.intent.putExtra("android.support.customtabs.extra.TITLE_VISIBILITY", 1);
                builder.intent.putExtra("android.support.customtabs.extra.ENABLE_URLBAR_HIDING", true);
                builder.intent.putExtra("android.support.customtabs.extra.EXTRA_ENABLE_INSTANT_APPS", builder.instantAppsEnabled);
                // This path applies neither extras, transition options nor a request code.
                LinkRunnable.openUrl(this.activity, new BrowserIntent(builder.intent), this.webUri);
                return;
            }

            Intent intent = new Intent(Intent.ACTION_VIEW, this.webUri);

            // ctx stays null when neither fragment nor activity is set, and the package
            // restriction below is then skipped.
            Context ctx = null;
            if (fragment != null)
                ctx = fragment.getContext();
            else if (activity != null)
                ctx = activity;

            Uri viewUri = this.webUri;
            // Schemes in the second reflected list are limited to this app's own package, so no
            // other app can handle them. The same sorted-array rule applies.
            if (viewUri != null && viewUri.getScheme() != null
                && Arrays.binarySearch((Object[]) ((Class) ReflectiveLoader.resolve(0, '\0', 3))
                        .getField("\u02cf").get(null), viewUri.getScheme()) >= 0
                && ctx != null)
            {
                intent.setPackage(ctx.getPackageName());
            }

            if (extras != null)
                intent.putExtras(extras);

            startWithOptions(intent);
        }
        catch (NoSuchFieldException | IllegalAccessException | ClassNotFoundException e)
        {
            // Rethrows the checked reflection exception unchanged without declaring it.
            throw sneakyThrow(e);
        }
    }

    private void openAsset()
    {
        Intent assetIntent;

        // Type 11 goes to ChannelTemplateActivity, and saveTemplateConfig reads this.channel, so a
        // channel must be set on this path.
        if (this.asset.getType() == 11)
        {
            assetIntent = new Intent(this.activity, ChannelTemplateActivity.class);
            saveTemplateConfig(assetIntent);
        }
        else
        {
            assetIntent = new Intent(this.activity, AssetActivity.class);
            assetIntent.putExtra("title", this.assetTitle);
            // Replaces any caller value, so the asset screen is always started for a result here.
            this.requestCode = 4096;

            if (container instanceof AnnotatableContainer)
                ((AnnotatableContainer) container).writeToIntent(assetIntent);
        }

        assetIntent.putExtra("asset", (Parcelable) this.asset);
        assetIntent.putExtra("asset_context", this.assetContext);
        assetIntent.putExtra("asset_container", this.container);
        assetIntent.putExtra("channel_id_for_single_asset", this.channelId);

        // Extras go in last and can overwrite any asset key above.
        if (extras != null)
            assetIntent.putExtras(extras);

        startWithOptions(assetIntent);
    }

    /**
     * Loads the provided fragment for the specified {@code title}, {@code tag} with the specified animation.
     *
     * @param fragment The fragment to navigate to
     * @param title The title to set for the fragment
     * @param tag Tag for this fragment <p>(This is used to identify navigation stack)</p>
     * @param addToStack {@code true} If the transaction should be added to the back stack else {@code false}
     */
    public final void loadFragment(Fragment fragment, String title, String tag, boolean addToStack)
    {
        // Fragments are hosted only by FragmentActivity activities; any other activity throws.
        if (!(this.activity instanceof FragmentActivity))
            throw new RuntimeException("Can't load fragments if the activity isn't a FragmentActivity!");

        FragmentActivity activityContainer = (FragmentActivity) this.activity;

        FragmentTransaction transactionBuilder = activityContainer.getSupportFragmentManager().beginTransaction();

        if (this.animate)
        {
            transactionBuilder
                    .setCustomAnimations(R.id.anim_enter,
                                         R.id.anim_exit,
                                         R.id.anim_pop_enter,
                                         R.id.anim_pop_exit);
        }

        if (addToStack)
        {
            transactionBuilder.addToBackStack(tag);
        }

        if (!TextHelper.isEmpty((CharSequence) title))
        {
            transactionBuilder.setBreadCrumbTitle(title);
        }

        // replace removes whatever is in fragment_content. The tag lets the fragment and its back
        // stack entry be found later.
        transactionBuilder.replace(R.id.fragment_content, fragment, tag);
        transactionBuilder.commit();
    }

    /**
     * Generic casts are erased, so T is never checked at runtime. The RuntimeException return type
     * only lets callers write "throw sneakyThrow(e)".
     */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
    {
        throw (T) thrown;
    }
}
