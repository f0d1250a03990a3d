/*
 * Turns an incoming deep-link URI into a Bundle that holds the link type, the organisation, an
 * asset id and an announcement token. It checks the organisation against the current session and
 * then hands the link to the view. parseUri does the extraction, and handleIntent reads the Bundle
 * back through linkFromBundle, runs checkOrganisation and then hides progress, finishes the view,
 * opens an announcement URL or shows an announcement-asset dialog. The companion helpers read the
 * link type from the second path segment and the payload from the third. The nested
 * OfflineContentResolver loads the stored profile, asset and personal-content JSON into an
 * UpdateSnapshot, and its PathResolver lookups read that snapshot, so load has to run first.
 */
package com.evleno.deeplink

import android.content.Intent
import android.content.UriMatcher
import android.net.Uri
import android.os.Bundle
import app.ui.ChannelTypeNormalizer
import android.text.TextUtils
import android.util.Base64
import app.ui.ThumbnailIcons
import app.ui.ChannelContainer
import app.ui.ChannelNode
import app.ui.CollectionChannelNode
import app.ui.ContentRouter
import app.ui.ContentView
import app.ui.FileManager
import app.ui.JsonFields
import app.ui.Logger
import app.ui.PathResolver
import app.ui.PresenterContract
import app.ui.SessionSource
import app.ui.SpAnalytics
import app.ui.StringUtils
import app.ui.TemplateChannelNode
import app.ui.Asset
import app.ui.UpdateSnapshot
import com.crashlytics.android.Crashlytics
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.google.gson.JsonPrimitive
import com.segment.analytics.Properties
import com.evleno.exceptions.NoChannelsAssignedException
import com.evleno.model.SPChannel
import com.evleno.model.icons.SPUpdateIconInfo
import com.evleno.personalcontent.model.structure.MyChannel
import com.evleno.session.SPEnvironment
import com.evleno.updater.model.SPUpdateChannel
import java.io.File
import java.io.FileNotFoundException

/**
 * The three contract callbacks do nothing, so all deep-link work happens when a caller invokes
 * parseUri or handleIntent directly.
 */
class DeeplinkPresenter(val view: ContentView, private val session: SessionSource) : PresenterContract<ContentView> {

    /**
     * Match codes are Link ordinals, and a URI that fits no registration gives NO_MATCH.
     */
    private val uriMatcher = UriMatcher(UriMatcher.NO_MATCH)

    /**
     * Each ordinal is stored as an int in the parsed Bundle and is also used as the matcher code,
     * so reordering or inserting constants changes what those ints mean.
     */
    enum class Link(internal val path: String) {
        APP("app"),
        ASSET("asset"),
        ANNOUNCEMENTS("announcements"),
        ANNOUNCEMENTS_ASSET("announcement-asset"),
    }

    init {
        for (link: Link in Link.values()) {
            // Every path is registered under a wildcard authority, so a URI whose whole path is
            // just one of these segments matches whatever its host is.
            uriMatcher.addURI("*", link.path, link.ordinal)
        }
    }

    override fun onArguments(args: Bundle?) {
        // Nothing to do
    }

    override fun onViewReady() {
        // Nothing to do
    }

    override fun onIntent(intent: Intent) {
        // Nothing to do
    }

    /////////////////////////////////////////////////////////////////////////
    // Bundle

    private val linkKey = "link"
    private fun linkFromBundle(args: Bundle): Link? {
        // A missing key gives -1, and any value outside the enum range gives null, which makes
        // handleIntent return false.
        val index = args.getInt(linkKey, -1)

        return if (index >= 0 && index < Link.values().size) {
            Link.values()[index]
        } else null

    }

    private val organisationKey = "organisation"

    /////////////////////////////////////////////////////////////////////////
    // Parsing

    private val pathSegmentCount = 3
    private val wildcardHost = "*"

