/*
 * Delivers queued events to subscribers on a background executor and also holds static helpers for
 * personal content. enqueue wraps each event in a pooled PendingPost and adds it to the queue. It
 * submits this runnable to the EventBus's executor service unless a run is already scheduled. run
 * then drains the queue, invokes each still-active subscription, and clears scheduled once the
 * queue is empty. The static methods sum stored and pending upload sizes, launch a picker or
 * camera intent, test mime types, and find the next sort order in the structure table.
 */
package app.ui;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.util.Log;

import com.evleno.personalcontent.exceptions.ImportFileFailedException;
import com.evleno.personalcontent.model.upload.FileUploadStatus;

import java.util.Date;

public final class EventDispatcher implements Runnable {

    /**
     * Supplies both the executor service that runs this dispatcher and invokeSubscriber; only the
     * one-argument constructor sets it and the queue, so enqueue needs that constructor.
     */
    private EventBus executor;
    private TaskQueue queue;

    /**
     * True while a run is submitted or running; changed under this object's lock, so enqueue
     * submits a new run only after the previous one has ended.
     */
    private volatile boolean scheduled;

    public EventDispatcher() {
    }

    public EventDispatcher(EventBus executor) {
        this.executor = executor;
        this.queue = new TaskQueue();
    }

    public final void enqueue(PostPayload subscription, Object event) {
        PendingPost pendingPost = PendingPost.obtain(subscription, event);
        synchronized (this) {
            // Adding and checking the flag under one lock means a post added while run is
            // finishing is either seen by its recheck or starts a new run.
            queue.enqueue(pendingPost);
            if (!scheduled) {
                scheduled = true;
                executor.executorService.execute(this);
            }
        }
    }

    @Override
    public final void run() {
        boolean idle = false;
        try {
            try {
                while (true) {
                    // A null from take means nothing was available; the locked recheck below
                    // closes the gap with enqueue before scheduled is cleared.
                    PendingPost pendingPost = queue.take();
                    if (pendingPost == null) {
                        // Check again under the lock before going idle
                        synchronized (this) {
                            pendingPost = queue.dequeue();
                            if (pendingPost == null) {
                                scheduled = false;
                                idle = true;
                                return;
                            }
                        }
                    }
                    EventBus eventBus = executor;
                    Object event = pendingPost.event;
                    PostPayload subscription = pendingPost.subscription;
                    // The post goes back to the pool before delivery, so its fields are copied
                    // into locals first.
                    PendingPost.releasePendingPost(pendingPost);
                    if (subscription.active) {
                        eventBus.invokeSubscriber(subscription, event);
                    }
                }
            } catch (InterruptedException e) {
                Log.w("Event", Thread.currentThread().getName() + " was interruppted", e);
            }
        } finally {
            // idle is set only on the normal empty-queue exit; after an interrupt or an exception
            // from a subscriber the flag is cleared here, so the next enqueue submits a new run.
            if (!idle) {
                synchronized (this) {
                    scheduled = false;
                }
            }
        }
    }

    /**
     * Adds asset_size over every row of the personal asset provider to fu_filesize over uploads
     * whose status FileUploadStatus includes in the total; returns zero when both queries find no
     * rows.
     */
    public static final long getTotalAssetSize(final Context context) {
        long totalSize = 0L;
        Cursor cursor = null;

        try {
            final ContentResolver resolver = context.getContentResolver();
            cursor = resolver.query(AssetProvider.personalUri, new String[]{
                    "asset_size"
            }, null, null, null);

            final int assetSizeIndex = cursor.getColumnIndexOrThrow("asset_size");

            while (cursor.moveToNext()) {
                final long assetSize = cursor.getLong(assetSizeIndex);
                totalSize += assetSize;
            }
        } finally {
            CursorUtils.closeQuietly(cursor);
        }

        try {
            final ContentResolver resolver = context.getContentResolver();
            // Builds a quoted IN list; for statuses A and B the selection is fu_status IN
            // ('A','B').
            String selection = "fu_status IN ('" + StringUtils.join("','", FileUploadStatus.getFileUploadStatusesToIncludeInTotalSize()) + "')";
            cursor = resolver.query(FileUploadProvider.CONTENT_URI, new String[]{
                    "fu_filesize"
            }, selection, null, null);

            final int fileSizeIndex = cursor.getColumnIndexOrThrow("fu_filesize");

            while (cursor.moveToNext()) {
                final long assetSize = cursor.getLong(fileSizeIndex);
                totalSize += assetSize;
            }
        } finally {
            CursorUtils.closeQuietly(cursor);
        }

        return totalSize;
    }

