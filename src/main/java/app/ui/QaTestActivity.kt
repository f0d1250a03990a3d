/*
 * Runs a QA screen from which a tester can start RemoveDownloadedFilesTask, open an announcement
 * detail screen for a typed id, and view or copy the Firebase instance token. onCreate binds every
 * view and attaches the click listeners. The typed id is read only when its button is clicked. The
 * token is read once, at creation, and shared by the label and the copy button.
 */
package app.ui

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v4.app.TaskStackBuilder
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast
import com.google.firebase.iid.FirebaseInstanceId
import com.evleno.R
import com.evleno.activities.HomeActivity
import com.evleno.announcements.intents.AnnouncementDetailIntent
import com.evleno.enums.SPMenuItem

class QaTestActivity : PlainActivity() {

    private lateinit var removeAllContentButton: View
    private lateinit var announcementIdView: EditText
    private lateinit var navigateToAnnouncementDetailView: View
    private lateinit var tvFirebaseId: TextView


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_qa_test)

        // The !! makes onCreate throw at once if the layout lacks this view, rather than failing
        // later on click.
        removeAllContentButton = findViewById(R.id.remove_download_content)!!
        removeAllContentButton.setOnClickListener { _ ->
            RemoveDownloadedFilesTask().execute(this)
            Toast.makeText(this, "All items were removed", Toast.LENGTH_LONG).show()
        }

        announcementIdView = findViewById(R.id.announcement_id)!!
        navigateToAnnouncementDetailView = findViewById(R.id.announcement_detail_screen)!!
        navigateToAnnouncementDetailView.setOnClickListener { _ ->
            val helper = Navigator(this)
            val announcementId = announcementIdView.text.toString()
            if (!StringUtils.isEmpty(announcementId)) {
                // The fragment's context is used whenever a fragment is set, otherwise the activity
                val context = if (helper.fragment != null) helper.fragment?.context else helper.activity

                // A null context skips navigation silently; no toast is shown.
                context?.let {
                    val homeActivityIntent = Intent(this, HomeActivity::class.java)
                    homeActivityIntent.data = SPMenuItem.Notifications.navUri

                    // The built back stack puts HomeActivity, opened on the Notifications item's
                    // Uri, under the detail screen, so Back from the detail lands there.
                    TaskStackBuilder.create(it)
                        .addNextIntent(homeActivityIntent)
                        .addNextIntent(AnnouncementDetailIntent(it, announcementId, null))
                        .startActivities()
                }
            } else {
                // An empty id is rejected with a toast.
                Toast.makeText(this, "Announcement id is empty", Toast.LENGTH_LONG).show()
            }

        }

        // The token may be null before Firebase has produced one; it is not refreshed while this
        // activity lives.
        val token = FirebaseInstanceId.getInstance().token

        tvFirebaseId = findViewById(R.id.tv_firebase_id)!!
        tvFirebaseId.text = token

        findViewById<Button>(R.id.button_copy)!!.setOnClickListener { copyToClipboard(token) }
    }

    private fun copyToClipboard(token: String?) {
        // With a null token, nothing is copied and no toast appears.
        token?.let {
            val clipboard: ClipboardManager =
                getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
            val clip = ClipData.newPlainText("firebaseTokenId", token)
            clipboard.setPrimaryClip(clip)
            Toast.makeText(this, "Token copied to clipboard", Toast.LENGTH_LONG).show()
        }
    }
}
