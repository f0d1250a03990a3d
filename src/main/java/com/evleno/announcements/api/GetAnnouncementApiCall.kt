/*
 * Fetches one announcement by id and keeps a per-user set of preference files, with a one-time
 * migration of older settings. The request builds its path from the id, and its initializer fixes
 * the fields, expansions and reader type sent with every call. parseResponse unwraps the
 * "response" object, throws on archived items, converts the rest and saves them to the local
 * repository, notifying listeners only when the insert reports a change. SettingsStore opens each
 * SharedPreferences file lazily, names it with userPrefix and caches the wrapper for later calls.
 * On construction it reads the stored settings version, runs the migration steps in ascending
 * order and records the version it reaches.
 */
package com.evleno.announcements.api

import android.content.Context
import android.content.SharedPreferences
import android.graphics.PointF
import android.preference.PreferenceManager
import com.google.gson.Gson
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.evleno.announcements.model.Announcement
import app.ui.AnnouncementApiHolder
import app.ui.AnnouncementCacheHolder
import app.ui.AnnouncementJson
import app.ui.AnnouncementsLocalRepo
import app.ui.AnnotationPreferences
import app.ui.ApiResponse
import app.ui.AppStatePreferences
import app.ui.CacheableRequest
import app.ui.CollectionDialogs
import app.ui.GeneralPreferences
import app.ui.LongPreferences
import app.ui.PermissionPreferences
import app.ui.SalesforceFieldPrefs
import app.ui.SessionManager
import app.ui.SessionSource
import app.ui.SettingsMigrator
import app.ui.SyncPrefs
import app.ui.SyncTimestamps
import app.ui.TextHelper
import app.ui.TimestampPrefs
import app.ui.AppHelper

/**
 * Each instance targets one announcement id and, as a side effect of parsing, writes the result
 * into the given local repository.
 */
