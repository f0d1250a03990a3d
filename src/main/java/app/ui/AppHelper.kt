/*
 * Static helpers for the UI: permission and range checks, analytics events sent through
 * SpAnalytics, and conversions between JSON, Realm and plain announcement models. They also build
 * fragments and their argument bundles for assets and folders, parse FCM payloads, compute a PDF
 * page matrix, read search results from a cursor, apply reflective menu tweaks, find a custom-tabs
 * browser and clean up certificate chains. Apart from the cached custom-tabs package, the helpers
 * keep no state of their own. The object also acts as an Executor that hands runnables to
 * TaskExecutor's delegate for the main thread, and TaskExecutor in turn holds it as its
 * main-thread executor.
 */
package app.ui

import android.app.Activity
import android.app.AppOpsManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.database.Cursor
import android.net.Uri
import android.os.Bundle
import android.os.Process
import android.support.v7.view.menu.MenuPopupHelper
import android.support.v7.widget.PopupMenu
import android.text.TextUtils
import android.util.Log
import android.view.Menu
import com.crashlytics.android.Crashlytics
import com.pdftron.common.Matrix2D
import com.pdftron.pdf.Page
import com.segment.analytics.Properties
import com.evleno.announcements.model.Announcement
import com.evleno.announcements.model.RealmAnnouncement
import com.evleno.content.asset.activities.AssetActivity
import com.evleno.content.asset.fragments.DownloadFileFragment
import com.evleno.content.asset.fragments.MultipleAssetsFragment
import com.evleno.content.asset.fragments.NotSupportedFileTypeFragment
import com.evleno.content.asset.fragments.PdfDocumentFragment
import com.evleno.content.asset.fragments.PdfPageFragment
import com.evleno.content.asset.fragments.TemplateFragment
import com.evleno.content.asset.fragments.WebAppFragment
import com.evleno.content.asset.model.Asset
import com.evleno.content.asset.model.AssetContainer
import com.evleno.content.asset.model.AssetContext
import com.evleno.content.asset.model.AssetPage
import com.evleno.content.asset.model.MultipleAssetsContext
import com.evleno.content.channelnodes.fragments.FolderFragment
import com.evleno.content.collections.model.CollectionItem
import com.evleno.content.picker.model.ContentPickerItem
import com.evleno.fcm.model.FCMShowcaseReshared
import com.evleno.fcm.model.FCMShowcaseViewed
import com.evleno.model.SPChannelNode
import com.evleno.search.models.SearchResult
import java.io.File
import java.lang.reflect.InvocationTargetException
import java.security.GeneralSecurityException
import java.security.KeyPair
import java.security.KeyPairGenerator
import java.security.NoSuchAlgorithmException
import java.security.cert.CertificateException
import java.security.cert.X509Certificate
import java.util.LinkedList
import java.util.Locale
import java.util.concurrent.Executor
import kotlin.reflect.KClass

object AppHelper : Executor {

  // cached package name of the browser that supports custom tabs
  private var customTabsPackage: String? = null

  /**
   * TaskExecutor.instance is looked up on every call, so a delegate swapped in later is picked up.
   */
  override fun execute(runnable: Runnable) {
    TaskExecutor.instance.delegate.postToMainThread(runnable)
  }

  /**
   * Check whether a particular permission has been granted for a particular process and user ID running in an
   * application.
   *
   * @param context the context used to check the permission
   * @param permission the permission to check
   * @return 0 if granted, -1 if denied, -2 if denied by the app op
   */
  @JvmStatic
  fun checkAppPermission(context: Context, permission: String): Int {
    // Checks in two stages: first the manifest-level grant for this process, then the matching app
    // op if one exists. So -2 can only come back once the plain permission was granted, and a
    // permission with no app op counts as granted after the first stage.
    val pid = Process.myPid()
    val uid = Process.myUid()
    var packageName: String? = context.packageName
    if (context.checkPermission(permission, pid, uid) == PackageManager.PERMISSION_DENIED) {
      // First check if this permission is granted at the framework/manifest level
      return PackageManager.PERMISSION_DENIED
    }

    // Next check if there is an AppOp that maps to the permission and check that
    val op = android.support.v4.app.AppOpsManagerCompat.permissionToOp(permission)
    if (op != null) {
      // The context's own package is normally used; only when it is null is the first package
      // sharing this uid taken, and a uid with no packages counts as denied.
      if (packageName == null) {
        val packageNames = context.packageManager.getPackagesForUid(uid)

        if (packageNames == null || packageNames.isEmpty()) {
          return PackageManager.PERMISSION_DENIED
        }
        packageName = packageNames[0]
      }
      // noteProxyOpNoThrow reports a mode instead of throwing, so any mode other than MODE_ALLOWED
      // is mapped to -2.
      val mode = android.support.v4.app.AppOpsManagerCompat.noteProxyOpNoThrow(context, op, packageName!!)
      if (mode != AppOpsManager.MODE_ALLOWED) {
        // denied by the app op
        return -2
      }
    }
    return PackageManager.PERMISSION_GRANTED
  }