    /**
     * A matcher hit sets the link type, and linkFromUri's result is the fallback. The ids are
     * filled only for three-segment paths, and every key is always written, so readers never see a
     * missing string.
     */
    fun parseUri(uri: Uri): Bundle {
        // get deeplink parameters
        val matchCode = uriMatcher.match(uri)

        // The organisation is the host text before ".evleno.", e.g. "acme.evleno.com" gives
        // "acme". A host without that marker is kept whole, and a null host gives "".
        val organisation = if (uri.host != null) uri.host!!.split(".evleno.")[0]
        else ""

        var assetId = ""
        var announcement = ""
        // This always runs, so the "invalidURL" event is tracked whenever the second segment is
        // not recognised, even if the matcher then matches the URI.
        val link = linkFromUri(uri)

        // For example, "/en/asset/42" gives assetId "42", while "/asset/42" has only two segments
        // and leaves both ids empty.
        if (uri.pathSegments != null && uri.pathSegments.size == pathSegmentCount) {
            when(link) {
                Link.ASSET -> {
                    assetId = assetIdFromUri(uri)
                }
                Link.ANNOUNCEMENTS -> {
                    announcement = announcementIdFromUri(uri)
                }
                Link.ANNOUNCEMENTS_ASSET -> {
                    // For a third segment "p-A1-B2", the asset id is "A1" and the announcement is
                    // "B2".
                    assetId = announcementDataFromUri(uri)
                    announcement = announcementPidFromUri(uri)
                }
                else -> { }
            }
        }

        // Detect Link ordinal
        val matchIndex = if (matchCode != UriMatcher.NO_MATCH) matchCode else link.ordinal

        // Stuff it back into the output bundle
        val parsed = Bundle()
        // Both sources give a valid ordinal, so linkFromBundle on this Bundle never returns null.
        parsed.putInt(linkKey, matchIndex)
        parsed.putString(organisationKey, organisation)
        parsed.putString("assetId", assetId)
        parsed.putString("announcement", announcement)

        return parsed
    }

    /**
     * Returns false only when the intent has no data or the stored link index is out of range.
     * Otherwise it returns true, even when the organisation check fails.
     */
    fun handleIntent(intent: Intent) : Boolean {
        val link = intent.data ?: return false
        val args = parseUri(link)
        val type = linkFromBundle(args) ?: return false
        val orgName = args.getString(organisationKey, "")

        // When the check fails, checkOrganisation has already shown a message to the user and
        // nothing is dispatched.
        if(checkOrganisation(orgName)) {
            when (type) {
                Link.APP -> {
                    view.hideProgress()
                }
                Link.ASSET -> {
                    view.finishView()
                }
                Link.ANNOUNCEMENTS -> {
                    openAnnouncementUrl(args)
                }
                Link.ANNOUNCEMENTS_ASSET -> {
                    openAnnouncementAsset(args)
                }
            }
        }
        return true
    }

    /**
     * The announcement token is expected as "<id>-<encoded link>". Only the part after the first
     * dash is decoded, and any further parts are ignored.
     */
    private fun openAnnouncementUrl(args: Bundle) {
        val announcement = args.getString("announcement", "")
        val announcementInfo: List<String> // [1] - Base64-encoded link
        if (announcement.isNotEmpty()) {
            announcementInfo = announcement.split("-")
            if (announcementInfo.size > 1) {
                val url = try {
                    // A malformed Base64 string throws IllegalArgumentException, which turns into
                    // "", and isWebUrl then rejects it.
                    String(Base64.decode(announcementInfo[1], Base64.URL_SAFE or Base64.NO_WRAP))
                } catch (e: IllegalArgumentException) {
                    ""
                }
                if (isWebUrl(url)) {
                    view.openLink(url)
                }
            }

            // Tracked for every non-empty token, even when no link was opened.
            val properties = Properties()
            properties.put("source",  "Mail")
            SpAnalytics.track("Announcement URL Clicked", properties)
        } else
            view.hideProgress()
    }

    private fun isWebUrl(url: String): Boolean {
        // Uri.parse("") and relative strings have a null scheme and give false. The scheme test
        // ignores case, so "HTTPS" passes.
        val scheme = Uri.parse(url).scheme ?: return false
        return scheme.equals("http", ignoreCase = true) || scheme.equals("https", ignoreCase = true)
    }

    private fun openAnnouncementAsset(args: Bundle) {
        val announcement = args.getString("announcement", "")
        val assetId = args.getString("assetId", "")
        val announcementInfo: String
        if (announcement.isNotEmpty()) {
            // The whole token is decoded here with no dash splitting. If decoding fails, progress
            // is hidden and no dialog is shown.
            announcementInfo = try {
                String(Base64.decode(announcement, Base64.URL_SAFE or Base64.NO_WRAP))
            } catch (e: IllegalArgumentException) {
                view.hideProgress()
                return
            }
            view.showDialog(announcementInfo, assetId)
        } else
            view.hideProgress()
    }

