package app.ui

import android.content.Context
import android.net.Uri
import android.webkit.MimeTypeMap
import com.crashlytics.android.Crashlytics
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.evleno.api.exceptions.SaveToFileException
import com.evleno.content.asset.model.Asset
import com.evleno.content.channelnodes.model.SearchResultJsModel
import com.evleno.content.channelnodes.model.SearchResultPermissionsJsModel
import com.evleno.content.collections.model.Collection
import com.evleno.content.picker.model.ContentPickerItem
import com.evleno.content.showpadjs.JavascriptUiCallback
import com.evleno.model.SPChannelNode
import com.evleno.search.exceptions.SearchCancelledException
import com.evleno.search.models.SearchResult
import com.evleno.storage.PathManager
import com.evleno.sync.download.FileDownloader
import java.io.File
import java.io.FileNotFoundException

class EvlenoJsBridge(internal val callback: JavascriptUiCallback, internal val channelNodeRepo: SearchService, internal val collectionController: CollectionRepository, private val collectionsRepo: AssetStore.Defaults, internal val searchProvider: SearchBuilder, internal val tagsRepo: TagRepository, private val assetsRepo: AssetLookup, val session: SessionSource, internal val state: KioskSettings) {

	/**
	 * Cleared by RefreshEvlenoApiListener on both response and error.
	 */
	internal var loading = false
	internal var pending = false
	val pendingUrls: MutableList<String> = ArrayList()
	val pendingIds: MutableList<String> = ArrayList()

	/**
	 * An id that TextHelper.isEmpty reports as empty returns null without a repository lookup. Any
	 * other id is trimmed before findNode.
	 */
	fun findChannelNode(nodeId: String?): SPChannelNode? {
		if (TextHelper.isEmpty(nodeId))
			return null

		return channelNodeRepo.findNode(nodeId?.trim())
	}

	/**
	 * Converts tag names into tag items and searches by those tags. It keeps only results whose
	 * tagNames contain every tag key, so the tags combine as AND: with keys [a,b], an asset tagged
	 * [a] is dropped and one tagged [a,b,c] is kept. The page gets "[]" when no tags match, the
	 * search returns null, the search is cancelled or any other exception occurs.
	 */
	internal fun searchAssetsByTags(context: Context, tags: List<String>) {
		try {
			val tagsItems = tagsRepo.getTagsByNames(context, tags)
			if (tagsItems.isEmpty()) {
				this.callback.onJavascriptCall(JavascriptUiCallback.Companion.getGetAssetsByTagsMethod(), "[]")
				return
			}
			// Resets the shared searchProvider before chaining this search's options: exact
			// phrase, not title-only, no text query, and only the resolved tags.
			this.searchProvider.reset()
			val searchResults = this.searchProvider.setExactPhrase(true).setTitleOnly(false).setQuery(null).setTags(tagsItems).build()
			searchResults?.let {
				val tagsIds = ArrayList<String>()
				for (tag in tagsItems) {
					tagsIds.add(tag.key)
				}
				val results = it.items
				val filtered = ArrayList<SearchResult>()
				for (asset in results!!) {
					// A null tagNames becomes an empty list. Since tagsIds has at least one key
					// here, such an asset is always filtered out.
					val ascIdsList = asset.tagNames?.let { it } ?: ArrayList()
					if (ascIdsList.containsAll(tagsIds))
						filtered.add(asset)
				}
				this.callback.onJavascriptCall(JavascriptUiCallback.Companion.getGetAssetsByTagsMethod(), serializeSearchResults(filtered))
				return
			}
			this.callback.onJavascriptCall(JavascriptUiCallback.Companion.getGetAssetsByTagsMethod(), "[]")
		} catch (e1: SearchCancelledException) {
			this.callback.onJavascriptCall(JavascriptUiCallback.Companion.getGetAssetsByTagsMethod(), "[]")
		} catch (e: Exception) {
			Logger.verbose(TAG, e.message, e)
			this.callback.onJavascriptCall(JavascriptUiCallback.Companion.getGetAssetsByTagsMethod(), "[]")
			// An IllegalStateException from Crashlytics.logException is logged and swallowed, so
			// the page's "[]" reply still stands.
			try {
				Crashlytics.logException(e)
			} catch (e2: IllegalStateException) {
				Logger.warning("SPC", e2.message, e2)
			}

		}
	}