  @JvmStatic
  fun checkRange(n: Long, min: Long, max: Long, name: String): Long {
    // Both bounds are inclusive: checkRange(5, 0, 3, "count") throws with "count is out of range
    // of [0, 3] (too high)", while 3 is returned unchanged. Locale.US keeps the number formatting
    // independent of the device locale.
    if (n < min) {
      throw IllegalArgumentException(String.format(Locale.US, "%s is out of range of [%d, %d] (too low)",
        name, min, max))
    } else if (n > max) {
      throw IllegalArgumentException(String.format(Locale.US, "%s is out of range of [%d, %d] (too high)",
        name, min, max))
    }
    return n
  }

  @JvmStatic
  fun generateRsaKeyPair(): KeyPair {
    try {
      // Each call creates a new 2048-bit key pair. A missing RSA algorithm is treated as
      // impossible and rethrown as an unchecked AssertionError, so callers need not handle
      // NoSuchAlgorithmException.
      val instance = KeyPairGenerator.getInstance("RSA")
      instance.initialize(2048)
      return instance.generateKeyPair()
    } catch (e: NoSuchAlgorithmException) {
      throw AssertionError(e)
    }
  }

  @JvmStatic
  fun trackDeletedItems(type: Int, count: Int) {
    val properties = Properties()
    var typeString = ""
    // Type codes outside 1 to 4 are still tracked, with an empty type string.
    when (type) {
      3 -> typeString = "contact"
      2 -> typeString = "file"
      1 -> typeString = "comment"
      4 -> typeString = "collection"
    }
    properties.put("type", typeString)
    properties.put("count", count)
    SpAnalytics.track("Deleted Items", properties)
  }

  @JvmStatic
  fun getContainerType(container: AssetContainer?): String {
    // Returns an empty string for a null container or any other container class; the checks run in
    // order, so the first matching type decides the label.
    var type = ""
    if (container != null) {
      if (container is CollectionItem) {
        type = "Collection"
      } else if (container is SPChannelNode) {
        type = "Channel"
      } else if (container is SearchResult) {
        type = "Search"
      }
    }
    return type
  }

  @JvmStatic
  fun trackSearchTerm(itemType: Int, term: CharSequence, properties: Properties?) {
    // When a Properties object is passed in, it is filled and sent as is, so the caller's instance
    // ends up holding context and query; a null one is replaced by a fresh instance. Item types
    // other than 1 and 2 send an empty context.
    var properties: Properties? = properties
    if (properties == null) {
      properties = Properties()
    }
    var type = ""
    when (itemType) {
      1 -> type = "file"
      2 -> type = "contact"
    }
    properties.put("context", type)
    properties.put("query", term)
    SpAnalytics.track("Entered Search Term", properties)
  }

  @JvmStatic
  fun trackCollectionViewed(size: Int, context: String) {
    val properties = Properties()
    properties.put("Collection Size", size)
    properties.put("Context", context)
    SpAnalytics.track("Collections: Started Viewing Collection", properties)
  }

