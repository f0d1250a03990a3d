/*
 * Builds the ids and localized names of three notification channels from the package name and
 * string resources, and creates NotificationChannel objects with shared settings. Use the context
 * constructor before calling any method that reads these fields. The no-arg constructor leaves the
 * context and the lateinit fields unset, and getChannelIdFor re-reads them from the context. The
 * companion appends URL-encoded query parameters to a URL.
 */
package app.ui

import android.annotation.TargetApi
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.text.TextUtils
import com.evleno.R
import java.io.UnsupportedEncodingException
import java.net.URLEncoder

@TargetApi(26)
class NotificationChannelHelper {

	lateinit var administratorChannelId: String
	lateinit var administratorChannelName: String
	lateinit var progressChannelId: String
	lateinit var progressChannelName: String
	lateinit var sharingChannelId: String
	lateinit var sharingChannelName: String

	private lateinit var context: Context
	lateinit var notificationManager: NotificationManager

	constructor() {}

	constructor(context: Context, notificationManager: NotificationManager?) {
		this.context = context
		if (notificationManager == null) {
			this.notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
		} else {
			this.notificationManager = notificationManager
		}
		initChannelNames()
	}

	/**
	 * Types 1 to 4 go to the administrator channel and 5 to 6 to the sharing channel. Any other
	 * type gives null, and no type maps to the progress channel.
	 */
	fun getChannelIdFor(fcmMessage: FcmNotification): String? {
		// re-init all channel names
		initChannelNames()

		return when (fcmMessage.type) {
			1 -> administratorChannelId
			2 -> administratorChannelId
			3 -> administratorChannelId
			4 -> administratorChannelId
			5 -> sharingChannelId
			6 -> sharingChannelId
			else -> null
		}
	}

	private fun initChannelNames() {
		administratorChannelId = context.packageName + ".ADMINISTRATOR"
		sharingChannelId = context.packageName + ".SHARING"
		progressChannelId = context.packageName + ".PROGRESS"

		// you must initialize all channel names here
		sharingChannelName = context.getString(R.string.notification_channel_sharing)
		administratorChannelName = context.getString(R.string.notification_channel_administrator)
		progressChannelName = context.getString(R.string.notification_channel_progress)
	}

	/**
	 * Every channel gets lights, the current theme colour, a badge and public lockscreen
	 * visibility, with vibration set per call. Only the progress id has its sound removed. The
	 * channel is returned without any call to notificationManager.
	 */
	fun createChannel(id: String?, name: CharSequence?, importance: Int, vibration: Boolean): NotificationChannel {
		val channel = NotificationChannel(id, name, importance)
		channel.enableLights(true)
		channel.enableVibration(vibration)
		channel.lightColor = ThemeTinter.getCurrentColor()
		channel.setShowBadge(true)
		channel.lockscreenVisibility = Notification.VISIBILITY_PUBLIC
		if (id == progressChannelId) {
			channel.setSound(null, null)
		}
		return channel
	}

	companion object {

		@JvmStatic
		fun appendQueryParams(url: String?, queryParams: Map<String, Any?>?): String? {
			if (TextUtils.isEmpty(url) || queryParams == null) {
				return url
			}

			try {
				if (!queryParams.isEmpty()) {
					val delimiter = if (url!!.contains("?")) "&" else "?"
					val builder = StringBuilder(url)
					var first = true
					for ((key, value1) in queryParams) {
						builder.append(if (first) delimiter else "&").append(key).append("=")
						val value = value1.toString()
						builder.append(URLEncoder.encode(value, "UTF-8").replace("\\+".toRegex(), "%20")
								.replace("\\*".toRegex(), "%2A").replace("%7E".toRegex(), "~"))
						first = false
					}

					return builder.toString()
				}
			} catch (e: UnsupportedEncodingException) {
			}

			return url
		}
	}


}