    /**
     * Returns true only when session.isAnonymous is true and the session environment equals the
     * environment parsed from the host's organisation text. Every other path shows a message and
     * tracks a status.
     */
    private fun checkOrganisation(organisation: String): Boolean {
        var valid = false

        if (session.isAnonymous) {
            // The environment's string form is passed as the second argument of the titled
            // message, next to the organisation taken from the link.
            val orgName = session.userInfo.environment.toString()
            if (session.userInfo.environment.equals(SPEnvironment.parse(organisation))) {
                valid = true
            } else {
                val properties = Properties()
                properties.put("status",  "wrongOrganisation")
                SpAnalytics.track("Opened Universal Link", properties)
                view.showTitledMessage(organisation, orgName)
            }
        } else {
            view.showMessage(organisation)
            val properties = Properties()
            properties.put("status",  "notLoggedIn")
            SpAnalytics.track("Opened Universal Link", properties)
        }
        return valid
    }

    companion object {
        /////////////////////////////////////////////////////////////////////////
        // Static utility

        private fun linkFromUri(uri: Uri): Link {
            var link: Link? = null
            if (uri.pathSegments != null && uri.pathSegments.size > 1) {
                val linkType = uri.pathSegments[1].toLowerCase()

                if (linkType == Link.ASSET.path.toLowerCase()) link = Link.ASSET
                else if (linkType == Link.ANNOUNCEMENTS.path.toLowerCase()) link = Link.ANNOUNCEMENTS
                else if (linkType == Link.ANNOUNCEMENTS_ASSET.path.toLowerCase()) link = Link.ANNOUNCEMENTS_ASSET
            }

            if (link == null) {
                link = Link.APP

                val properties = Properties()
                properties.put("status", "invalidURL")
                SpAnalytics.track("Opened Universal Link", properties)
            }
            return link
        }

        /**
         * Indexes segments 1 and 2 directly, so it needs at least three segments. parseUri calls
         * it only when there are exactly three.
         */
        private fun assetIdFromUri(uri: Uri): String {
            val type = uri.pathSegments[1].toLowerCase()

            return if (type == Link.ASSET.path.toLowerCase()) {
                uri.pathSegments[2]
            } else ""
        }

        private fun announcementIdFromUri(uri: Uri): String {
            val type = uri.pathSegments[1].toLowerCase()

            return if (type == Link.ANNOUNCEMENTS.path.toLowerCase()) {
                uri.pathSegments[2]
            } else ""
        }

        /**
         * For "p-A1-B2", splitting on "-" gives three parts and part 2, "B2", is returned. With
         * fewer parts, or a different link type, the result is "".
         */
        private fun announcementPidFromUri(uri: Uri): String {
            val type = uri.pathSegments[1].toLowerCase()

            if (type == Link.ANNOUNCEMENTS_ASSET.path.toLowerCase()) {
                val uriPath = uri.pathSegments[2]
                val announcementPid = uriPath.split("-")
                return if (announcementPid.size > 2) {
                    announcementPid[2]
                } else ""
            } else return ""
        }

        /**
         * Returns part 1 of the dashed third segment, so "p-A1" gives "A1". With no dash the
         * result is "".
         */
        private fun announcementDataFromUri(uri: Uri): String {
            val type = uri.pathSegments[1].toLowerCase()

            if (type == Link.ANNOUNCEMENTS_ASSET.path.toLowerCase()) {
                val uriPath = uri.pathSegments[2]
                val assetId = uriPath.split("-")
                return if (assetId.size > 1) assetId[1]
                else ""
            } else return ""
        }
    }

    /**
     * Loads the stored update files and resolves paths against them
     */
    class OfflineContentResolver(private val session: SessionSource, private val useTempFiles: Boolean) : PathResolver {
        /**
         * Written only in loadProfiles. After that loop it holds the icon info of the last
         * profile, or the snapshot default.
         */
        private var currentIconInfo: SPUpdateIconInfo? = null

        /**
         * Public, so other code reads the loaded data straight from this field.
         */
        @JvmField
        var snapshot: UpdateSnapshot = UpdateSnapshot()