  @JvmStatic
  fun trackNotificationClick(intent: Intent?) {
    if (intent == null) {
      return
    }
    // A missing extra yields -1, and 0 or below is not tracked, so only intents carrying a
    // positive ordinal produce an event; ordinals above 6 are sent as "unknown".
    val ordinal = intent.getIntExtra("from_fcm_notification", -1)
    if (ordinal > 0) {
      val properties = Properties()
      var type = "unknown"
      when (ordinal) {
        1 -> type = "Announcement"
        2 -> type = "ChannelAssigned"
        3 -> type = "ChannelUnassigned"
        4 -> type = "ChannelDeleted"
        5 -> type = "ShowcaseViewed"
        6 -> type = "ShowcaseReshared"
      }
      properties.put("Type", type)
      SpAnalytics.track("PN: Clicked & Opened App", properties)
    }
  }

  @JvmStatic
  fun trackAssetLiked(fileType: Int, fileExtension: String, isPersonalContent: Boolean, liked: Boolean) {
    val properties = Properties()
    // The numeric type is sent as its name, for example 11 becomes "webapp"; the liked flag only
    // picks between the two event names.
    properties.put("fileType", getFileTypeName(fileType))
    properties.put("fileExtension", fileExtension)
    properties.put("isPersonalContent", isPersonalContent)
    SpAnalytics.track(if (liked) "Liked Asset" else "Unliked Asset", properties)
  }

  @JvmStatic
  fun getFileTypeName(fileType: Int): String {
    // Codes 7 and 11 share one label; any other code, including 4 and 6, falls through to
    // "unknown".
    when (fileType) {
      1 -> return "image"
      2 -> return "video"
      7, 11 -> return "webapp"
      3 -> return "document"
      5 -> return "audio"
    }
    return "unknown"
  }

  @JvmStatic
  fun putActivityContext(properties: Properties, activity: Activity) {
    // Any other activity type leaves the properties untouched, so no Context key is added.
    if (activity is AssetActivity) {
      properties.put("Context", activity.comingFrom)
    } else if (activity is CollectionActivity) {
      properties.put("Context", activity.comingFrom)
    }
  }

  @JvmStatic
  fun copyFromRealm(announcement: Announcement, newAnnouncement: RealmAnnouncement) {
    // Reverses toRealmAnnouncement field by field: each Realm field is read back into the
    // Announcement field it was written from, so a round trip through both methods restores every
    // copied field. A change to one mapping needs the matching change in the other. updatedAt is
    // not copied in either direction.
    announcement.evlenoId = newAnnouncement.evlenoId
    announcement.type = newAnnouncement.type.toInt()
    announcement.sentAt = newAnnouncement.sentAt
    announcement.readAt = newAnnouncement.readAt
    announcement.createdAt = newAnnouncement.createdAt
    announcement.channelId = newAnnouncement.content
    announcement.channelName = newAnnouncement.channelId
    announcement.subject = newAnnouncement.channelName
    announcement.sendBy = newAnnouncement.sendBy
    announcement.shouldUpdateContent = newAnnouncement.`realmGet$shouldUpdateContent`()
    announcement.content = newAnnouncement.subject
  }

  @JvmStatic
  fun toRealmAnnouncement(announcement: Announcement): RealmAnnouncement {
    // Fields are written crosswise exactly as copyFromRealm reads them back.
    val realmAnnouncement = RealmAnnouncement()
    realmAnnouncement.evlenoId = announcement.evlenoId
    realmAnnouncement.type = announcement.type
    realmAnnouncement.sentAt = announcement.sentAt
    realmAnnouncement.readAt = announcement.readAt
    realmAnnouncement.createdAt = announcement.createdAt
    realmAnnouncement.content = announcement.channelId
    realmAnnouncement.channelId = announcement.channelName
    realmAnnouncement.channelName = announcement.subject
    realmAnnouncement.sendBy = announcement.sendBy
    realmAnnouncement.setShouldUpdateContent(announcement.shouldUpdateContent)
    realmAnnouncement.subject = announcement.content
    return realmAnnouncement
  }

