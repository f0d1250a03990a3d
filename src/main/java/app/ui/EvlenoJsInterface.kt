package app.ui

import android.content.DialogInterface
import android.os.Bundle
import android.support.v4.app.Fragment
import android.webkit.JavascriptInterface
import android.webkit.WebView

import com.crashlytics.android.Crashlytics
import com.evleno.R
import com.evleno.api.v3.AbstractV3Request
import com.evleno.content.collections.activities.AddToCollectionActivity
import com.evleno.content.collections.model.Collection
import com.evleno.content.collections.model.CollectionItem
import com.evleno.content.picker.model.ContentPickerItem
import com.evleno.content.showpadjs.JavascriptUiCallback
import com.evleno.crm.salesforce.SalesforceController
import com.evleno.crm.salesforce.api.AbstractSalesforceCall
import com.evleno.exceptions.ContentPickerItemsInvalidException
import com.evleno.exceptions.FolderNotFoundException
import com.evleno.search.exceptions.SearchCancelledException
import com.evleno.share.activities.ShareActivity
import com.evleno.share.model.EvlenoShare
import com.evleno.sync.download.DownloadFinishedEvent

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class EvlenoJsInterface(
    val webView: WebView
) :
    JavascriptUiCallback,
    EvlenoJsBridge.ProcessListener {

    lateinit var fragment: Fragment
    lateinit var presenter: EvlenoJsBridge

    override fun onJavascriptCall(methodName: String, payload: String) {
        webView.post(
            DeferredStringAction(this, methodName, payload)
        )
    }

    // Called by the posted action to hand the result to the web side
    fun evaluateCallback(methodName: String, payload: String) {
        webView.evaluateJavascript("EvlenoLib._internalCallback(\"$methodName\",$payload);", null)
    }

    override fun onCollectionItemsLoaded(items: List<CollectionItem>) {
        val addToCollectionIntent = AddToCollectionActivity.createIntentForItems(fragment.context, items)
        Navigator(fragment)
            .apply {
                toolbarAbsent = true
                pendingIntent = addToCollectionIntent
                requestCode = 2048
            }
            .navigate()
    }

    override fun onCollectionCreated(collection: Collection) {
        val extras = Bundle()
        extras.putString("coming_from", "Existing Collection")
        Navigator(fragment)
            .apply {
                this.collection = collection
                if (this.extras == null) {
                    this.extras = extras
                } else {
                    this.extras!!.putAll(extras)
                }
            }
            .navigate()
    }

    /**
     * Let the user add multiple assets to a collection. If kiosk mode is on or none of the ids
     * point to a non-empty asset, onJavascriptCall(this method, "null") will be called.
     *
     * @param assets A string containing a comma separated list of asset keys
     */
    @JavascriptInterface
    fun addAssetsToCollection(assets: String) {
        val ids = assets.split(",")
        if (!presenter.state.kioskChannelId.isNullOrEmpty()) {
            presenter.callback.onJavascriptCall(
                JavascriptUiCallback.Companion.getAddAssetsToCollectionMethod(),
                "null"
            )
            return
        }
        val collectionItems = ArrayList<CollectionItem>()
        var foundItems = false
        for (assetId in ids) {
            val assetItem = presenter.findChannelNode(assetId) ?: continue
            val asset = assetItem.asset
            if (asset.isEmpty()) continue
            val collectionItem = CollectionItem()
            collectionItem.asset = assetItem.asset
            collectionItems.add(collectionItem)
            foundItems = true
        }
        if (foundItems) {
            presenter.callback.onCollectionItemsLoaded(collectionItems)
        } else {
            presenter.callback.onJavascriptCall(
                JavascriptUiCallback.Companion.getAddAssetsToCollectionMethod(),
                "null"
            )
        }
    }

    /**
     * Add multiple assets to an existing collection. This method tries to find the collection that
     * matches [collectionId] and if it is found we add [assets] to it. If no items were added the
     * collection id is passed back; if the collection was not found or kiosk mode is on
     * onJavascriptCall(this method, "null") is called.
     *
     * @param collectionId An internal (running app) reference to a collection
     * @param assets A comma separated list of internal (running app) reference keys for assets
     */
    @JavascriptInterface
    fun addAssetsToCollectionWithId(collectionId: String, assets: String) {
        val ids = assets.split(",")
        val methodName = JavascriptUiCallback.Companion.getAddAssetsToCollectionWithIdMethod()
        if (!presenter.state.kioskChannelId.isNullOrEmpty()) {
            presenter.callback.onJavascriptCall(methodName, "null")
            return
        }
        val collection = presenter.findCollection(collectionId)
        if (collection == null) {
            presenter.callback.onJavascriptCall(methodName, "null")
            return
        }
        val collectionItems = ArrayList<CollectionItem>()
        var updatedItems = false
        for (assetId in ids) {
            val assetItem = presenter.findChannelNode(assetId) ?: continue
            val asset = assetItem.asset
            if (asset.isEmpty()) continue
            val collectionItem = CollectionItem()
            collectionItem.asset = assetItem.asset
            collectionItem.status = "added"
            collectionItem.createdAt = System.currentTimeMillis()
            collectionItem.updatedAt = System.currentTimeMillis()
            collectionItems.add(collectionItem)
            updatedItems = true
        }
        if (updatedItems) {
            presenter.collectionController.replaceItems(collection.id, collectionItems)
        } else {
            presenter.callback.onJavascriptCall(methodName, collection.id.toString())
        }
    }

    @JavascriptInterface
    fun openCollection(collectionId: String?) {
        if (presenter.state.kioskChannelId.isNullOrEmpty()) {
            val collection = presenter.findCollection(collectionId)
            if (collection != null) {
                presenter.callback.onCollectionCreated(collection)
            }
        }
    }

    @JavascriptInterface
    fun clearCollection(collectionId: String?) {
        val collection = presenter.findCollection(collectionId) ?: return
        presenter.collectionController.clearCollectionItems(collection.id)
    }

    @JavascriptInterface
    fun createCollection(name: String?) {
        if (presenter.state.kioskChannelId.isNullOrEmpty() && !TextHelper.isEmpty(name)) {
            val collection = presenter.collectionController.getCollectionByName(name)
            presenter.callback.onJavascriptCall(
                JavascriptUiCallback.Companion.getCreateCollectionMethod(),
                collection.id.toString()
            )
        }
    }

    /**
     * Load all collections and pass them to the web as a JSON array of objects with their
     * ids and names.
     */
    @JavascriptInterface
    fun getCollections() {
        val context = fragment.context
        if (!presenter.state.kioskChannelId.isNullOrEmpty()) {
            presenter.callback.onJavascriptCall(JavascriptUiCallback.Companion.getGetCollectionsMethod(), "null")
            return
        }
        if (context != null) {
            val collections = ArrayList<Collection>()
            CollectionListLoader.loadCollections(context, collections, false, "")
            val collectionArray = JSONArray()
            for (collection in collections) {
                val collectionObject = JSONObject()
                try {
                    collectionObject.put("id", collection.id)
                    collectionObject.put("name", collection.displayName)
                    collectionArray.put(collectionObject)
                } catch (e: JSONException) {
                    Logger.error(
                        TAG,
                        "Something went wrong parsing the collection to JSON",
                        e
                    )
                }
            }
            presenter.callback.onJavascriptCall(
                JavascriptUiCallback.Companion.getGetCollectionsMethod(),
                collectionArray.toString()
            )
        }
    }

    @JavascriptInterface
    fun getEvlenoApi() {
        presenter.callback.onJavascriptCall(
            JavascriptUiCallback.Companion.getGetEvlenoApiMethod(),
            presenter.buildUserInfoJson("")
        )
    }

    @JavascriptInterface
    fun refreshEvlenoApi() {
        val request = CurrentUserRequest()
        request.responseListener = RefreshEvlenoApiListener(presenter)
        presenter.loading = true
        request.requestCode = 16
        V3ApiClient.getInstance().requestQueue.add(request)
    }

    @JavascriptInterface
    fun getSalesforceApi() {
        presenter.callback.onJavascriptCall(
            JavascriptUiCallback.Companion.getGetSalesforceApiMethod(),
            presenter.buildAuthJson("")
        )
    }

    @JavascriptInterface
    fun refreshSalesforceApi() {
        val request = RawJsonCall()
        request.responseListener = AccessTokenListener(presenter)
        presenter.pending = true
        val controller = SalesforceController.Instances.instance
        request.requestCode = 0
        controller.requestHelper.requestQueue.add(request)
    }

    @JavascriptInterface
    fun getAssetPreviewUrl(
        assetId: String,
        width: String,
        height: String
    ): String? {
        return EvlenoJsBridge.buildPreviewUrl(assetId, null)
    }

    /**
     * Check whether a feature is turned on or off for the client application.
     *
     * @param featureId Id of the feature to check
     * @return
     * ```
     * 0 // turned off
     * 1 // turned on
     * 2 // no info found
     * ```
     */
    @JavascriptInterface
    fun hasFeature(featureId: String?): Int {
        if (presenter.pendingIds.contains(featureId)) {
            // allow if it exists
            return 1
        }
        if (presenter.pendingUrls.contains(featureId)) {
            // block when it exists
            return 0
        }
        // we have no information about this
        return 2
    }

    /**
     * Share the requested items. Looking up the items works by searching internally for the items.
     * Invalid items are filtered out and the user is told about them before the valid ones are shared.
     * In the case that not all items could be found we notify the user of the missing items and continue
     * sharing after they confirmed.
     *
     * @param targetApp A numerical value that relates to the type of sharing options
     * @param assets      Use a comma separated list of internal application references
     */
    @JavascriptInterface
    fun share(targetApp: String, assets: String?) {
        val context = fragment.context!!
        val methodName = JavascriptUiCallback.Companion.getShareMethod()

        // Sharing is refused in kiosk mode
        if (!presenter.state.kioskChannelId.isNullOrEmpty()) {
            presenter.callback.onJavascriptCall(methodName, "\"error\"")
            return
        }

        // Verify that we have received assets to share
        if (assets == null || TextHelper.isEmpty(assets)) {
            presenter.callback.onJavascriptCall(methodName, "\"error\"")
            return
        }
        val ids = assets.split(",")
        // Only share type 1 is handled here, anything else is reported as an error
        val isSupportedType = try {
            EvlenoShare.parseType(targetApp) == 1
        } catch (e: IllegalArgumentException) {
            Logger.error(
                TAG,
                "Unable to parse type of share",
                e
            )
            false
        }
        if (!isSupportedType) {
            presenter.callback.onJavascriptCall(methodName, "\"error\"")
            return
        }
        var missing = false
        // Create a share based on the ids the web delivered us
        val list = ArrayList<ContentPickerItem>(ids.size)
        for (assetKey in ids) {
            val assetItem = presenter.findChannelNode(assetKey)
            if (assetItem == null) {
                missing = true
                continue
            }
            val pickerItem = ContentPickerItem(assetItem)
            list.add(pickerItem)
        }
        try {
            ContentPickerValidator.validateItems(context.resources, list)
            if (missing) {
                showNotSharableDialog(list)
            } else {
                presenter.callback.onContentPicked(list)
                presenter.callback.onJavascriptCall(
                    JavascriptUiCallback.Companion.getShareMethod(),
                    "\"success\""
                )
            }
        } catch (e: ContentPickerItemsInvalidException) {
            showInvalidItemsDialog(e.validItems, e.title, e.message)
        }
    }

    /**
     * Query the API using a simple query text. This method gives no guarantee it will be successful
     * but will still respond with an empty or valid parsed response JSON.
     *
     * @param query A query that represents a `String` that can be used to search for assets.
     */
    @JavascriptInterface
    fun searchByQuery(query: String?) {
        if (query == null) {
            presenter.callback.onJavascriptCall(
                JavascriptUiCallback.Companion.getGetAssetsByQueryMethod(), "[]"
            )
            return
        }
        try {
            presenter.searchProvider.reset()
            val provider = presenter.searchProvider
            val startMaterial = provider
                .setDefaultFileTypes(false)
                .setExactPhrase(false)
                .setFileTypes(null)
                .setQuery(query)

            val searchResults = startMaterial.build()

            presenter.callback.onJavascriptCall(
                JavascriptUiCallback.Companion.getGetAssetsByQueryMethod(),
                if (searchResults.items.isNotEmpty()) EvlenoJsBridge.serializeSearchResults(searchResults.items) else "[]"
            )
        } catch (e: SearchCancelledException) {
            Logger.verbose(TAG, e.message, e)
            presenter.callback.onJavascriptCall(
                JavascriptUiCallback.Companion.getGetAssetsByQueryMethod(), "[]"
            )
        } catch (e: Exception) {
            Logger.verbose(TAG, e.message, e)
            presenter.callback.onJavascriptCall(
                JavascriptUiCallback.Companion.getGetAssetsByQueryMethod(), "[]"
            )
            try {
                Crashlytics.logException(e)
            } catch (ie: IllegalStateException) {
                Logger.warning("SPC", ie.message, ie)
            }
        }
    }

    @JavascriptInterface
    fun searchByTag(tags: String?) {
        val context = fragment.context!!
        if (tags == null || tags.isEmpty()) {
            presenter.callback.onJavascriptCall(
                JavascriptUiCallback.Companion.getGetAssetsByTagsMethod(), "[]"
            )
            return
        }
        val split = tags.split(",")
        val parsedTags = ArrayList<String>(split.size)
        for (tag in split) {
            parsedTags.add(tag.trim())
        }
        presenter.searchAssetsByTags(context, ArrayList(parsedTags))
    }

    @JavascriptInterface
    fun getAssetsInFolder(slug: String?) {
        val context = fragment.context
        if (slug == null || TextHelper.isEmpty(slug) || context == null) {
            presenter.callback.onJavascriptCall(
                JavascriptUiCallback.Companion.getGetAssetsInFolderMethod(), "null"
            )
            return
        }
        try {
            val tags = presenter.tagsRepo.getAllTags(context)
            val assets = presenter.channelNodeRepo.getAssetsInFolder(tags, slug)
            if (assets.isNotEmpty()) {
                presenter.callback.onJavascriptCall(
                    JavascriptUiCallback.Companion.getGetAssetsInFolderMethod(), EvlenoJsBridge.serializeSearchResults(assets)
                )
            } else {
                presenter.callback.onJavascriptCall(
                    JavascriptUiCallback.Companion.getGetAssetsInFolderMethod(), "[]"
                )
            }
        } catch (e: FolderNotFoundException) {
            presenter.callback.onJavascriptCall(
                JavascriptUiCallback.Companion.getGetAssetsInFolderMethod(), "null"
            )
        }
    }

    /**
     * Fetch the asset url for the given asset and variation id.
     */
    @JavascriptInterface
    fun getAssetFileUrl(assetId: String, variationId: String): String? {
        return EvlenoJsBridge.buildAssetUrl(assetId, variationId)
    }

    override fun showNotSharableDialog(items: List<ContentPickerItem>) {
        val dialogConfig = DialogConfig(fragment.requireActivity())
        WarningDialog(dialogConfig.activity, dialogConfig.themeRes)
            .setTitleId(R.string.asset_not_sharable_title)
            .setMessageId(R.string.asset_not_sharable_message)
            .setOnDismissListener(ResultDismissListener(this, items))
            .create()
    }

    /**
     * Launch the share screen with the given items.
     *
     * @param items
     */
    override fun onContentPicked(
        items: List<ContentPickerItem>
    ) {
        val share = EvlenoShare()
        share.items.addAll(items)
        val context = fragment.requireActivity()
        context.startActivity(ShareActivity.createIntent(context, share))
    }

    override fun showInvalidItemsDialog(
        items: List<ContentPickerItem>,
        title: String,
        message: String?
    ) {
        val dialogConfig = DialogConfig(fragment.requireActivity())
        WarningDialog(dialogConfig.activity, dialogConfig.themeRes)
            .setTitle(title)
            .setMessage(message)
            .setOnDismissListener(SelectionDismissListener(this, items))
            .create()
    }

    // Continue sharing the found items after the user confirmed that some could not be found
    private fun shareRemainingItems(items: List<ContentPickerItem>) {
        if (items.isNotEmpty()) {
            presenter.callback.onJavascriptCall(JavascriptUiCallback.Companion.getShareMethod(), "\"partial\"")
            presenter.callback.onContentPicked(items)
        } else {
            presenter.callback.onJavascriptCall(JavascriptUiCallback.Companion.getShareMethod(), "\"error\"")
        }
    }

    // Continue sharing the valid items after the user was told about the invalid ones
    private fun shareValidItems(validItems: List<ContentPickerItem>) {
        if (validItems.isNotEmpty()) {
            presenter.callback.onJavascriptCall(JavascriptUiCallback.Companion.getShareMethod(), "\"partial\"")
            presenter.callback.onContentPicked(validItems)
        } else {
            presenter.callback.onJavascriptCall(JavascriptUiCallback.Companion.getShareMethod(), "\"error\"")
        }
    }

    @Synchronized
    fun onEventMainThread(event: AbstractV3Request.ApiV3RefreshFailedEvent) {
        if (presenter.loading) {
            presenter.loading = false

            // Let the web know that the refresh of the access token has failed
            presenter.callback.onJavascriptCall(
                JavascriptUiCallback.Companion.getRefreshEvlenoApiMethod(),
                presenter.buildUserInfoJson("expired")
            )
        }
    }

    @Synchronized
    fun onEventMainThread(event: AbstractSalesforceCall.SalesforceRefreshTokenFailedEvent) {
        if (presenter.pending) {
            presenter.pending = false

            // Let the web know that the refresh of the Salesforce token has failed
            presenter.callback.onJavascriptCall(
                JavascriptUiCallback.Companion.getRefreshSalesforceApiMethod(),
                presenter.buildAuthJson("expired")
            )
        }
    }

    @Synchronized
    fun onEventMainThread(event: DownloadFinishedEvent) {
    }

    /**
     * Special container to keep processing the selection from the dialog
     */
    private class SelectionDismissListener(
        private val listener: EvlenoJsInterface,
        private val validItems: List<ContentPickerItem>
    ) : DialogInterface.OnDismissListener {
        override fun onDismiss(dialog: DialogInterface) {
            listener.shareValidItems(validItems)
        }
    }

    /**
     * Special container to keep processing the selection from the dialog
     */
    private class ResultDismissListener(
        private val listener: EvlenoJsInterface,
        private val items: List<ContentPickerItem>
    ) : DialogInterface.OnDismissListener {
        override fun onDismiss(dialog: DialogInterface) {
            listener.shareRemainingItems(items)
        }

    }

    companion object {
        private val TAG = "EvlenoJS"
    }

}