        /**
         * The profile file has to exist and be non-empty, or FileNotFoundException names which
         * file set was used. Assets are loaded before profiles, so snapshot.assets is already
         * filled when each profile config is parsed with this resolver.
         */
        @Throws(FileNotFoundException::class, NoChannelsAssignedException::class)
        fun load(includePersonalAssets: Boolean) {
            val profilePath = filePath("JsonProfile.json")
            val profileFile = File(profilePath)
            if (!(profileFile.exists() && profileFile.length() > 0L)) {
                throw FileNotFoundException("No account data found! Using ${if (useTempFiles) "TEMP" else "MAIN"} files!")
            }
            // When the personal-content flag is set, snapshot.channel is always assigned, as an
            // empty MyChannel if the file is missing or fails to parse.
            if (session.userInfo.featureFlags.personalContentEnabled) {
                val personalPath = filePath("JsonPersonalContent.json")
                val channel = MyChannel(session.pathManager)
                val personalFile = File(personalPath)
                if (personalFile.exists() && personalFile.length() > 0L) {
                    try {
                        channel.fromJson(FileManager.openReader(personalFile).use { JsonParser().parse(it) }.asJsonObject)
                    } catch (e: Exception) {
                        // Parse failures are reported to Crashlytics. If that call throws
                        // IllegalStateException, the error goes to Logger instead, so the load
                        // still goes on.
                        try {
                            Crashlytics.logException(e)
                        } catch (e1: IllegalStateException) {
                            Logger.error("SPC", e1.message, e1)
                        }
                    }
                }
                snapshot.channel = channel
            }
            loadAssets()
            loadProfiles()
            if (includePersonalAssets) {
                // Runs after loadAssets, so the personal files are added to an already filled
                // asset map.
                linkPersonalContent()
            }
        }

        /**
         * Adds the personal channel's files to snapshot.assets by id, so a matching id replaces
         * the stored asset. The personal channel then takes the first listed channel's data and a
         * chosen icon.
         */
        fun linkPersonalContent() {
            val personalChannel = snapshot.channel
            if (personalChannel != null) {
                for (asset in personalChannel.files.values) {
                    snapshot.assets.put(asset.id, asset)
                }
            }
            if (snapshot.channel != null && !snapshot.channels.isEmpty()) {
                val firstChannel: SPChannel = snapshot.channels.getByIndex(0)
                val key = firstChannel.hashMapId
                val update = snapshot.channels.getByKey(key)
                // Icon of the channel itself, else of the personal channel's parent or any channel, else the default
                val iconInfo = run {
                    // The icon is chosen in this order: the icon of the channel keyed by the first
                    // channel's hashMapId. For the "PersonalChannel" key, it is next the parent
                    // named by channelId, whose own icon or else the snapshot default is used.
                    // After that comes the first channel in the list with any icon, and finally
                    // the snapshot default.
                    if (update != null && update.iconInfo != null) {
                        return@run update.iconInfo
                    }
                    if ("PersonalChannel" == key) {
                        val personal = snapshot.channel
                        if (personal != null && !TextUtils.isEmpty(personal.channelId)) {
                            val parent = snapshot.channels.getByKey(personal.channelId)
                            if (parent != null) {
                                return@run if (parent.iconInfo != null) parent.iconInfo else snapshot.iconInfo
                            }
                        }
                        for (channel in snapshot.channels) {
                            if (channel.iconInfo != null) {
                                return@run channel.iconInfo
                            }
                        }
                    }
                    snapshot.iconInfo
                }
                snapshot.channel.updateFromChannel(firstChannel, iconInfo)
            }
        }

        /**
         * With tempPath "/t", "JsonProfile.json" resolves to "/t/JsonProfile.json". Otherwise the
         * account path is used the same way.
         */
        private fun filePath(name: String): String {
            if (useTempFiles) {
                val manager = session.pathManager
                return "${manager.tempPath}${File.separatorChar}$name"
            }
            val manager = session.pathManager
            return "${manager.accountPath}${File.separatorChar}$name"
        }