  @JvmStatic
  fun toAnnouncement(json: AnnouncementJson): Announcement {
    val announcement = Announcement()
    announcement.evlenoId = json.id

    // Each listed string maps to a fixed code from 1 to 8; any other type, including null, keeps
    // the fallback code 9.
    var type = 9
    when (json.type) {
      "announcement-sent" -> type = 1
      "channel-assigned" -> type = 2
      "channel-unassigned" -> type = 3
      "channel-deleted" -> type = 4
      "showcaseasset-viewed" -> type = 5
      "showcaseasset-downloaded" -> type = 6
      "showcase-reshared" -> type = 7
      "showcase-viewed" -> type = 8
    }
    announcement.type = type

    announcement.sentAt = UnreadSummary.parseDate(json.sentAt)
    announcement.readAt = UnreadSummary.parseDate(json.readAt)
    announcement.createdAt = UnreadSummary.parseDate(json.createdAt)
    // archivedAt is stored in updatedAt.
    announcement.updatedAt = UnreadSummary.parseDate(json.archivedAt)
    // Empty content leaves channelId unset. Only content longer than 200000 characters is trimmed
    // of leading and trailing characters up to the space code and then cut, and shorter content is
    // kept untrimmed. For example, 200010 characters ending in 20 spaces trim to 199990 and are
    // kept whole.
    if (!TextHelper.isEmpty(json.content)) {
      // overly long content is trimmed and cut to 200000 characters
      if (json.content.length > 200000) {
        announcement.channelId = json.content.trim { it <= ' ' }.take(200000)
      } else {
        announcement.channelId = json.content
      }
    }
    announcement.shouldUpdateContent = json.shouldUpdateContent
    announcement.content = json.subject

    val channel = json.channel
    // Without a channel, channelName and subject both stay unset.
    if (channel != null) {
      announcement.channelName = channel.identifier
      announcement.subject = channel.displayName
    }

    val sendBy = json.sendBy
    val userActor = json.userActor
    val contactActor = json.contactActor
    // Sender sources are tried in the order sendBy, userActor, contactActor. Only the first
    // non-null one is used, even if all its names are empty, and with none present the sendBy
    // field is left unset.
    if (sendBy != null) {
      announcement.sendBy = buildSenderName(sendBy)
    } else if (userActor != null) {
      announcement.sendBy = buildSenderName(userActor)
    } else if (contactActor != null) {
      announcement.sendBy = buildSenderName(contactActor)
    }

    return announcement
  }

  private fun buildSenderName(userProfile: UserProfile): String {
    val fName = userProfile.firstName
    val lName = userProfile.lastName
    val email = userProfile.email
    val username = userProfile.userName

    // Falls back in order: full name only when both parts are present, then username, email, last
    // name alone, first name alone, else an empty string. A profile with only a first name and an
    // email therefore yields the email.
    return if (!TextUtils.isEmpty(fName) && !TextUtils.isEmpty(lName)) {
      StringBuilder(fName).append(" ").append(lName).toString()
    } else if (!TextUtils.isEmpty(username)) {
      username
    } else if (!TextUtils.isEmpty(email)) {
      email
    } else if (!TextUtils.isEmpty(lName)) {
      lName
    } else if (!TextUtils.isEmpty(fName)) {
      fName
    } else {
      ""
    }
  }

  @JvmStatic
  fun createMultipleAssetsFragment(asset: Asset?, assetContext: MultipleAssetsContext?, assetContainer: AssetContainer?): MultipleAssetsFragment {
    // Each argument may be null; the fragment reads them back from the bundle under these keys.
    val fragment = MultipleAssetsFragment()
    val bundle = Bundle()
    bundle.putParcelable("asset", asset)
    bundle.putParcelable("asset_context", assetContext)
    bundle.putParcelable("asset_container", assetContainer)
    fragment.arguments = bundle
    return fragment
  }

