/*
 * Shows snackbar feedback after sharing or after adding an asset to a collection, and reads tags
 * from the tag content provider. showShareResult turns a result code into a message. The
 * collection path reads the collection from the returned Intent and shows a snackbar whose action
 * opens that collection; when remove is set, it also anchors a tooltip on that action, and hiding
 * the tooltip dismisses the snackbar. Both tag lookups go through queryTags, which turns rows into
 * Tag objects and drops those without an id.
 */
package app.ui

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.database.Cursor
import android.graphics.Color
import android.os.Bundle
import android.support.design.widget.BaseTransientBottomBar
import android.support.design.widget.SnackbarContentLayout
import android.view.Gravity
import android.view.View
import com.evleno.R
import com.evleno.content.collections.model.Collection
import com.evleno.search.models.Tag

object ShareTagHelper : TagRepository {
  @JvmStatic
  fun showShareResult(activity: ActivityBase, result: Int) {
    val messageId: Int

    // 3: shared, 4: queued for sharing
    when (result) {
      3 -> {
        messageId = R.string.share_success
      }
      4 -> {
        messageId = R.string.share_success_queued
      }
      else -> {
        // Any result other than 3 or 4 returns before a view is looked up, so nothing is shown.
        return
      }
    }

    // Without a content view there is nothing to attach the snackbar to, so the method returns
    // quietly.
    val rootView = activity.findViewById<View>(android.R.id.content) ?: return
    val snackbar = CollectionSnackbar.make(rootView, rootView.resources.getText(messageId), BaseTransientBottomBar.LENGTH_LONG)
    SnackbarHelper.addNavigationBarMargin(activity, snackbar)
    snackbar.show()
  }

  /**
   * Shows a snackbar naming the collection the asset was added to, with an action that opens the collection.
   * When [remove] is set, the snackbar stays until dismissed and a tooltip is shown over its action.
   *
   * @param activityBase
   * @param remove
   * @param activityResult
   * @param rootView
   * @param trackingCode
   */
  @JvmStatic
  fun addAssetToCollection(activityBase: ActivityBase, remove: Boolean, activityResult: Intent, rootView: View, trackingCode: (Boolean) -> Unit) {
    // The same object is passed again cast to Activity, so activityBase must also be an Activity
    // or the cast throws.
    showCollectionAddedSnackbar(activityBase, activityResult, remove, rootView, trackingCode, activityBase as Activity)
  }

  private fun showCollectionAddedSnackbar(activityBase: ActivityBase, data: Intent, remove: Boolean, rootView: View, trackingCode: (Boolean) -> Unit, activity: Activity) {
    // A result without the "result_collection" extra shows nothing.
    val collection = data.getParcelableExtra<Collection>("result_collection")
    if (collection != null) {
      // An indefinite bar stays up until the tooltip flow or the user dismisses it.
      val duration = if (remove) BaseTransientBottomBar.LENGTH_INDEFINITE else BaseTransientBottomBar.LENGTH_LONG
      val snackbar = CollectionSnackbar.make(rootView, PlaceholderUtils.replacePlaceholder(activityBase.getString(R.string.collection_added_to), "{name}", collection.displayName), duration)
      // Assumes the snackbar view's first child is a SnackbarContentLayout; any other layout makes
      // this cast throw.
      val snackbarView = (snackbar.getView() as android.view.ViewGroup).getChildAt(0) as SnackbarContentLayout
      snackbarView.messageView.setTextColor(Color.WHITE)
      snackbar.setAction(View.OnClickListener {
        val additionalTrackingData = Bundle()
        additionalTrackingData.putString("coming_from", "After Adding Asset")

        // Tracking runs before navigation and receives the remove flag.
        trackingCode(remove)

        val router = Navigator(activityBase as Activity)
        router.collection = collection
        val trackingData = router.extras
        // Merges coming_from into extras the Navigator already holds instead of replacing them, so
        // extras {a} become {a, coming_from}.
        if (trackingData == null) {
          router.extras = additionalTrackingData
        } else {
          trackingData.putAll(additionalTrackingData)
        }
        router.navigate()
      })
      if (remove) {
        snackbar.addCallback(object : CollectionSnackbar.Callback() {
          // Kept so onDismissed can hide a tooltip built in onShown; it stays null if no action
          // view was found.
          private var tooltip: ToolTipView? = null

          override fun onDismissed() {
            if (tooltip != null) {
              tooltip!!.hide(true)
            }
          }

          override fun onShown(shownSnackbar: CollectionSnackbar?) {
            // A tooltip is built only when the shown snackbar has an action view to anchor to.
            if (shownSnackbar!!.getView().findViewById<View>(R.id.snackbar_action) != null) {
              val builder = ToolTipView.Builder(activity)
              builder.anchor = shownSnackbar.getView().findViewById<View>(R.id.snackbar_action)
              builder.style = TextStyle.create(activity, R.string.ftue_share_done)
              builder.gravity = Gravity.TOP
              val toolTipView = builder.build()

              // The listener dismisses the snackbar when the tooltip hides, which ends the
              // indefinite bar.
              toolTipView.setToolTipListener(ShareTooltipListener(shownSnackbar))
              tooltip = toolTipView
              // Posts message 1 to the tooltip's own handler after 200 ms rather than showing it
              // directly.
              tooltip!!.handler.sendEmptyMessageDelayed(1, 200)
            }
          }
        })

      }
      SnackbarHelper.addNavigationBarMargin(activity, snackbar)
      snackbar.show()
    }
  }

  override fun getTagsByNames(context: Context, tagsNames: MutableList<String>?): MutableList<Tag> {
    // Null or empty input returns a new empty list without querying.
    return if (tagsNames == null || tagsNames.isEmpty()) {
      mutableListOf()
    } else {
      val selection = StringBuilder()

      // For n names this adds n-1 "tag_name = ? OR " clauses, and the final clause brings the
      // count to n placeholders; 3 names give "tag_name = ? OR tag_name = ? OR tag_name = ?".
      if (tagsNames.size > 1) {
        (0 until tagsNames.size - 1).forEach { selection.append("tag_name = ? OR ") }
      }

      selection.append("tag_name = ?")

      queryTags(context, selection.toString(), tagsNames)
    }
  }

  override fun getAllTags(context: Context): MutableList<Tag> {
    // A null selection with null args matches every row.
    return queryTags(context, null, null)
  }

  private fun queryTags(context: Context, selection: String?, selectionArgs: MutableList<String>?): MutableList<Tag> {
    val tags = mutableListOf<Tag>()

    var cursor: Cursor? = null

    try {
      cursor = context.contentResolver.query(
          TagProvider.CONTENT_URI, null,
          selection, selectionArgs?.toTypedArray(), null
      )

      // A null cursor leaves the result empty.
      if (cursor != null) {
        val allTags = mutableListOf<Tag>()
        while (cursor.moveToNext()) {
          val tag = Tag()
          // The Tag's value holds the id and its key holds the name.
          tag.value = CursorUtils.getString(cursor, "tag_id")
          tag.key = CursorUtils.getString(cursor, "tag_name")
          allTags.add(tag)
        }
        // Rows whose tag_id is empty are dropped.
        tags.addAll(allTags.filter { !TextHelper.isEmpty(it.value) })
      }
    } finally {
      // Runs even if the query or a read throws; the cursor may still be null here.
      CursorUtils.closeQuietly(cursor)
    }

    return tags
  }
}
