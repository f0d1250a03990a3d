package app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.widget.TextView;

import com.evernote.android.job.Job;
import com.evernote.android.job.JobManager;
import com.evernote.android.job.JobProxy;
import com.evernote.android.job.JobRequest;
import com.evernote.android.job.util.JobCat;
import com.evernote.android.job.v21.PlatformJobService;
import com.evleno.R;
import com.evleno.activities.HomeActivity;
import com.evleno.content.asset.model.Asset;
import com.evleno.model.SPChannelNode;
import com.evleno.personalcontent.activities.IntentSendActivity;
import com.evleno.personalcontent.controllers.ImportController;
import com.evleno.personalcontent.controllers.MaxIdManager;
import com.evleno.personalcontent.fragments.DeletePersonalAssetsDialogFragment;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * A file shared from another app goes into the personal channel: imported, uploaded to the
 * personal division, its conversion ticket polled, the converted file fetched, and the channel
 * synced; a file over the organisation's size limit is refused.
 */
@RunWith(RobolectricTestRunner.class)
public class PersonalContentImportTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void start() throws Exception {
        ContentTestApp.start();
        // The job library's store outlives a test: only this test's jobs are to run.
        JobManager.instance().cancelAll();
        PersonalContentControl.resetInstance();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    @After
    public void stop() {
        PersonalContentControl.resetInstance();
        ContentTestApp.stop();
    }

    @Test
    public void sharedPdfIsUploadedConvertedFetchedAndSynced() throws Exception {
        File shared = new File(context.getCacheDir(), "Price list.pdf");
        Asset brochure = NavUtils.findAsset(context, "a-pdf");
        Files.copy(new File(SessionManager.getSession().getPathManager().getAssetPath(brochure)).toPath(), shared.toPath());
        // An earlier import that failed after reserving its upload id left a row with no status.
        MaxIdManager.nextId(DatabaseManager.getHelper(context).getWritableDatabase(), MaxIdManager.Type.fileUpload);

        IntentSendActivity screen = share(shared);
        assertTrue(text(screen).contains("Price list.pdf"));
        screen.findViewById(R.id.button_import).performClick();
        ContentTestApp.idleUntil(screen::isFinishing);

        // The change is synced and the pending upload scheduled.
        advance(Duration.ofSeconds(1));
        runJobs(AppJobCreator.getSyncPersonalChannelTag());
        // The synced channel lists the pending upload, past the row the failed import left.
        File saved = new File(SessionManager.getSession().getPathManager().basePath, "JsonPersonalContent.json");
        String uploads = new JsonParser().parse(new String(Files.readAllBytes(saved.toPath()), "UTF-8")).getAsJsonObject()
                .getAsJsonObject("content").get("fileUploads").toString();
        assertTrue(uploads, uploads.contains("Price list.pdf"));
        runJobs(AppJobCreator.getUploadPersonalContentTag());
        assertEquals("uploadedConverting", upload("fu_status"));
        // The ticket is polled until the server has converted the file, then the file is fetched.
        for (int i = 0; i < 5 && JobManager.instance().getAllJobRequestsForTag(AppJobCreator.getDownloadPersonalContentTag()).isEmpty(); i++) {
            advance(Duration.ofSeconds(5));
            idleFor(1000);
        }
        runJobs(AppJobCreator.getDownloadPersonalContentTag());

        String assetId = node("s_asset_id");
        assertTrue(assetId, assetId.startsWith("pa"));
        assertEquals("item", node("s_type"));
        assertTrue(new File(SessionManager.getSession().getPathManager().getAssetPath(NavUtils.findAsset(context, assetId))).length() > 0);

        advance(Duration.ofSeconds(1));
        runJobs(AppJobCreator.getSyncPersonalChannelTag());
        assertTrue(PersonalContentControl.getInstance().getLastUpdated() > 0);
        assertTrue(new String(Files.readAllBytes(saved.toPath()), "UTF-8").contains(assetId));
    }

    @Test
    public void aFileOverTheSizeLimitIsRefused() throws Exception {
        File shared = new File(context.getCacheDir(), "huge.pdf");
        try (RandomAccessFile file = new RandomAccessFile(shared, "rw")) {
            file.setLength(SessionManager.getInstance().getOrganisation().fileSizeLimit + 1);
        }
        IntentSendActivity screen = share(shared);
        assertTrue(text(screen), text(screen).startsWith("The file (") && text(screen).contains("is bigger than the maximum"));
        assertFalse(screen.findViewById(R.id.button_import).isShown());
    }