  @JvmStatic
  fun createAssetFragment(asset: Asset, assetContext: AssetContext?, assetContainer: AssetContainer?): AssetFragment {
    val fragment: AssetFragment
    val bundle = Bundle()
    // A focused index of 0 or more is passed as the starting page; it may later be overwritten by
    // a page taken from the container.
    if (assetContext != null && assetContext.focusedIndex >= 0) {
      bundle.putInt("page", assetContext.focusedIndex)
    }

    val assetPath = SessionManager.getInstance().pathManager.getAssetPath(asset)
    val file = File(assetPath)
    // A file that is missing or zero bytes long always gets the download fragment, whatever the
    // asset type; the type switch runs only for a non-empty local file.
    if (file.exists() && file.length() > 0) {
      val extension = asset.extension
      when (asset.type) {
        2 -> fragment = VideoFragment()
        7 -> fragment = WebAppFragment()
        11 -> fragment = TemplateFragment()
        1 -> fragment = PhotoFragment()
        // Type 3 opens a PDF view only for a non-empty extension that is "pdf" in any case, or
        // when the asset prefers the alternative PDF view; any other asset of this type is
        // unsupported.
        3 -> if (!StringUtils.isEmpty(extension) && (extension!!.equals("pdf", ignoreCase = true) || asset.prefersAlternativePdfView())) {
          var openAsDocument = true
          // This runs before the page checks, so a page taken from a collection item or picker
          // item below replaces any page written here.
          if (assetContainer is AnnotatableContainer) {
            // annotatable containers add their own arguments
            assetContainer.writeToBundle(bundle)
          }
          // A collection item with a page of 0 or more, or a picker item with at least one page,
          // opens a single page. Otherwise a page already in the bundle opens a single page only
          // for a channel node. A channel node with focusedIndex 4 gets PdfPageFragment on page 4,
          // while a null container with the same index gets PdfDocumentFragment, still carrying
          // page 4.
          if (assetContainer is CollectionItem) {
            val page = assetContainer.page
            if (page >= 0) {
              openAsDocument = false
              bundle.putInt("page", page)
            }
          } else if (assetContainer is ContentPickerItem) {
            if (!assetContainer.pages.isEmpty()) {
              openAsDocument = false
              bundle.putInt("page", (assetContainer.pages[0] as AssetPage).pageNumber)
            }
          } else if (bundle.getInt("page", -1) >= 0) {
            // start PdfPageFragment if there is a specific page number requested
            if (assetContainer is SPChannelNode) {
              openAsDocument = false
            }
          }

          if (openAsDocument) {
            fragment = PdfDocumentFragment()
          } else {
            fragment = PdfPageFragment()
          }
        } else {
          fragment = NotSupportedFileTypeFragment()
        }
        5 -> fragment = SlideshowImageFragment()
        else -> fragment = NotSupportedFileTypeFragment()
      }
    } else {
      fragment = DownloadFileFragment()
    }
    // Written after the fragment is chosen, so every branch, including download and unsupported,
    // receives the same three arguments.
    bundle.putParcelable("asset", asset)
    bundle.putParcelable("asset_context", assetContext)
    bundle.putParcelable("asset_container", assetContainer)
    fragment.arguments = bundle
    return fragment
  }

  @JvmStatic
  fun createFolderFragment(uri: Uri, containsPersonal: Boolean): FolderFragment {
    // Either class is returned as a FolderFragment, and both receive only the folder URI.
    val fragment: FolderFragment = if (containsPersonal) {
      PersonalContentCollectionFragment()
    } else {
      FolderFragment()
    }
    val bundle = Bundle()
    bundle.putParcelable("folder_uri", uri)
    fragment.arguments = bundle
    return fragment
  }

  @JvmStatic
  fun parseFcmNotification(dataMap: Map<String, String>?): FcmNotification? {
    if (dataMap == null) {
      return null
    }
    // the values are read by position from the map's backing array
    val arrayMap: CompactMapBase<*, *> = dataMap as CompactMap<*, *>
    try {
      // Reads fixed positions 1, 3, 5 and 7 of keysAndValues as id, event id, timestamp and
      // version, so the result depends on where the map stores each entry. A map that is not a
      // CompactMap, a shorter array, or an event id that is null or not a number all end in the
      // catch below and yield null.
      val newsletterId = arrayMap.keysAndValues[1] as String?
      val eventId = Integer.parseInt(arrayMap.keysAndValues[3] as String?)
      val timestamp = arrayMap.keysAndValues[5] as String?
      val version = arrayMap.keysAndValues[7] as String?
      when (eventId) {
        1 -> return AnnouncementNotification(timestamp, version, newsletterId)
        2 -> return AnnouncementNotification(2, timestamp)
        3 -> return AnnouncementNotification(3, timestamp)
        4 -> return AnnouncementNotification(4, timestamp)
        5 -> return FCMShowcaseViewed(timestamp, newsletterId)
        6 -> return FCMShowcaseReshared(timestamp, newsletterId)
        else -> return null
      }
    } catch (ex: Exception) {
      // If reporting to Crashlytics itself throws IllegalStateException, the error goes to the
      // local logger instead; either way the caller gets null.
      try {
        Crashlytics.logException(ex)
      } catch (e: IllegalStateException) {
        Logger.warning("SPC", e.message, e)
      }
      return null
    }
  }