        private fun loadProfiles() {
            val parser = JsonParser()
            val path = filePath("JsonProfile.json")
            val json = FileManager.openReader(File(path)).use { parser.parse(it) }.asJsonObject
            // A missing timestamp becomes 0, and a hash that is missing or not a primitive becomes
            // "".
            snapshot.timestamp = JsonFields.getLong(json, "timestamp", 0L)
            val hashElement = json?.get("hash")
            snapshot.hash = if (hashElement != null && hashElement is JsonPrimitive) hashElement.asString else ""
            snapshot.iconInfo.readFromJson(json)
            val profiles = json.getAsJsonArray("profiles")
            // An empty profile list throws only after the timestamp, hash and icon info have
            // already been written to the snapshot.
            if (profiles.size() == 0) {
                throw NoChannelsAssignedException()
            }
            val channels = snapshot.channels
            currentIconInfo = snapshot.iconInfo
            for (profile in profiles) {
                // A type that normalizes to "template" gets a TemplateChannelNode, and every other
                // type gets a CollectionChannelNode.
                val container: ChannelContainer = when (ChannelTypeNormalizer.normalize(profile.asJsonObject.get("type").asString)) {
                    "template" -> TemplateChannelNode()
                    else -> CollectionChannelNode()
                }
                val channel = SPUpdateChannel(profile, container)
                if (channel.iconInfo != null) {
                    // Gaps in the channel's own icon info are filled from the snapshot's icon
                    // info.
                    channel.iconInfo.fillMissingFrom(snapshot.iconInfo)
                    currentIconInfo = channel.iconInfo
                } else {
                    currentIconInfo = snapshot.iconInfo
                }
                // The channel is added before its config is parsed, so it is already in
                // snapshot.channels while parsing runs.
                channels.add(channel)
                if (profile != null && profile.isJsonObject) {
                    channel.channelConfig.parse(this, Uri.parse("sp://profile/"), profile as JsonObject)
                }
            }
        }

        /**
         * The "files" and "tags" arrays are both optional. A missing assetsHash, or one that is
         * not a primitive, becomes "".
         */
        private fun loadAssets() {
            val parser = JsonParser()
            val path = filePath("JsonAssets.json")
            val json = FileManager.openReader(File(path)).use { parser.parse(it) }.asJsonObject
            val assets = snapshot.assets
            val hashElement = json?.get("assetsHash")
            snapshot.assetsHash = if (hashElement != null && hashElement is JsonPrimitive) hashElement.asString else ""
            val files = json.getAsJsonArray("files")
            if (files != null) {
                for (element in files) {
                    assets.add(Asset(element))
                }
            }
            // Poster images are resolved only after every file has been added, so lookups through
            // this resolver see the full asset set.
            for (asset in assets.values) {
                asset.resolvePosterImage(this)
            }
            val tags = snapshot.items
            val tagArray = json.getAsJsonArray("tags")
            if (tagArray != null) {
                for (element in tagArray) {
                    tags.add(ThumbnailIcons(element))
                }
            }
        }

        override fun addFile(path: String) {
            // Records the path in snapshot.assetIds.
            snapshot.assetIds.add(path)
        }

        /**
         * Finds the channel by ContentRouter.getProfileId, then walks the path segments from index
         * 1 through the container children by key and joins their names. For segments
         * ["p1","a","b"], the result is name(a), then U+200E, then name(b).
         */
        override fun getPathFromUri(uri: Uri): String {
            val channel = snapshot.channels.getByKey(ContentRouter.getProfileId(uri))
            if (channel != null) {
                val pathSegments = uri.pathSegments
                val size = pathSegments.size
                if (size > 1) {
                    val builder = StringBuilder()
                    var node: ChannelNode? = channel.channelConfig
                    for (i in 1 until size) {
                        if (i > 1) {
                            builder.append("\u200E")
                        }
                        node = (node as ChannelContainer).children.getByKey(pathSegments[i])
                        // A missing child stops the walk, and the names found up to that point are
                        // returned.
                        if (node == null) {
                            break
                        }
                        builder.append(node.name)
                    }
                    return builder.toString()
                }
            }
            // Returned when no channel matches or the path has fewer than two segments.
            return ""
        }

        /**
         * Returns null for a null or unknown id. Otherwise it returns StringUtils.join called with
         * "/", the id and the asset's name.
         */
        override fun resolveName(assetId: String?): String? {
            if (assetId == null) {
                return null
            }
            val asset = snapshot.assets.get(assetId)
            if (asset != null) {
                return StringUtils.join("/", assetId, asset.name)
            }
            return null
        }
    }
}
