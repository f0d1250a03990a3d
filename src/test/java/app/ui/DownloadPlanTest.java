/*
 * Builds a session by hand, two snapshots named local and remote, and asset files on disk. It then
 * asks the download plan which assets to download and which folders under the base directory are
 * unknown. With on-demand, only a-new, the one id in local.assetIds, is planned. With
 * download-all, a-missing (no file) and a-resized (size 30 locally, 31 remotely) are planned as
 * well, while a-disk is not. The second test removes the base folder, as for a first sync, and
 * checks that downloads are still planned and no unknown folders are reported.
 */
package app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.evleno.model.SPUserInfo;
import com.evleno.storage.PathManager;
import com.evleno.sync.updater.SyncStrategy;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** The update's download plan: what a new asset index makes the device download, by strategy. */
@RunWith(RobolectricTestRunner.class)
public class DownloadPlanTest {

    @Test
    public void onDemandTakesOnlyListedAssetsAndDownloadAllEveryMissingOne() throws Exception {
        SessionInfo session = session();
        UpdateSnapshot remote = new UpdateSnapshot();
        UpdateSnapshot local = new UpdateSnapshot();
        Asset onDisk = asset("a-disk", 10);
        Asset missing = asset("a-missing", 20);
        Asset resized = asset("a-resized", 30);
        // The remote snapshot has a-disk, a-missing and a-resized, the last at size 31 rather than
        // 30.
        for (Asset asset : Arrays.asList(onDisk, missing, asset("a-resized", 31))) {
            remote.assets.add(asset);
        }
        local.assets.add(onDisk);
        local.assets.add(missing);
        local.assets.add(resized);
        // a-new is the only local asset that is also listed in assetIds.
        local.assets.add(asset("a-new", 40));
        local.assetIds.add("a-new");
        // Files exist for a-disk (10 bytes) and a-resized (30 bytes); a-missing and a-new have
        // none.
        write(session, onDisk);
        write(session, resized);
        // Folders of assets that are no longer indexed are reported, the collection icons never.
        new File(session.pathManager.baseDir, "a-removed").mkdirs();
        new File(session.pathManager.baseDir, "collection-icons").mkdirs();

        AnnouncementPresenter.DownloadPlan onDemand = new AnnouncementPresenter.DownloadPlan(session, local, remote, new CancelFlag());
        onDemand.strategy = SyncStrategy.downloadOnDemand;
        onDemand.planDownloads();
        onDemand.findUnknownFiles();
        // a-missing has no file either, yet on-demand leaves it out because it isn't in assetIds.
        assertEquals(Collections.singletonList("a-new"), ids(onDemand.downloads));
        // Only a-removed is reported; collection-icons is not.
        assertEquals(Collections.singletonList("a-removed"), onDemand.unknownFiles);

        AnnouncementPresenter.DownloadPlan all = new AnnouncementPresenter.DownloadPlan(session, local, remote, new CancelFlag());
        all.strategy = SyncStrategy.downloadAll;
        all.planDownloads();
        // a-disk is skipped because its 10-byte file exists and its size is the same in both
        // snapshots.
        assertEquals(Arrays.asList("a-missing", "a-new", "a-resized"), ids(all.downloads));
    }

    @Test
    public void aFirstSyncWithoutTheAssetFolderPlansTheDownloadAndFindsNoUnknownFiles() throws Exception {
        SessionInfo session = session();
        // Removes the base folder itself, as before any download.
        assertTrue(FileUtils.deleteRecursively(session.pathManager.baseDir, false));
        UpdateSnapshot local = new UpdateSnapshot();
        local.assets.add(asset("a-new", 40));
        local.assetIds.add("a-new");

        // An empty remote snapshot stands for no earlier index.
        AnnouncementPresenter.DownloadPlan plan = new AnnouncementPresenter.DownloadPlan(session, local, new UpdateSnapshot(), new CancelFlag());
        plan.strategy = SyncStrategy.downloadAll;
        plan.planDownloads();
        plan.findUnknownFiles();
        assertEquals(Collections.singletonList("a-new"), ids(plan.downloads));
        // A missing base folder gives an empty list rather than an error.
        assertEquals(Collections.emptyList(), plan.unknownFiles);
    }

    private static Asset asset(String id, long size) {
        // The JSON is built by concatenation, so ids must not contain quotes; the name is the id
        // plus ".pdf".
        return new Asset(new JsonParser().parse("{\"id\":\"" + id + "\",\"name\":\"" + id + ".pdf\",\"type\":\"document\",\"size\":" + size + "}"));
    }

    private static void write(SessionInfo session, Asset asset) throws Exception {
        File file = new File(session.pathManager.getAssetPath(asset));
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Writes zero bytes, as many as the asset's indexed size.
            out.write(new byte[(int) asset.getSize()]);
        }
    }

    private static List<String> ids(List<Asset> assets) {
        List<String> ids = new ArrayList<>();
        for (Asset asset : assets) {
            ids.add(asset.getId());
        }
        // Sorted so the assertions don't depend on the plan's order.
        Collections.sort(ids);
        return ids;
    }

    private static SessionInfo session() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        SPUserInfo user = SPUserInfo.load(context);
        user.environment = LoggedInApp.acme("");
        user.apiKey = "api-key";
        user.userId = 1;
        user.organisationId = 12;
        user.username = "anna.smith";
        user.contactName = "Anna Smith";
        SessionInfo session = new SessionInfo();
        session.userInfo = user;
        session.pathManager = new PathManager(context, user, (byte) 0);
        return session;
    }
}