	/**
	 * Resolves the asset from the URL and runs a PreviewTask on the calling thread to create the
	 * preview. It then returns the MIME type and the preview path only when that file exists and
	 * is non-empty. Otherwise it returns null, as it does when the asset is missing or empty.
	 */
	fun getPreviewFile(assetUrl: String): Pair<String, String>? {
		val asset = findAssetByUrl(assetUrl)
		if (asset == null || asset.isEmpty) return null

		val pathManager = session.pathManager
		val assetId = asset.id
		var source = pathManager.getAssetViewPath(asset)
		var pos = source!!.lastIndexOf(".")
		if (pos >= 0)
			source = source.substring(0, pos)
		val targetPath = "$source-preview.jpg"

		// generate the preview image synchronously
		val preview = TrimmedPreview(assetId, asset, targetPath)
		val previewCreator = PreviewCreator.getInstance(SessionManager.getSession())
		PreviewTask(previewCreator.callback, previewCreator.context, preview, null).run()

		// The preview path replaces the view path's last extension with "-preview.jpg", so
		// /x/doc.pdf becomes /x/doc-preview.jpg. A path with no dot just gets the suffix appended.
		source = pathManager.getAssetViewPath(asset)
		pos = source!!.lastIndexOf(".")
		if (pos >= 0)
			source = source.substring(0, pos)
		val targetFile = "$source-preview.jpg"

		val ext = asset.extension

		var mime: String? = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext)
		if (mime == null)
			mime = "*/*"

		try {
			val f = File(targetFile)
			if (f.exists() && f.length() > 0)
				return Pair(mime!!, targetFile)
		} catch (e: FileNotFoundException) {
			Logger.warning(TAG, "Preview file wasn't found!", e)
		}