class GetAnnouncementApiCall(
    private val announcementId: String,
    private val localrepo: AnnouncementsLocalRepo
) : CacheableRequest<Announcement?>(0) {


    /**
     * Returns null for a missing response, a body that is not an object, a body without a
     * "response" key, or a "response" value that is not an object; none of these paths touch the
     * local repository.
     */
    override fun parseResponse(context: Context, response: ApiResponse<JsonElement>?): Announcement? {
        if (response == null) {
            return null
        }
        var announcement: Announcement? = null
        if (response.body != null && response.body.isJsonObject) {
            val itemJson: JsonObject = response.body.asJsonObject
            if (itemJson.has("response")) {
                val contentJson: JsonElement = itemJson.get("response")
                if (!contentJson.isJsonObject) {
                    return null
                }

                // Only the inner "response" object is mapped, so any other keys in the outer
                // wrapper are ignored.
                val contentJsonObject: AnnouncementJson = Gson().fromJson(contentJson.asJsonObject, AnnouncementJson::class.java)

                // The archived check runs before conversion and storage, so an archived
                // announcement is never inserted; the caller gets the exception instead of a null
                // result.
                if (!TextHelper.isEmpty(contentJsonObject.archivedAt)) {
                    throw AnnouncementArchivedException()
                }

                announcement = AppHelper.toAnnouncement(contentJsonObject)
            }
        }

        // The boolean from insertAnnouncement decides whether listeners are notified, but the
        // announcement is returned either way.
        if (announcement != null && localrepo.insertAnnouncement(announcement)) {
            localrepo.notifyAnnouncementsChanged()
        }

        return announcement
    }

    /**
     * Thrown by parseResponse when archivedAt is set; it carries no message or data, so callers
     * can tell it apart only by type.
     */
    class AnnouncementArchivedException : Exception()

    /**
     * For id "abc" the path is "announcements/abc"; the id is inserted as given, with no encoding.
     */
    override fun getApiPath(): String {
        return "announcements/${announcementId}"
    }

    /**
     * Runs on construction, so every request carries these three parameters; sendBy, userActor and
     * channel appear both in expand and among the requested fields.
     */
    init {
        params["fields"] =
            "id,type,content,sentAt,readAt,shouldUpdateContent,createdAt,channel.id,channel.name,catalog,sendBy,userActor,comment,subject,archivedAt"
        params["expand"] = "sendBy,userActor,channel"
        params["reader_type"] = "mobile"
    }

    /**
     * Every getter is synchronized on the store, so concurrent first calls create only one wrapper
     * per file; once created, a wrapper keeps the file name that userPrefix produced at that
     * moment, even if userPrefix changes later.
     */
    class SettingsStore(context: Context, session: SessionSource?) {
        /**
         * Cached wrappers stay null until their getter first runs, and nothing resets them.
         */
        private var salesforceFieldSettings: SalesforceFieldPrefs? = null
        private var personalContentSettings: SyncTimestamps? = null
        private var pdfPageCrashLogSettings: LongPreferences? = null
        private var permissionSettings: PermissionPreferences? = null
        private var lonelySettings: AppStatePreferences? = null
        private var annotationSettings: AnnotationPreferences? = null
        private var timeSettings: TimestampPrefs? = null
        private var settings: GeneralPreferences? = null
        private var syncStrategySettings: SyncPrefs? = null
        /**
         * Holds the application context rather than the one passed in; init assigns it first so
         * the getters can open files during migration.
         */
        private val appContext: Context

        // Prefix of all preference file names, bound to the current user or to the login screen
        @JvmField
        var userPrefix = "login"

        /**
         * Opens "<prefix>lonely_settings": with the default prefix that is "loginlonely_settings",
         * and for user "42" in organisation "7" it is "42_7_lonely_settings". init reads and
         * writes the settings version through this kind of wrapper.
         */
        @Synchronized
        fun getLonelySettings(): AppStatePreferences {
            if (lonelySettings == null) {
                val sharedPreferences: SharedPreferences =
                    appContext.getSharedPreferences("${userPrefix}lonely_settings", Context.MODE_PRIVATE)
                lonelySettings = AppStatePreferences(sharedPreferences)
            }
            return lonelySettings!!
        }

        /**
         * Unlike most of the wrappers, AnnotationPreferences also receives the application
         * context.
         */
        @Synchronized
        fun getAnnotationSettings(): AnnotationPreferences {
            if (annotationSettings == null) {
                val sharedPreferences: SharedPreferences =
                    appContext.getSharedPreferences("${userPrefix}annotation_settings", Context.MODE_PRIVATE)
                annotationSettings = AnnotationPreferences(appContext, sharedPreferences)
            }
            return annotationSettings!!
        }

        @Synchronized
        fun getTimeSettings(): TimestampPrefs {
            if (timeSettings == null) {
                val sharedPreferences: SharedPreferences =
                    appContext.getSharedPreferences("${userPrefix}time_settings", Context.MODE_PRIVATE)
                timeSettings = TimestampPrefs(sharedPreferences)
            }
            return timeSettings!!
        }

        /**
         * Migration step 0 copies the email CRM addresses, email signature and passcode-logout
         * flag into this wrapper.
         */
        @Synchronized
        fun getSettings(): GeneralPreferences {
            if (settings == null) {
                val sharedPreferences: SharedPreferences = appContext.getSharedPreferences(
                    "${userPrefix}settings",
                    Context.MODE_PRIVATE
                )
                settings = GeneralPreferences(appContext, sharedPreferences)
            }
            return settings!!
        }

        /**
         * SyncPrefs also receives the application context along with its file.
         */
        @Synchronized
        fun getSyncStrategySettings(): SyncPrefs {
            if (syncStrategySettings == null) {
                val sharedPreferences: SharedPreferences =
                    appContext.getSharedPreferences(
                        "${userPrefix}sync_strategy",
                        Context.MODE_PRIVATE
                    )
                syncStrategySettings = SyncPrefs(appContext, sharedPreferences)
            }
            return syncStrategySettings!!
        }

        /**
         * The Salesforce field cache migration in step 1 receives the store that owns this
         * wrapper.
         */
        @Synchronized
        fun getSalesforceFieldSettings(): SalesforceFieldPrefs {
            if (salesforceFieldSettings == null) {
                val sharedPreferences: SharedPreferences = appContext.getSharedPreferences(
                    "${userPrefix}salesforce_field_settings", Context.MODE_PRIVATE
                )
                salesforceFieldSettings = SalesforceFieldPrefs(sharedPreferences)
            }
            return salesforceFieldSettings!!
        }

        /**
         * Receives the three timestamps that step 1 copies from the legacy personal_content
         * preferences.
         */
        @Synchronized
        fun getPersonalContentSettings(): SyncTimestamps {
            if (personalContentSettings == null) {
                val sharedPreferences: SharedPreferences = appContext.getSharedPreferences(
                    "${userPrefix}personal_content_settings", Context.MODE_PRIVATE
                )
                personalContentSettings = SyncTimestamps(sharedPreferences)
            }
            return personalContentSettings!!
        }

        /**
         * The PDF crash log migration in step 1 receives the store that owns this wrapper.
         */
        @Synchronized
        fun getPdfPageCrashLogSettings(): LongPreferences {
            if (pdfPageCrashLogSettings == null) {
                val sharedPreferences: SharedPreferences = appContext.getSharedPreferences(
                    "${userPrefix}pdf_page_crash_log_settings", Context.MODE_PRIVATE
                )
                pdfPageCrashLogSettings = LongPreferences(sharedPreferences)
            }
            return pdfPageCrashLogSettings!!
        }

        /**
         * Follows the same lazy pattern as the other getters, using the "permission_settings"
         * suffix.
         */
        @Synchronized
        fun getPermissionSettings(): PermissionPreferences {
            if (permissionSettings == null) {
                val sharedPreferences: SharedPreferences = appContext.getSharedPreferences(
                    "${userPrefix}permission_settings", Context.MODE_PRIVATE
                )
                permissionSettings = PermissionPreferences(sharedPreferences)
            }
            return permissionSettings!!
        }

        /**
         * Property initializers run before this block, so userPrefix is "login" unless the branch
         * below replaces it.
         */
        init {
            appContext = context.applicationContext
            // Only a non-null session whose isAnonymous is true switches to a per-user prefix
            // built from userId and organisationId, for example "42_7_".
            if (session != null && session.isAnonymous) {
                userPrefix = "${session.userInfo.userId}_${session.userInfo.organisationId}_"
            }
            val collectionDialogs =
                CollectionDialogs(appContext, this)
            // The version is read through collectionDialogs.settingStore, and every later step
            // reads and writes through that same store.
            var version = collectionDialogs.settingStore.getLonelySettings().getSettingsVersion()
            // Migrates stored settings step by step until the current version 3 is reached
            if (version != 3) {
                // The steps are separate ifs rather than else-ifs, and each ends with version++,
                // so a store at 0 runs steps 0, 1 and 2 in one pass, and a store at 1 runs steps 1
                // and 2; a version above 3 matches no step and is written back unchanged.
                if (version == 0) {
                    val holder =
                        AnnouncementApiHolder(
                            collectionDialogs.context
                        )
                    val store = collectionDialogs.settingStore
                    val prefs = store.getSettings()
                    // Opens an editor only if none is pending, so the three setters below are
                    // batched into the single apply.
                    if (prefs.editor == null) {
                        prefs.editor = prefs.preferences.edit()
                    }
                    val settings =
                        PreferenceManager.getDefaultSharedPreferences(holder.context)
                    prefs.setEmailCrmAddresses(settings.getString("email_crm_addresses", ""))
                    prefs.setEmailSignature(settings.getString("email_signature", ""))
                    prefs.setPasscodeLogout(settings.getBoolean("passcode_logout", false))
                    prefs.editor?.apply()
                    // The default preferences are cleared only after their values have been read
                    // and handed to the new editor, so this line must stay after the copies.
                    settings.edit().clear().apply()
                    val settings1 = store.getLonelySettings()
                    // The legacy passcode file is read only when it holds at least one entry;
                    // failed_tries defaults to 0 when absent.
                    if (holder.context
                            .getSharedPreferences("passcode", Context.MODE_PRIVATE).all.size > 0
                    ) {
                        val passcodeSettings =
                            holder.context
                                .getSharedPreferences("passcode", Context.MODE_PRIVATE)
                        settings1.setFailedAttempts(
                            passcodeSettings.getInt("failed_tries", 0)
                        )
                        passcodeSettings.edit().clear().apply()
                    }
                    // The search file is cleared unconditionally, with nothing copied from it.
                    holder.context
                        .getSharedPreferences("search", Context.MODE_PRIVATE).edit().clear()
                        .apply()
                    if (holder.context
                            .getSharedPreferences("hamburger", Context.MODE_PRIVATE).all.size > 0
                    ) {
                        val hamburger = holder.context
                            .getSharedPreferences("hamburger", Context.MODE_PRIVATE)
                        // The two stored floats become one PointF, and a missing key gives 0 for
                        // that axis.
                        val hamburgerPosition = PointF()
                        hamburgerPosition.x = hamburger.getFloat("x", 0f)
                        hamburgerPosition.y = hamburger.getFloat("y", 0f)
                        if (settings1.editor == null) {
                            settings1.editor = settings1.preferences.edit()
                        }
                        // The setter's return value exposes the editor, which is then applied to
                        // commit the point.
                        settings1.setHamburgerPosition(hamburgerPosition).editor?.apply()
                        hamburger.edit().clear().apply()
                    }
                    version++
                }
                if (version == 1) {
                    val migrator = SettingsMigrator(
                        collectionDialogs.context
                    )
                    val store = collectionDialogs.settingStore
                    // The gcm file is cleared with nothing copied from it.
                    migrator.context
                        .getSharedPreferences("gcm", Context.MODE_PRIVATE)
                        .edit().clear().apply()
                    run {
                        // Legacy values are copied only when the personal_content file is
                        // non-empty; each missing long defaults to 0.
                        if (migrator.context
                                .getSharedPreferences("personal_content", Context.MODE_PRIVATE).all.size > 0
                        ) {
                            val prefs = store.getPersonalContentSettings()
                            val contentSettings =
                                SessionManager.getInstance()
                                    .getPreferences(migrator.context, "personal_content")
                            if (prefs.editor == null) {
                                prefs.editor = prefs.preferences.edit()
                            }
                            prefs.setIgnoreConflictsUntil(
                                contentSettings.getLong("ignoreConflictsUntil", 0)
                            )
                            prefs.setLastKnownServerDate(
                                contentSettings.getLong("lastKnownServerDate", 0)
                            )
                            prefs.setUploadNeededSince(
                                contentSettings.getLong("uploadNeededSince", 0)
                            )
                            prefs.editor?.apply()
                            // The legacy preferences are cleared only after the three setters have
                            // been applied to the new wrapper.
                            contentSettings.edit().clear().apply()
                        }
                    }
                    // These run after the personal content copy and before version++, whether or
                    // not that copy took place.
                    migrator.migrateSalesforceFieldCache(store)
                    migrator.migratePdfCrashLog(store)
                    version++
                }
                if (version == 2) {
                    val holder =
                        AnnouncementCacheHolder(
                            collectionDialogs.context
                        )
                    val store = collectionDialogs.settingStore
                    // fcm_settings is cleared with nothing copied from it.
                    holder.context
                        .getSharedPreferences("fcm_settings", Context.MODE_PRIVATE)
                        .edit().clear().apply()
                    val settings = store.getLonelySettings()
                    if (settings.editor == null) {
                        settings.editor = settings.preferences.edit()
                    }
                    // All four prefix clears share one editor on the lonely settings and are
                    // applied together below.
                    settings.clearPrefix("search_type")
                    settings.clearPrefix("search_order")
                    settings.clearPrefix("search_query")
                    settings.clearPrefix("has_shown_showcase_reports_ftue")
                    settings.editor?.apply()
                    version++
                }
                // Written only when the stored version differed from 3; after a pass starting at
                // 0, 1 or 2, this records 3.
                collectionDialogs.settingStore.getLonelySettings().setSettingsVersion(version)
            }
        }
    }
}