  @JvmStatic
  fun Page.createPageMatrix(scale: Double): Matrix2D {
    val centerX = (this.cropBox.x1 + this.cropBox.x2) / 2
    val centerY = (this.cropBox.y1 + this.cropBox.y2) / 2

    val rotation = this.rotation

    val a: Int
    val b: Int
    val c: Int
    val d: Int
    // Each rotation picks a unit matrix of 0 and ±1 entries, and any rotation value not listed is
    // treated like no rotation.
    when (rotation) {
      Page.e_90 -> {
        a = 0
        b = 1
        c = 1
        d = 0
      }
      Page.e_180 -> {
        a = -1
        b = 0
        c = 0
        d = 1
      }
      Page.e_270 -> {
        a = 0
        b = -1
        c = -1
        d = 0
      }
      else -> {
        a = 1
        b = 0
        c = 0
        d = -1
      }
    }

    val x: Double
    val y: Double

    // x and y are half the scaled crop box width and height, swapped for the 90 and 270 cases
    // where a is 0.
    if (a == 0) {
      x = Math.abs(centerY - this.cropBox.y1) * scale
      y = Math.abs(centerX - this.cropBox.x1) * scale
    } else {
      x = Math.abs(centerX - this.cropBox.x1) * scale
      y = Math.abs(centerY - this.cropBox.y1) * scale
    }

    // The last two terms are chosen so that the crop box centre maps to (x, y). For a crop box
    // from (0, 0) to (100, 200), no rotation and scale 2: the centre is (50, 100), x = 100 and y =
    // 200, which gives Matrix2D(2, 0, 0, 2, 0, 0).
    return Matrix2D(a * scale, b * scale, -c * scale, -d * scale,
      x - (a * scale * centerX) - (-c * scale * centerY),
      y - (b * scale * centerX) - (-d * scale * centerY))
  }

  @JvmStatic
  fun searchResultFromCursor(cursor: Cursor, tagCursor: TagCursor): SearchResult {
    val result = SearchResult()
    // The binder fills the result's own asset in place, so the share and expiry values copied
    // below come from this cursor row.
    val asset = result.asset
    AssetCursorBinder.bind(asset, cursor, tagCursor.tagColumns)
    result.name = CursorUtils.getString(cursor, tagCursor.displayNameIndex)
    // Splits on commas and drops trailing empty pieces, so "3,7," gives [3, 7] and an empty string
    // gives an empty list; these ids are what tagNames holds.
    val ids = CursorUtils.getString(cursor, tagCursor.tagIdsIndex).split(",".toRegex()).dropLastWhile({ it.isEmpty() }).toTypedArray()
    result.tagNames = ArrayList(listOf(*ids))
    result.canShare = asset.canShare()
    result.expiresAt = asset.expiresAt
    result.onlyShareEntireDocument = asset.isOnlyShareEntireDocument
    result.extension = CursorUtils.getString(cursor, tagCursor.slugIndex)
    return result
  }

  /**
   * Forces the popup to show the icons of its menu items, using reflection.
   */
  @JvmStatic
  fun showPopupIcons(popup: PopupMenu) {
    try {
      // Depends on the private field mPopup of the support PopupMenu; if it is missing or
      // inaccessible the call does nothing and the popup keeps its default icon behaviour.
      val popupField = popup.javaClass.getDeclaredField("mPopup")
      popupField.isAccessible = true
      val helper = popupField.get(popup) as MenuPopupHelper
      helper.setForceShowIcon(true)
    } catch (ignored: NoSuchFieldException) {
    } catch (ignored: IllegalAccessException) {
    }

  }