    @Test
    public void movingAFolderLeavesASiblingWhoseUriStartsLikeItsOwn() {
        Uri root = ContentRouter.buildProfileUri("PersonalChannel");
        Uri moved = addFolder(root, "n");
        Uri target = addFolder(root, "Archive");
        // Folders are numbered as they are made: add more until one's uri starts with that of "n" (.../9 and .../91).
        int i = 1;
        while (!addFolder(root, "n" + ++i).toString().startsWith(moved.toString()) && i < 200) {
        }
        Uri sibling = folderUri("n" + i);

        PersonalContentControl.getInstance().copyUri(moved, target);
        Uri movedTo = Uri.withAppendedPath(target, moved.getLastPathSegment());
        ContentTestApp.idleUntil(() -> movedTo.equals(folderUri("n")));
        assertEquals(movedTo, folderUri("n"));
        assertEquals(sibling, folderUri("n" + i));
    }

    @Test
    public void theRemoveDialogClosedBeforeItsCheckEndsLeavesTheScreenRunning() throws InterruptedException {
        Bundle arguments = new Bundle();
        SPChannelNode node = new SPChannelNode();
        node.setName("Price list.pdf");
        arguments.putParcelableArrayList("collection_items", new ArrayList<>(List.of(node)));
        DeletePersonalAssetsDialogFragment dialog = new DeletePersonalAssetsDialogFragment();
        dialog.setArguments(arguments);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        dialog.show(home.getSupportFragmentManager(), "delete_personal_assets");
        home.getSupportFragmentManager().executePendingTransactions();
        home.getSupportFragmentManager().beginTransaction().remove(dialog).commitNow();
        idleFor(500);
        assertFalse(dialog.isAdded());
    }

    /** Adds a personal folder as the add-folder dialog does and returns its uri once it is stored. */
    private Uri addFolder(Uri parent, String name) {
        ImportController.getInstance().importFile(parent, name);
        ContentTestApp.idleUntil(() -> folderUri(name) != null);
        return folderUri(name);
    }

    private Uri folderUri(String name) {
        try (Cursor cursor = DatabaseManager.getHelper(context).getReadableDatabase()
                .rawQuery("select s_uri from structure where s_name = ?", new String[]{name})) {
            return cursor.moveToFirst() ? Uri.parse(cursor.getString(0)) : null;
        }
    }

    private static IntentSendActivity share(File file) {
        Intent send = new Intent(Intent.ACTION_SEND).setType("application/pdf").putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
        IntentSendActivity screen = Robolectric.buildActivity(IntentSendActivity.class, send).setup().get();
        ContentTestApp.idleUntil(() -> text(screen).length() > 0);
        return screen;
    }

    private static String text(IntentSendActivity screen) {
        return ((TextView) screen.findViewById(R.id.textview_message)).getText().toString();
    }

    private String node(String column) {
        try (Cursor cursor = DatabaseManager.getHelper(context).getReadableDatabase()
                .rawQuery("select " + column + " from structure where s_name = ?", new String[]{"Price list.pdf"})) {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        }
    }

    private String upload(String column) {
        try (Cursor cursor = DatabaseManager.getHelper(context).getReadableDatabase()
                .rawQuery("select " + column + " from fileuploads where fu_display_name = ?", new String[]{"Price list.pdf"})) {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        }
    }

    /** Runs the main looper for this long in real time: answers from the server arrive through it. */
    static void idleFor(long millis) throws InterruptedException {
        for (long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end; ) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Lets the app's clock run on: its delayed main-thread work comes due. */
    static void advance(Duration time) {
        shadowOf(Looper.getMainLooper()).idleFor(time);
    }

    /**
     * Runs the scheduled jobs of this tag the way the job library's service does, on a worker
     * thread while the main looper runs; one of them at least must do the work.
     */
    static void runJobs(String tag) throws InterruptedException {
        PlatformJobService service = Robolectric.setupService(PlatformJobService.class);
        List<Job.Result> results = new ArrayList<>();
        for (JobRequest request : JobManager.instance().getAllJobRequestsForTag(tag)) {
            Thread worker = new Thread(() -> results.add(new JobProxy.Common(service, new JobCat("test"), request.getJobId())
                    .executeJobRequest(request, request.getTransientExtras())));
            worker.start();
            ContentTestApp.idleUntil(() -> !worker.isAlive());
            worker.join(1000);
        }
        assertTrue(tag + results, results.contains(Job.Result.SUCCESS));
    }
}