		return null
	}

	/**
	 * The target path is built from the id, the display name, the extension taken from that name,
	 * and the personal flag. Returns true once execute2 returns. SaveToFileException and
	 * DownloadException are logged and give false; other exceptions propagate to the caller.
	 */
	fun downloadAsset(pathManager: PathManager, asset: Asset): Boolean {
		val userInfo = session.userInfo
		val downloadUrl = asset.url
		val id = asset.id
		val displayName = asset.name
		val isPersonal = asset.isPersonal
		val target = pathManager.buildPath(id, displayName, FileInfo.getFileExtension(displayName), isPersonal)
		val downloader = FileDownloader(userInfo, downloadUrl, target)
		try {
			downloader.execute2()
			return true
		} catch (e: SaveToFileException) {
			Logger.warning(TAG, e.message, e)
		} catch (e: FileDownloader.DownloadException) {
			Logger.warning(TAG, e.message, e)
		}


		return false
	}

	fun findAssetByUrl(url: String): Asset? {
		val uri = Uri.parse(url)
		val pathSegments = uri.pathSegments
		// evleno://asset-url/<asset id>: the id is the only path segment.
		val assetId = pathSegments.firstOrNull() ?: return null
		return assetsRepo.findAsset(assetId)
	}

	/**
	 * error and accessToken are exclusive: one holds a value, the other is JSON null. Pass "" for
	 * success. A missing apiKeyV3 with no error reports "unavailable".
	 */
	internal fun buildUserInfoJson(error: String?): String {
		val result = JsonObject()
		val info = session.userInfo
		result.addProperty("url", info.environment.getBaseUrl(info.organisationAlias))
		var err = error
		// Example: with error "" and an apiKeyV3 present, the result is url plus accessToken=key
		// with error null. With error "unknown", the error is set and accessToken is null even if
		// a key exists.
		if (TextHelper.isEmpty(err) && TextHelper.isEmpty(info.apiKeyV3))
			err = "unavailable"

		if (!TextHelper.isEmpty(err)) {
			result.addProperty("error", err)
			result.add("accessToken", null)
		} else {
			result.add("error", null)
			result.addProperty("accessToken", info.apiKeyV3)
		}

		return result.toString()
	}

	/**
	 * When the Salesforce auth info is missing or incomplete, url and accessToken are JSON null
	 * and error is the given text, or "unavailable" if that is empty. When the auth info is
	 * complete, url and token are filled and error is null. In that case the passed error is
	 * ignored, even the "unknown" sent by AccessTokenListener.
	 */
	internal fun buildAuthJson(error: String?): String {
		val result = JsonObject()
		val info = session.userInfo
		val authInfo = info.salesforceAuthInfo

		if (authInfo == null || authInfo.isIncomplete) {
			val err = (if (TextHelper.isEmpty(error)) "unavailable" else error)!!
			result.add("url", null)
			result.add("accessToken", null)
			result.addProperty("error", err)
		} else {
			result.addProperty("url", authInfo.serviceUrl)
			result.addProperty("accessToken", authInfo.accessToken)
			result.add("error", null)
		}

		return result.toString()
	}

	/**
	 * A null id, a non-numeric id, or a parsed value of 0 or less returns null. For example, "42"
	 * calls getCollection(42), while "abc" logs a warning, keeps -1 and returns null.
	 */
	internal fun findCollection(collectionId: String?): Collection? {
		var id = -1L
		collectionId?.let {
			try {
				id = collectionId.toLong()
			} catch (e: NumberFormatException) {
				Logger.warning(TAG, "Can't parse the collection id", e)
			}

			if (id > 0)
				return collectionController.getCollection(id)

		}
		return null
	}

	/**
	 * Receives content-picker items that need a dialog: items that cannot be shared, or invalid
	 * items shown with a title and an optional message.
	 */
	interface ProcessListener {
		fun showNotSharableDialog(items: List<ContentPickerItem>)

		fun showInvalidItemsDialog(items: List<ContentPickerItem>, title: String, message: String?)
	}

	companion object {
		private val TAG = "EvlenoJS"

		@JvmStatic
		val previewUrlPrefix = "evleno://asset-preview/"
		@JvmStatic
		val assetUrlPrefix = "evleno://asset-url/"

		fun buildPreviewUrl(assetId: String?, uniqueId: String?): String? {
			var id: String? = assetId
			val sb = StringBuilder()
			sb.append(previewUrlPrefix)
			if (!TextHelper.isEmpty(uniqueId))
				sb.append(uniqueId)
			else if (!TextHelper.isEmpty(id))
				sb.append(id)
			else
				return null

			id = sb.toString()
			return id
		}

		fun buildAssetUrl(assetId: String?, uniqueId: String?): String? {
			if (assetId != null && assetId.isNotEmpty() || uniqueId != null && uniqueId.isNotEmpty()) {
				val sb = StringBuilder()
				sb.append(assetUrlPrefix)

				if (!TextHelper.isEmpty(assetId)) {
					sb.append(assetId)
				} else if (!TextHelper.isEmpty(uniqueId)) {
					sb.append(uniqueId)
				} else {
					return null
				}

				return sb.toString()
			}

			return null
		}

		/**
		 * Skips results whose asset is null. Every other result becomes a SearchResultJsModel with
		 * the asset's share, annotate and download permissions and its tags, or an empty list when
		 * tags are null. Gson then writes the list as a JSON array, so empty input gives "[]".
		 */
		fun serializeSearchResults(assets: List<SearchResult>): String {
			val itemsJs = ArrayList<SearchResultJsModel>()
			for (asset in assets) {
				// uniqueAssetId is passed as the asset id with an empty uniqueId. The URL is
				// therefore null only when uniqueAssetId is empty, and then previewUrl below falls
				// back to modifiedDate.
				val preview = buildPreviewUrl(asset.uniqueAssetId, "")
				var item: SearchResultJsModel? = null
				val sdkAsset = asset.asset
				if (sdkAsset != null) {
					item = SearchResultJsModel()
					item.id = asset.uniqueAssetId
					item.slug = asset.extension
					item.name = asset.name
					item.displayName = asset.displayName

					if (!TextHelper.isEmpty(sdkAsset.description))
						item.description = sdkAsset.description

					val permissions = SearchResultPermissionsJsModel()
					permissions.share = sdkAsset.canShare()
					permissions.annotate = sdkAsset.canAnnotate()
					permissions.download = sdkAsset.canDownload()

					item.permissions = permissions
					item.tags = asset.tagNames?.let { it } ?: ArrayList()

					if (TextHelper.isEmpty(preview))
						item.previewUrl = asset.modifiedDate
					else
						item.previewUrl = preview

					// Only the listed codes get a type string. Any other code leaves type null.
					item.type = when (sdkAsset.type) {
						3 -> "document"
						5 -> "audio"
						1 -> "photo"
						2 -> "video"
						7 -> "webapp"
						else -> null
					}
				}

				item?.let { itemsJs.add(it) }
			}

			val gson = Gson()
			return gson.toJson(itemsJs)
		}
	}
}