    /**
     * Code 128 opens a picker for any file type and 512 a picker for images. Code 256 opens the
     * camera writing to a new MediaStore image named IMG_ plus a timestamp plus .jpg. Only 256
     * returns a uri, that of the new image; any other code launches nothing and returns null.
     */
    public static final Uri createImportIntent(Fragment fragment, int requestCode) throws ImportFileFailedException {
        Uri imageUri = null;
        Intent intent = null;
        try {
            switch (requestCode) {
                case 128:
                    intent = new Intent(Intent.ACTION_GET_CONTENT);
                    intent.setType("*/*");
                    intent.addCategory(Intent.CATEGORY_OPENABLE);
                    break;
                case 512:
                    intent = new Intent(Intent.ACTION_GET_CONTENT);
                    intent.setType("image/*");
                    intent.addCategory(Intent.CATEGORY_OPENABLE);
                    break;
                case 256:
                    final String prefix = "IMG_";
                    final String suffix = ".jpg";
                    final String fileName = (prefix + DateFormats.FILE_NAME_FORMAT.get().format(new Date())) + suffix;
                    ContentValues cv = new ContentValues();
                    cv.put(MediaStore.Images.Media.TITLE, fileName);
                    cv.put(MediaStore.MediaColumns.DISPLAY_NAME, fileName);

                    ContentResolver cursor = fragment.getActivity().getContentResolver();
                    imageUri = cursor.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, cv);
                    intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
                    break;
            }

            if (intent != null) {
                // When no activity can handle the intent, or any step fails, the error is logged
                // and surfaces as a new ImportFileFailedException from the catch below.
                if (intent.resolveActivity(fragment.getActivity().getPackageManager()) != null) {
                    if (IdleTimer.instance == null) {
                        IdleTimer.instance = new IdleTimer();
                    }
                    // Sets skipNext on the shared IdleTimer, creating it on first use, before the
                    // other activity starts.
                    IdleTimer.instance.skipNext = true;
                    fragment.startActivityForResult(intent, requestCode);
                } else {
                    throw new ImportFileFailedException();
                }
            }
        } catch (Exception e) {
            Logger.warning("PersonalContentUtils", e.getMessage(), e);
            throw new ImportFileFailedException();
        }

        return imageUri;
    }

    /**
     * Example: image/png passes, image/gif fails, and text/plain matches no rule and fails.
     */
    public static final boolean isSupportedMimeType(final String mimeType) {
        if (mimeType == null || mimeType.length() == 0)
            return false;

        if (mimeType.startsWith("video/"))
            return true;

        if (mimeType.startsWith("audio/"))
            return true;

        if (mimeType.startsWith("image/") && !mimeType.equals("image/gif"))
            return true;

        switch (mimeType) {
            case "application/msword":
            case "application/vnd.openxmlformats-officedocument.wordprocessingml.document":
            case "application/vnd.ms-excel":
            case "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet":
            case "application/vnd.ms-powerpoint":
            case "application/vnd.openxmlformats-officedocument.presentationml.presentation":
            case "application/vnd.openxmlformats-officedocument.presentationml.slideshow":
            case "application/x-iwork-pages-sffpages":
            case "application/vnd.apple.pages":
            case "application/x-iwork-numbers-sffnumbers":
            case "application/vnd.apple.numbers":
            case "application/x-iwork-keynote-sffkey":
            case "application/vnd.apple.keynote":
            case "application/pgp-keys":
            case "application/x-ibooks+zip":
            case "application/pdf":
            case "application/epub+zip":
                return true;
        }
        return false;
    }

    /**
     * Reads the largest s_sortorder among children of parentId, sorted descending with limit 1,
     * and returns it plus one; e.g. 4 gives 5. With no children, or when the query fails and is
     * logged, it returns 0.
     */
    public static final int getNextSortOrder(SQLiteDatabase db, String parentId) {
        int sortOrder = 0;

        Cursor cursor = null;
        try {
            cursor = db.query("structure", new String[] {
                    "s_sortorder"
            }, "s_parent=?", new String[] {
                    parentId
            }, null, null, "s_sortorder DESC", "1");

            if (cursor.moveToNext()) {
                sortOrder = CursorUtils.getInt(cursor, "s_sortorder") + 1;
            }
        } catch (Exception e) {
            Logger.warning("ImportController", e.getMessage(), e);
        } finally {
            CursorUtils.closeQuietly(cursor);
        }

        return sortOrder;
    }
}