  /**
   * This method force visible the menu icons in the current menu.
   *
   * @param menu menu reference to the menu object with menu icons.
   */
  @JvmStatic
  fun forceMenuIconsVisible(menu: Menu) {
    try {
      // getDeclaredMethod only searches the menu's own runtime class, not its parents; a class
      // without this method, or a call that fails, is ignored silently.
      val m = menu.javaClass.getDeclaredMethod("setOptionalIconsVisible", java.lang.Boolean.TYPE)
      m.isAccessible = true
      m.invoke(menu, true)
    } catch (ignored: InvocationTargetException) {
    } catch (ignored: NoSuchMethodException) {
    } catch (ignored: IllegalAccessException) {
    }

  }

  /**
   * Returns the package of a browser that supports custom tabs, or null if there is none.
   * The result is cached.
   */
  @JvmStatic
  fun getCustomTabsPackage(context: Context): String? {
    // Only a non-null result is cached, so when no browser qualifies the package queries run again
    // on every call.
    if (customTabsPackage != null) {
      return customTabsPackage
    }

    val pm = context.packageManager
    // Resolve the default handler of a plain VIEW intent.
    val viewIntent = Intent(Intent.ACTION_VIEW, Uri.parse("http://www.example.com"))
    // The default handler is recorded so that it can be preferred when several packages qualify.
    val defaultViewHandlerInfo = pm.resolveActivity(viewIntent, 0)
    var defaultViewHandlerPackageName: String? = null
    if (null != defaultViewHandlerInfo) {
      defaultViewHandlerPackageName = defaultViewHandlerInfo.activityInfo.packageName
    }

    // Get all apps that can handle VIEW intents.
    val resolvedActivityList = pm.queryIntentActivities(viewIntent, 0)
    val packagesSupportingCustomTabs = ArrayList<String>()
    for (info in resolvedActivityList) {
      val serviceIntent = Intent()
      serviceIntent.action = "android.support.customtabs.action.CustomTabsService"
      serviceIntent.setPackage(info.activityInfo.packageName)
      // A package qualifies only if it also exposes a service for the custom tabs action.
      if (pm.resolveService(serviceIntent, 0) != null) {
        packagesSupportingCustomTabs.add(info.activityInfo.packageName)
      }
    }

    // Now packagesSupportingCustomTabs contains all apps that can handle both VIEW intents
    // and service calls.
    if (packagesSupportingCustomTabs.isEmpty()) {
      customTabsPackage = null
    } else if (packagesSupportingCustomTabs.size == 1) {
      customTabsPackage = packagesSupportingCustomTabs[0]
    } else if (!TextUtils.isEmpty(defaultViewHandlerPackageName)
      && !hasSpecializedHandler(context, viewIntent)
      && packagesSupportingCustomTabs.contains(defaultViewHandlerPackageName)) {
      customTabsPackage = defaultViewHandlerPackageName
    } else if (packagesSupportingCustomTabs.contains("com.android.chrome")) {
      customTabsPackage = "com.android.chrome"
    } else if (packagesSupportingCustomTabs.contains("com.chrome.beta")) {
      customTabsPackage = "com.chrome.beta"
    } else if (packagesSupportingCustomTabs.contains("com.chrome.dev")) {
      customTabsPackage = "com.chrome.dev"
    } else if (packagesSupportingCustomTabs.contains("com.google.android.apps.chrome")) {
      customTabsPackage = "com.google.android.apps.chrome"
    }

    return customTabsPackage
  }

  /**
   * Checks whether an activity handling the intent filters on specific data authorities and paths.
   *
   * @return whether the intent has a specialized handler
   */
  private fun hasSpecializedHandler(context: Context, intent: Intent?): Boolean {
    try {
      val handlers = context.packageManager
        .queryIntentActivities(intent!!, PackageManager.GET_RESOLVED_FILTER)
      // Returns true at the first handler whose resolved filter declares both data authorities and
      // data paths and that has activity info; a RuntimeException from the package manager is
      // logged and treated as false.
      if (handlers == null || handlers.size == 0) {
        return false
      }
      for (resolveInfo in handlers) {
        val filter = resolveInfo.filter
        if (filter == null) {
          continue
        }
        if (filter.countDataAuthorities() == 0 || filter.countDataPaths() == 0)
          continue
        if (resolveInfo.activityInfo == null)
          continue
        return true
      }
    } catch (e: RuntimeException) {
      Log.e("CustomTabsHelper", "Runtime exception while getting specialized handlers")
    }

    return false
  }

  @JvmStatic
  fun checkPositive(value: Float, label: String) {
    // Zero passes and only negative values throw: checkPositive(-1.5f, "width") throws with "width
    // -1.5 must be positive".
    if (value < 0) {
      throw IllegalArgumentException(String.format("%s %s must be positive", label, value))
    }
  }

  @Throws(CertificateException::class)
  @JvmStatic
  fun cleanCertificateChain(chain: Array<X509Certificate>, finder: DeviceEventSync.TrustedCertificates): Array<X509Certificate> {
    // validationNeeded records that a known certificate or a known issuer was found, and without
    // either the method throws. chain[0] is read unconditionally, so an empty array throws
    // ArrayIndexOutOfBoundsException.
    var validationNeeded = false
    val cleanChain = LinkedList<X509Certificate>()

    if (finder.isKnownCertificate(chain[0])) {
      // If the very first entry is a known certificate, mark chain as known.
      validationNeeded = true
    }
    cleanChain.add(chain[0])
    var i = 1
    // Keeps a prefix of the chain: each next certificate is kept while isIssuedBy links it to the
    // previous one, and the first break drops it and everything after it. For example, [leaf,
    // intermediate, unrelated] keeps [leaf, intermediate], and i ends at 2.
    while (i < chain.size) {
      if (finder.isKnownCertificate(chain[i])) {
        // If any of the chain entries are a known certificate, mark chain as known.
        validationNeeded = true
      }
      if (!isIssuedBy(chain[i], chain[i - 1])) {
        // If the chain is not properly signed, we don't trust it.
        break
      }
      cleanChain.add(chain[i])
      i++
    }

    // chain[i - 1] is the last kept certificate whichever way the loop ended; if the finder knows
    // its issuer, that issuer is appended.
    val issuer = finder.findIssuer(chain[i - 1])
    if (null != issuer) {
      // The chain didn't include the trust anchor itself, so add it.
      cleanChain.add(issuer)
      validationNeeded = true
    }

    if (!validationNeeded) {
      throw CertificateException("Didn't find a trust anchor in chain cleanup!")
    }

    return cleanChain.toTypedArray()
  }

  private fun isIssuedBy(cert: X509Certificate, issuer: X509Certificate): Boolean {
    // Returns true when cert's subject equals issuer's issuer name and issuer's signature verifies
    // with cert's public key, that is when cert signed issuer; the loop calls it with the later
    // chain entry first.
    if (cert.subjectX500Principal != issuer.issuerX500Principal) {
      return false
    }
    try {
      issuer.verify(cert.publicKey)
    } catch (ignored: GeneralSecurityException) {
      // Assume any exception thrown by verify means it failed.
      return false
    }

    return true
  }

  // Maps primitive classes to their boxed types.
  @JvmStatic
  fun <T : Any> KClass<T>.toJavaClass(): Class<T> {
    // Relies on the KClass being backed by a ClassBasedDeclarationContainer. Primitive Java
    // classes are swapped for their boxed types, so the class named int gives Integer and void
    // gives Void; any other class is returned unchanged.
    val javaClass = (this as kotlin.jvm.internal.ClassBasedDeclarationContainer).jClass as Class<T>
    if (!javaClass.isPrimitive) {
      return javaClass
    } else {
      when (javaClass.name) {
        "double" -> return Double::class.javaObjectType as Class<T>
        "int" -> return Integer::class.java as Class<T>
        "byte" -> return Byte::class.javaObjectType as Class<T>
        "char" -> return Character::class.java as Class<T>
        "long" -> return Long::class.javaObjectType as Class<T>
        "void" -> return Void::class.java as Class<T>
        "boolean" -> return Boolean::class.javaObjectType as Class<T>
        "float" -> return Float::class.javaObjectType as Class<T>
        "short" -> return Short::class.javaObjectType as Class<T>

        else -> return javaClass
      }
    }
  }

  @JvmStatic
  val Iterable<FlagValue>.combineFlags: Int get() = fold(0, { v1, v2 -> v1 or v2.value })
}
